/*
 * Holds a click event's fields read from JSON and converts them into a ClickEventRecord for
 * reporting. The record constructor first lets EventReportRecord copy the shared event fields,
 * then copies the eight click fields through the static getters. There is no nested list to
 * convert, so every value is copied unchanged, nulls included.
 */
package ad.report;

import com.dalrilor.fusion.JsonField;
import com.dalrilor.fusion.ReportRecords;

import org.json.JSONObject;

public class ClickEvent extends AuctionEvent {


    @JsonField(key = "dsp_id")
    public String dspId;
    @JsonField(key = "order_id")
    public String orderId;

    @JsonField(key = "creative_id")
    public String creativeId;

    @JsonField(key = "material_id")
    public String materialId;

    @JsonField(key = "scheme_id")
    public String schemeId;

    @JsonField(key = "click_type")
    public String clickType;

    /**
     * ecpm and floor_price use the same keys as in BidEvent, so both event kinds report these
     * prices under the same names.
     */
    @JsonField(key = "ecpm")
    public String ecpm;

    @JsonField(key = "floor_price")
    public String floorPrice;

    public ClickEvent(JSONObject json) {
        super(json);
    }

    public static String getDspId(ClickEvent model) {
        return model.dspId;
    }

    public static String getOrderId(ClickEvent model) {
        return model.orderId;
    }

    public static String getCreativeId(ClickEvent model) {
        return model.creativeId;
    }

    public static String getMaterialId(ClickEvent model) {
        return model.materialId;
    }

    public static String getSchemeId(ClickEvent model) {
        return model.schemeId;
    }

    public static String getClickType(ClickEvent model) {
        return model.clickType;
    }

    public static String getEcpm(ClickEvent model) {
        return model.ecpm;
    }

    public static String getFloorPrice(ClickEvent model) {
        return model.floorPrice;
    }

    /**
     * Reached through AuctionEvent.toRecord, which is how RequestReportRecord.setEvents turns each
     * event into a record.
     */
    @Override
    public ReportRecords.Item createRecord() {
        return new ClickEventRecord(this);
    }

    public static class ClickEventRecord extends EventReportRecord implements ReportRecords.Item {
        @JsonField(key = "dsp_id")
        public String dspId;
        @JsonField(key = "order_id")
        public String orderId;

        @JsonField(key = "creative_id")
        public String creativeId;

        @JsonField(key = "material_id")
        public String materialId;

        @JsonField(key = "scheme_id")
        public String schemeId;

        @JsonField(key = "click_type")
        public String clickType;

        @JsonField(key = "ecpm")
        public String ecpm;

        @JsonField(key = "floor_price")
        public String floorPrice;

        /**
         * Each call yields a new, independent record. A field the model left null stays null in
         * the record.
         */
        public ClickEventRecord(ClickEvent model) {
            super(model);
            dspId = getDspId(model);
            orderId = getOrderId(model);
            creativeId = getCreativeId(model);
            materialId = getMaterialId(model);
            schemeId = getSchemeId(model);
            clickType = getClickType(model);
            ecpm = getEcpm(model);
            floorPrice = getFloorPrice(model);
        }
    }
}
