/*
 * Models an ad request parsed from JSON and builds a RequestReportRecord that bundles the request
 * fields with the records of its auction events. The record constructor copies fields through the
 * static getters, then normalises two of them: an empty hex_id falls back to a hash of the session
 * id, and a currency given as a JSON array is reduced to its first entry. setEvents fills
 * event_list afterwards, and until it receives a non-empty list, event_list stays null.
 */
package ad.report;

import ad.model.ReportModel;

import android.text.TextUtils;

import com.dalrilor.fusion.BaseRecord;
import com.dalrilor.fusion.IdUtil;
import com.dalrilor.fusion.JsonField;
import com.dalrilor.fusion.ReportRecords;
import com.dalrilor.fusion.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestReport extends ReportModel {

    @JsonField(key = "session_id")
    public String sessionId;
    @JsonField(key = "space_id")
    public String spaceId;

    @JsonField(key = "ad_type")
    public String adType;

    @JsonField(key = "currency")
    public String currency;

    @JsonField(key = "custom_data")
    public String customData;

    @JsonField(key = "time_out")
    public String timeOut;

    @JsonField(key = "quantity")
    public String quantity;

    @JsonField(key = "cache_session_id")
    public String cacheSessionId;

    @JsonField(key = "hex_id")
    public String hexId;

    public RequestReport(JSONObject json) {
        super(json);
    }

    public static String getSpaceId(RequestReport model) {
        return model.spaceId;
    }

    public static String getSessionId(RequestReport model) {
        return model.sessionId;
    }

    public static String getAdType(RequestReport model) {
        return model.adType;
    }

    public static String getCurrency(RequestReport model) {
        return model.currency;
    }

    public static String getCustomData(RequestReport model) {
        return model.customData;
    }

    public static String getTimeOut(RequestReport model) {
        return model.timeOut;
    }

    public static String getQuantity(RequestReport model) {
        return model.quantity;
    }

    public static String getCacheSessionId(RequestReport model) {
        return model.cacheSessionId;
    }

    public static String getHexId(RequestReport model) {
        return model.hexId;
    }

    /**
     * Returns a new record on each call. No event records are attached at this point.
     */
    public ReportRecords.Request createReport() {
        return new RequestReportRecord(this);
    }

    /**
     * Instance form of the static getSessionId, for callers that already hold the model.
     */
    public String getSessionId() {
        return this.sessionId;
    }

    public static class RequestReportRecord extends BaseRecord implements ReportRecords.Request {

        @JsonField(key = "space_id")
        public String spaceId;

        @JsonField(key = "session_id")
        public String sessionId;

        @JsonField(key = "ad_type")
        public String adType;

        @JsonField(key = "currency")
        public String currency;

        @JsonField(key = "custom_data")
        public String customData;

        @JsonField(key = "time_out")
        public String timeOut;

        @JsonField(key = "quantity")
        public String quantity;

        @JsonField(key = "cache_session_id")
        public String cacheSessionId;

        /**
         * Stays null unless setEvents is given a non-empty list.
         */
        @JsonField(key = "event_list")
        public List<ReportRecords.Item> eventList;

        @JsonField(key = "hex_id")
        public String hexId;

        public RequestReportRecord(RequestReport model) {
            spaceId = getSpaceId(model);
            sessionId = getSessionId(model);
            adType = getAdType(model);
            currency = getCurrency(model);
            customData = getCustomData(model);
            timeOut = getTimeOut(model);
            quantity = getQuantity(model);
            cacheSessionId = getCacheSessionId(model);
            hexId = getHexId(model);
            // Without a hex id, derive one from the session id.
            if (TextUtils.isEmpty(hexId)) {
                // The hash result is turned into text through string concatenation. A null session
                // id is passed to the hash unchanged.
                hexId = IdUtil.hash(sessionId) + "";
            }
            // The currency may arrive as a JSON array; only its first entry is kept.
            if (!TextUtils.isEmpty(currency)) {
                // When parseArray returns null or an empty array, the original currency string is
                // kept as it was.
                JSONArray array = StringUtil.parseArray(currency);
                if (array != null && array.length() > 0) {
                    currency = StringUtil.getString(array, 0);
                }
            }
        }

        @Override
        public void setEvents(List models) {
            // A null or empty list leaves eventList as it was, so an earlier list is not cleared.
            if (models != null && !models.isEmpty()) {
                List<ReportRecords.Item> list = new ArrayList<>(models.size());
                for (Object model : models) {
                    // Each element must be an AuctionEvent, or the cast throws a
                    // ClassCastException. Records are built in list order.
                    list.add(((AuctionEvent) model).toRecord());
                }
                // Replaces any earlier list rather than appending to it.
                eventList = list;
            }
        }
    }
}
