/*
 * Config model for optimisation settings parsed from JSON. It holds a landing-page optimisation
 * section, a list of native settings, an auto value and display speed settings, each read back
 * through a getter.
 */
package config.optimize;

import ad.display.config.AdDisplayConfig;

import com.dalrilor.fusion.JsonField;

import config.JsonModel;
import config.landing.LpOptimizeConfig;
import config.nativead.NativeOptimizeConfig;

import java.util.List;

import org.json.JSONObject;

public class OptimizeConfig extends JsonModel {
    @JsonField(key = "lpOptimize")
    public LpOptimizeConfig lpOptimize;
    @JsonField(key = "nativeOptimize")
    public List<NativeOptimizeConfig> nativeOptimize;
    /**
     * As an int, this is 0 before any value is assigned.
     */
    @JsonField(key = "auto")
    public int auto;

    @JsonField(key = "speed")
    public AdDisplayConfig speed;

    public OptimizeConfig(JSONObject json) {
        super(json);
    }

    public int getAuto() {
        return auto;
    }

    public LpOptimizeConfig getLpOptimize() {
        return lpOptimize;
    }

    public List<NativeOptimizeConfig> getNativeOptimize() {
        return nativeOptimize;
    }

    public AdDisplayConfig getSpeed() {
        return speed;
    }
}
