/*
 * Base model for reported events: it holds the common event fields parsed from JSON and copies
 * them into an EventReportRecord. The static getters feed the record constructor, which the bid
 * and click records reach through super, so each of their records starts with these eight fields.
 * setSample is the only setter, so the sample value can be changed before a record is built.
 */
package ad.report;

import ad.model.ReportModel;

import com.dalrilor.fusion.BaseRecord;
import com.dalrilor.fusion.JsonField;
import com.dalrilor.fusion.ReportRecords;

import java.util.List;

import org.json.JSONObject;

public class EventReport extends ReportModel {

    @JsonField(key = "event_id")
    public String eventId;

    @JsonField(key = "event_code")
    public String eventCode;

    @JsonField(key = "event_time")
    public String eventTime;

    @JsonField(key = "cost_time")
    public String costTime;

    @JsonField(key = "error_code")
    public String errorCode;

    @JsonField(key = "error_info")
    public String errorInfo;

    @JsonField(key = "sample")
    public String sample;

    @JsonField(key = "beta_hits")
    public List<String> betaHits;

    public EventReport(JSONObject json) {
        super(json);
    }

    public static String getEventId(EventReport model) {
        return model.eventId;
    }

    public static String getEventCode(EventReport model) {
        return model.eventCode;
    }

    public static String getEventTime(EventReport model) {
        return model.eventTime;
    }

    public static String getCostTime(EventReport model) {
        return model.costTime;
    }

    public static String getErrorCode(EventReport model) {
        return model.errorCode;
    }

    public static String getErrorInfo(EventReport model) {
        return model.errorInfo;
    }

    public static String getSample(EventReport model) {
        return model.sample;
    }

    /**
     * Returns a raw List, which the record assigns back to a List<String> without a check.
     */
    public static List getBetaHits(EventReport model) {
        return model.betaHits;
    }

    /**
     * AuctionEvent overrides this to return the subclass record from createRecord instead.
     */
    public ReportRecords.Event toRecord() {
        return new EventReportRecord(this);
    }

    /**
     * Changes only the model. Records built earlier keep the sample they copied.
     */
    public void setSample(String sample) {
        this.sample = sample;
    }

    public String getEventCode() {
        return eventCode;
    }

    public static class EventReportRecord extends BaseRecord implements ReportRecords.Event {

        @JsonField(key = "event_id")
        public String eventId;

        @JsonField(key = "event_code")
        public String eventCode;

        @JsonField(key = "event_time")
        public String eventTime;

        @JsonField(key = "cost_time")
        public String costTime;

        @JsonField(key = "error_code")
        public String errorCode;

        @JsonField(key = "error_info")
        public String errorInfo;

        @JsonField(key = "sample")
        public String sample;
        @JsonField(key = "beta_hits")
        public List<String> betaHits;

        /**
         * Copies references only. betaHits is the same list object as the model's, so later
         * changes to that list also show in the record.
         */
        public EventReportRecord(EventReport model) {
            eventId = getEventId(model);
            eventCode = getEventCode(model);
            eventTime = getEventTime(model);
            costTime = getCostTime(model);
            errorCode = getErrorCode(model);
            errorInfo = getErrorInfo(model);
            sample = getSample(model);
            betaHits = getBetaHits(model);
        }
    }
}
