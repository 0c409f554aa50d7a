/*
 * Holds three on/off display switches built from a JSON object passed to the JsonModel base
 * constructor, with each JsonField naming the key of an int field. Each getter is true only when
 * the stored value is exactly 1, so 0, 2 or any other value reads as off.
 */
package ad.display.config;

import com.dalrilor.fusion.JsonField;

import json.JsonModel;

import org.json.JSONObject;

public class AdDisplayConfig extends JsonModel
{

    /**
     * 动效开关
     */
    @JsonField(key = "isAnimation")
    private int animation;
    /**
     * 图片加速开关
     */
    @JsonField(key = "isImageSpeed")
    private int imageSpeed;
    /**
     * 占位图开关
     */
    @JsonField(key = "isPlaceHolder")
    private int placeHolder;

    public AdDisplayConfig(JSONObject json)
    {
        super(json);
    }

    public boolean isAnimation()
    {
        return this.animation == 1;
    }

    public boolean isImageSpeed()
    {
        return this.imageSpeed == 1;
    }

    public boolean isPlaceHolder()
    {
        return this.placeHolder == 1;
    }
}
