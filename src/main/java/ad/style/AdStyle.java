/*
 * Describes the style of an ad's interaction area: colors, borders, text layout, animation, sound
 * and replay flags, and nested title styles, each tagged with a key string. Most getters return
 * the stored value as is; isVoiceOff and getLineCount interpret their numbers. extraInfo is the
 * only field without a key tag and the only one with a setter.
 */
package ad.style;

import com.dalrilor.fusion.if__2;

import ad.model.JsonModel;
import ad.title.TextStyle;
import ad.title.TitleInfo;

import org.json.JSONObject;

/**
 * 交互区域
 */
public class AdStyle extends JsonModel {

    @if__2(key = "controlType")
    public String controlType;

    @if__2(key = "scrollInterval")
    public int scrollInterval;

    @if__2(key = "bgColor")
    public String bgColor;

    @if__2(key = "title")
    public String title;

    /**
     * Sizes, radius and colors are kept as strings and not parsed here, so their format is decided
     * by whoever reads them.
     */
    @if__2(key = "borderSize")
    public String borderSize;

    @if__2(key = "borderColor")
    public String borderColor;

    @if__2(key = "textColor")
    public String textColor;

    @if__2(key = "textAlign")
    public String textAlign;

    @if__2(key = "fontSize")
    public int fontSize;

    @if__2(key = "borderRadius")
    public String borderRadius;

    @if__2(key = "assetId")
    public String assetId;

    /**
     * Tagged "isBlur" while the field and its getter use the blurEnabled name.
     */
    @if__2(key = "isBlur")
    public boolean blurEnabled;

    @if__2(key = "animationType")
    public String animationType;

    @if__2(key = "voiceOn")
    public int voiceOn;

    @if__2(key = "replay")
    public int replay;

    @if__2(key = "imageUrl")
    public String imageUrl;

    @if__2(key = "lineCount")
    public int lineCount;

    @if__2(key = "lineHeight")
    public float lineHeight;

    @if__2(key = "fontWeight")
    public float fontWeight;

    @if__2(key = "interactiveTitle")
    public TextStyle interactiveTitle;

    @if__2(key = "interactiveSubTitle")
    public TextStyle interactiveSubTitle;

    /**
     * Nested style objects typed TextStyle and TitleInfo; their getters pass them back unchanged,
     * without null checks.
     */
    @if__2(key = "titleInfo")
    public TitleInfo titleInfo;

    public String extraInfo;

    public AdStyle(JSONObject json) {
        super(json);
    }

    public int getReplay() {
        return replay;
    }

    public int getScrollInterval() {
        return scrollInterval;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public TitleInfo getTitleInfo() {
        return titleInfo;
    }

    /**
     * Treats any value of 0 or below as off: voiceOn 1 gives false, while 0 or -1 give true.
     */
    public boolean isVoiceOff(){
        return voiceOn <= 0;
    }


    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isBlurEnabled() {
        return blurEnabled;
    }

    public String getAnimationType() {
        return animationType;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBorderRadius() {
        return borderRadius;
    }

    public String getBorderSize() {
        return borderSize;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getControlType() {
        return controlType;
    }

    public int getFontSize() {
        return fontSize;
    }

    public float getFontWeight() {
        return fontWeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public TextStyle getInteractiveSubTitle() {
        return interactiveSubTitle;
    }

    public TextStyle getInteractiveTitle() {
        return interactiveTitle;
    }

    /**
     * Falls back to one line when the count is 0 or negative, e.g. 3 returns 3 and 0 returns 1;
     * the stored field is left unchanged.
     */
    public int getLineCount() {
        return lineCount > 0 ? lineCount : 1;
    }

    public float getLineHeight() {
        return lineHeight;
    }
}
