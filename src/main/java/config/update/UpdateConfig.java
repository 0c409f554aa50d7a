/*
 * Config model for update settings parsed from JSON. It holds blacklist info, a switchBack value,
 * an update time and an updateCfg flag, each exposed through a getter.
 */
package config.update;

import com.dalrilor.fusion.JsonField;

import config.JsonModel;
import config.blacklist.BlackInfo;

import org.json.JSONObject;

public class UpdateConfig extends JsonModel {
    @JsonField(key = "blackInfo")
    public BlackInfo blackInfo;
    @JsonField(key = "switchBack")
    public int switchBack;
    /**
     * Kept as a long rather than an int.
     */
    @JsonField(key = "updateTime")
    public long updateTime;

    @JsonField(key = "updateCfg")
    public boolean updateCfg;

    public UpdateConfig(JSONObject json) {
        super(json);
    }

    public BlackInfo getBlackInfo() {
        return blackInfo;
    }

    public int getSwitchBack() {
        return switchBack;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean getUpdateCfg() {
        return updateCfg;
    }
}
