/*
 * Represents one native ad's content parsed from JSON and converts it into a NativeAdMaterial for
 * report records. BidEventRecord calls toMaterial on each entry of its ad_info list. The material
 * keeps the same six keys and copies the values by reference, so its three lists are the same
 * objects as the model's.
 */
package ad.report;

import ad.model.ReportEntry;
import ad.model.ReportModel;

import com.dalrilor.fusion.JsonField;
import com.dalrilor.fusion.ReportRecords;

import java.util.List;

import org.json.JSONObject;

public class NativeAd extends ReportModel {

    @JsonField(key = "title")
    public String title;
    @JsonField(key = "desc")
    public String desc;
    @JsonField(key = "materialUrl")
    public List<String> materialUrl;
    @JsonField(key = "price")
    public String price;
    @JsonField(key = "url")
    public List<String> url;
    @JsonField(key = "deepLink")
    public List<String> deepLink;

    public NativeAd(JSONObject json) {
        super(json);
    }

    public static String getTitle(NativeAd model) {
        return model.title;
    }

    public static String getDesc(NativeAd model) {
        return model.desc;
    }

    public static List getMaterialUrl(NativeAd model) {
        return model.materialUrl;
    }

    public static String getPrice(NativeAd model) {
        return model.price;
    }

    public static List getUrl(NativeAd model) {
        return model.url;
    }

    public static List getDeepLink(NativeAd model) {
        return model.deepLink;
    }

    /**
     * Builds a new material on every call; nothing is cached on the model.
     */
    public NativeAdMaterial toMaterial() {
        return new NativeAdMaterial(this);
    }

    /**
     * Extends ReportEntry rather than the BaseRecord that the event and request records use.
     */
    public static class NativeAdMaterial extends ReportEntry implements ReportRecords.Item {

        @JsonField(key = "title")
        public String title;
        @JsonField(key = "desc")
        public String desc;
        @JsonField(key = "materialUrl")
        public List<String> materialUrl;
        @JsonField(key = "price")
        public String price;
        @JsonField(key = "url")
        public List<String> url;
        @JsonField(key = "deepLink")
        public List<String> deepLink;

        /**
         * The raw List getters are assigned to List<String> fields without a check.
         */
        public NativeAdMaterial(NativeAd model) {
            title = getTitle(model);
            desc = getDesc(model);
            materialUrl = getMaterialUrl(model);
            price = getPrice(model);
            url = getUrl(model);
            deepLink = getDeepLink(model);
        }
    }
}
