/*
 * Holds ad policy settings under key strings: frequency entries, complaint info, a deprecated
 * unite control block and a minimum time, each exposed through a plain getter.
 */
package ad.policy;

import com.dalrilor.fusion.if__2;

import java.util.List;

import ad.model.JsonModel;
import ad.complain.ComplainInfo;
import ad.frequency.FrequencyInfo;
import ad.control.UniteControlInfo;

import org.json.JSONObject;

public class AdPolicy extends JsonModel {
    public AdPolicy(JSONObject json) {
        super(json);
    }

    @if__2(key = "frequency")
    public List<FrequencyInfo> frequencies;
    @if__2(key = "complain")
    public ComplainInfo complainInfo;
    @if__2(key = "uniteControl")
    @Deprecated
    public UniteControlInfo uniteControl;
    /**
     * Stays 0 when nothing assigns it; the getter returns it with no range check.
     */
    @if__2(key = "minTime")
    public int minTime;


    public ComplainInfo getComplainInfo() {
        return complainInfo;
    }

    public List<FrequencyInfo> getFrequencies() {
        return frequencies;
    }

    public int getMinTime() {
        return minTime;
    }

    @Deprecated
    public UniteControlInfo getUniteControl() {
        return uniteControl;
    }
}
