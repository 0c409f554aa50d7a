/*
 * Plain bid request entity: each field names the JSON key it maps to, and each setter just assigns
 * one field. No value is checked or normalised here, so callers fill whichever fields they need
 * through the setters.
 */
package bid.request;

import bid.base.BidEntity;
import bid.context.BidContext;
import bid.item.BidItem;

import com.dalrilor.fusion.JsonField;

import java.util.List;

import org.json.JSONObject;

public final class BidRequest extends BidEntity {

    @JsonField(key = "id")
    public String id;
    @JsonField(key = "item")
    public List<BidItem> item;
    /**
     * The int fields at, country, test and tmax hold 0 until they are set.
     */
    @JsonField(key = "at")
    public int at;
    @JsonField(key = "context")
    public BidContext context;
    /**
     * The Java name differs from its JSON key, country_CN; the key is the name used in JSON.
     */
    @JsonField(key = "country_CN")
    public int country;
    @JsonField(key = "cur")
    public List<String> cur;
    @JsonField(key = "test")
    public int test;
    @JsonField(key = "tmax")
    public int tmax;
    @JsonField(key = "ext")
    public JSONObject ext;

    public void setAt(int at) {
        this.at = at;
    }

    public void setContext(BidContext context) {
        this.context = context;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setCur(List<String> cur) {
        this.cur = cur;
    }

    public void setExt(JSONObject ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItem(List<BidItem> item) {
        this.item = item;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public void setTmax(int tmax) {
        this.tmax = tmax;
    }
}
