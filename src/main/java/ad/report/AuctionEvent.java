/*
 * Base for auction-stage event reports built from JSON through EventReport. Subclasses supply
 * createRecord, and toRecord simply delegates to it so that each event kind produces its own
 * record type.
 */
package ad.report;

import com.dalrilor.fusion.JsonField;
import com.dalrilor.fusion.ReportRecords;

import org.json.JSONObject;

public abstract class AuctionEvent extends EventReport {

    @JsonField(key = "amps", exclude = true)
    public RequestReport amps;
    @JsonField(key = "asnp", exclude = true)
    public RequestReport asnp;

    public AuctionEvent(JSONObject json) {
        super(json);
    }

    public RequestReport getActiveRequest() {
        // Prefers amps over asnp and returns null when neither is set.
        return amps != null ? amps : asnp != null ? asnp : null;
    }

    @Override
    public ReportRecords.Item toRecord() {
        return createRecord();
    }

    public abstract ReportRecords.Item createRecord();
}
