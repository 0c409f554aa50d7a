package com.dalrilor.fusion;

import android.content.Context;

/**
 * Report fields for one ad event, all filled once at construction from the ad content and its
 * touch data.
 */
public class AdEventParams extends ParamsBase {

    /**
     * Written to the size fields for events that are neither click nor gesture triggers.
     */
    public final String defaultValue = "-999";
    public final Context context;
    // 事件码
    public final String eventCode;
    public String eventCodeText;
    public int eventCodeInt;
    public final String requestId;
    public String channelId;
    public String channelName;
    public int sceneType;
    public long startTime;
    // 位置信息
    public String touchDownX;
    public String touchDownY;
    public String touchUpX;
    public String touchUpY;
    public String pressDuration;
    public String swipeDuration;
    public String sizeAValue;
    public String sizeADip;
    public String sizeBValue;
    public String sizeBDip;
    public String sizeCValue;
    public String sizeCDip;
    public String sizeDValue;
    public String sizeDDip;
    public String sizeEValue;
    public String sizeEDip;
    public String sizeFValue;
    public String sizeFDip;
    public String sizeGValue;
    public String sizeGDip;
    public String sizeHValue;
    public String sizeHDip;
    public String sizeIValue;
    public String sizeIDip;
    public String sizeJValue;
    public String sizeJDip;
    public String sizeKValue;
    public String sizeKDip;
    public String sizeLValue;
    public String sizeLDip;
    public String interactiveValue;
    // 当前时间戳
    public final String timestampText;

    public String touchDownXDip;
    public String touchDownYDip;
    public String touchUpXDip;
    public String touchUpYDip;

    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;
    public final String creativeId;

    public AdEventParams(Context context, AdEventKey eventKey, AdReport.AdContent adContent) {
        // Only the application context is kept, so a passed Activity is not retained; context must
        // not be null.
        this.context = context.getApplicationContext();
        // eventCode comes from eventKey, while eventCodeInt and eventCodeText come from adContent;
        // the fill methods below branch on eventCodeInt.
        this.eventCode = eventKey.getEventCode() + "";
        this.creativeId = adContent.getCreativeId();
        this.timestampText = System.currentTimeMillis() + "";
        // Must be set before the fill calls below, which read it.
        this.eventCodeInt = adContent.getEventCode();
        this.requestId = adContent.getRequestId();
        // -1 maps to empty text, for example 5 gives "5" and -1 gives "".
        this.eventCodeText = eventCodeInt != -1 ? eventCodeInt + "" : "";
        this.channelId = adContent.getChannelId();
        this.channelName = adContent.getChannelName();
        this.sceneType = adContent.getSceneType();
        this.startTime = adContent.getStartTime();
        TouchRecorder.TouchInfo touchInfo = adContent.getTouchInfo();
        // Without touch info every touch and size field stays null, not "-999".
        if (touchInfo != null) {
            fillTouchDownX(touchInfo);
            fillTouchDownY(touchInfo);
            fillTouchUpX(touchInfo);
            fillTouchUpY(touchInfo);
            fillSizeFields(touchInfo);
            fillPositionFields(touchInfo);
            fillPressFields(touchInfo);
            fillExtraFields(touchInfo);
        }
        EulerSensor.SceneProcessor incentiveSceneProcessor = adContent.getSceneProcessor();
        // Even scene mode 1, which reads only the config, is skipped when there is no scene
        // processor; the six bounds then stay 0 and interactiveValue stays null.
        if (incentiveSceneProcessor != null) {
            fillRange(incentiveSceneProcessor, adContent.getInteractionConfig());
            setInteractiveValue(eventCodeInt, adContent.getInteractionConfig());
        }
    }

    /**
     * Pixel value converted to dip for this context's display, returned as text.
     */
    public final String toDip(float px) {
        return DisplayUtils.Converter.px2dip(context, px) + "";
    }

    /**
     * interactiveValue
     */
    public final void setInteractiveValue(int eventCodeInt, AdConfig.InteractionConfig interactionAreaData) {
        if (interactionAreaData == null) {
            return;
        }
        if (interactionAreaData.getInteractiveRange() == null) {
            return;
        }
        if (eventCodeInt == ExposureHandler.ClickEvent.CLICK_INTERACTIVE_TRIGGER.getEventCode()
                || eventCodeInt == ExposureHandler.ClickEvent.OPTIMIZE_INTERACTIVE_TRIGGER.getEventCode()
                || eventCodeInt == ExposureHandler.ClickEvent.INVOKE_INTERACTIVE_TRIGGER.getEventCode()
                || eventCodeInt == ExposureHandler.ClickEvent.LANDING_PAGE_INTERACTIVE_TRIGGER.getEventCode()) {
            interactiveValue = interactionAreaData.getInteractiveRange().getClickRange();
        } else if (eventCodeInt == ExposureHandler.ClickEvent.GESTURE_INTERACTIVE_TRIGGER.getEventCode()) {
            interactiveValue = interactionAreaData.getInteractiveRange().getGestureRange();
        } else if (eventCodeInt == ExposureHandler.ClickEvent.SHAKE_INTERACTIVE_TRIGGER.getEventCode()) {
            interactiveValue = interactionAreaData.getInteractiveRange().getShakeRange();
        } else if (eventCodeInt == ExposureHandler.ClickEvent.EULER_INTERACTIVE_TRIGGER.getEventCode()) {
            interactiveValue = interactionAreaData.getInteractiveRange().getEulerRange();
        } else {
            interactiveValue = interactionAreaData.getInteractiveRange().getDefaultRange();
        }
    }

    /**
     * Only click and gesture triggers record real values, and pressDuration only for them; A and B
     * both take getSizeA, C takes getSizeC.
     */
    public final void fillSizeFields(TouchRecorder.TouchInfo touchInfo) {
        float targetValueA = touchInfo.getSizeA();
        float targetValueB = touchInfo.getSizeC();

        if (eventCodeInt == ExposureHandler.ClickEvent.CLICK_INTERACTIVE_TRIGGER.getEventCode()
                || eventCodeInt == ExposureHandler.ClickEvent.GESTURE_INTERACTIVE_TRIGGER.getEventCode()) {
            pressDuration = touchInfo.getPressDuration() + "";
            sizeAValue = targetValueA + "";
            sizeADip = toDip(targetValueA);
            sizeBValue = targetValueA + "";
            sizeBDip = toDip(targetValueA);
            sizeCValue = targetValueB + "";
            sizeCDip = toDip(targetValueB);
        } else {
            sizeAValue = defaultValue;
            sizeADip = defaultValue;
            sizeBValue = defaultValue;
            sizeBDip = defaultValue;
            sizeCValue = defaultValue;
            sizeCDip = defaultValue;
        }
    }

    /**
     * Mode 1 copies the configured bounds. Mode 2 keeps an observed angle only when it exceeds the
     * bound, otherwise a jittered bound; for example bound minX 10 with angle 12 gives 12, with
     * angle 8 gives randomJitter(10). Other modes leave all six at 0.
     */
    public final void fillRange(EulerSensor.SceneProcessor incentiveSceneProcessor, AdConfig.InteractionConfig interactionAreaData) {
        if (interactionAreaData == null) {
            return;
        }
        if (interactionAreaData.getSceneMode() == 1) {
            maxX = interactionAreaData.getMaxX();
            maxY = interactionAreaData.getMaxY();
            maxZ = interactionAreaData.getMaxZ();
            minX = interactionAreaData.getMinX();
            minY = interactionAreaData.getMinY();
            minZ = interactionAreaData.getMinZ();
        } else if (interactionAreaData.getSceneMode() == 2) {
            if (incentiveSceneProcessor != null) {
                // Angle 1 feeds the minimums and angle 4 the maximums; a null angle leaves that
                // half at its previous value.
                EulerSensor.EulerAngle euler = incentiveSceneProcessor.getAngle(1);
                if (euler != null) {
                    minX = euler.x > interactionAreaData.getMinX() ? euler.x : RandomUtils.randomJitter(interactionAreaData.getMinX());
                    minY = euler.y > interactionAreaData.getMinY() ? euler.y : RandomUtils.randomJitter(interactionAreaData.getMinY());
                    minZ = euler.z > interactionAreaData.getMinZ() ? euler.z : RandomUtils.randomJitter(interactionAreaData.getMinZ());
                }
                euler = incentiveSceneProcessor.getAngle(4);
                if (euler != null) {
                    maxX = euler.x > interactionAreaData.getMaxX() ? euler.x : RandomUtils.randomJitter(interactionAreaData.getMaxX());
                    maxY = euler.y > interactionAreaData.getMaxY() ? euler.y : RandomUtils.randomJitter(interactionAreaData.getMaxY());
                    maxZ = euler.z > interactionAreaData.getMaxZ() ? euler.z : RandomUtils.randomJitter(interactionAreaData.getMaxZ());
                }
            }
        }
    }

    /**
     * G and H both take getSizeG, D takes getSizeD.
     */
    public final void fillPositionFields(TouchRecorder.TouchInfo touchInfo) {
        float targetValueA = touchInfo.getSizeG();
        float targetValueB = touchInfo.getSizeD();

        if (eventCodeInt == ExposureHandler.ClickEvent.CLICK_INTERACTIVE_TRIGGER.getEventCode()
                || eventCodeInt == ExposureHandler.ClickEvent.GESTURE_INTERACTIVE_TRIGGER.getEventCode()) {
            sizeGValue = targetValueA + "";
            sizeGDip = toDip(targetValueA);
            sizeHValue = targetValueA + "";
            sizeHDip = toDip(targetValueA);
            sizeDValue = targetValueB + "";
            sizeDDip = toDip(targetValueB);
        } else {
            sizeGValue = defaultValue;
            sizeGDip = defaultValue;
            sizeHValue = defaultValue;
            sizeHDip = defaultValue;
            sizeDValue = defaultValue;
            sizeDDip = defaultValue;
        }
    }

    public final void fillPressFields(TouchRecorder.TouchInfo touchInfo) {
        float targetValueA = touchInfo.getSizeK();
        float targetValueB = touchInfo.getSizeE();

        if (eventCodeInt == ExposureHandler.ClickEvent.CLICK_INTERACTIVE_TRIGGER.getEventCode()
                || eventCodeInt == ExposureHandler.ClickEvent.GESTURE_INTERACTIVE_TRIGGER.getEventCode()) {
            swipeDuration = touchInfo.getSwipeDuration() + "";
            sizeKValue = targetValueA + "";
            sizeKDip = toDip(targetValueA);
            sizeIValue = targetValueA + "";
            sizeIDip = toDip(targetValueA);
            sizeEValue = targetValueB + "";
            sizeEDip = toDip(targetValueB);
        } else {
            sizeKValue = defaultValue;
            sizeKDip = defaultValue;
            sizeIValue = defaultValue;
            sizeIDip = defaultValue;
            sizeEValue = defaultValue;
            sizeEDip = defaultValue;
        }
    }

    /**
     * L and J both take getSizeL, F takes getSizeF.
     */
    public final void fillExtraFields(TouchRecorder.TouchInfo touchInfo) {
        float targetValueA = touchInfo.getSizeL();
        float targetValueB = touchInfo.getSizeF();

        if (eventCodeInt == ExposureHandler.ClickEvent.CLICK_INTERACTIVE_TRIGGER.getEventCode()
                || eventCodeInt == ExposureHandler.ClickEvent.GESTURE_INTERACTIVE_TRIGGER.getEventCode()) {
            sizeLValue = targetValueA + "";
            sizeLDip = toDip(targetValueA);
            sizeJValue = targetValueA + "";
            sizeJDip = toDip(targetValueA);
            sizeFValue = targetValueB + "";
            sizeFDip = toDip(targetValueB);
        } else {
            sizeLValue = defaultValue;
            sizeLDip = defaultValue;
            sizeJValue = defaultValue;
            sizeJDip = defaultValue;
            sizeFValue = defaultValue;
            sizeFDip = defaultValue;
        }
    }

    /**
     * Touch coordinates are recorded for every event code, unlike the size fields.
     */
    public final void fillTouchUpY(TouchRecorder.TouchInfo touchInfo) {
        float rawY = touchInfo.getUpY();
        touchUpY = rawY + "";
        touchUpYDip = toDip(rawY);
    }

    public final void fillTouchUpX(TouchRecorder.TouchInfo touchInfo) {
        float rawX = touchInfo.getUpX();
        touchUpX = rawX + "";
        touchUpXDip = toDip(rawX);
    }

    public final void fillTouchDownX(TouchRecorder.TouchInfo touchInfo) {
        float rawX = touchInfo.getDownX();
        touchDownX = rawX + "";
        touchDownXDip = toDip(rawX);
    }

    public final void fillTouchDownY(TouchRecorder.TouchInfo touchInfo) {
        float rawY = touchInfo.getDownY();
        touchDownY = rawY + "";
        touchDownYDip = toDip(rawY);
    }
}
