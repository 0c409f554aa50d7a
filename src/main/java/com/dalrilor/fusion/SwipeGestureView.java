/*
 * Turns a qualifying touch sequence into a GESTURE_INTERACTIVE_TRIGGER click. refreshListener must
 * run before touches have any effect: it builds a SwipeDirectionListener from the inherited
 * config's swipe settings, using the "Cooling" entry when the frequency controller reports the
 * limit reached or a cooldown active, and "Normal" otherwise. handleTouchEvent forwards each
 * MotionEvent to that listener, which records the down point and judges the up point. A trigger
 * clears the listener, so later events return false until refreshListener runs again.
 */
package com.dalrilor.fusion;

/**
 * SwipeGestureView类继承自BaseTouchView类
 *
 */
public class SwipeGestureView extends com.dalrilor.fusion.BaseTouchView {

    public final boolean flag;

    public TouchListener touchListener;

    /**
     * With flag set to true, any ACTION_UP triggers without checking distance or direction.
     */
    public SwipeGestureView(android.content.Context context, boolean flag) {
        super(context);
        this.flag = flag;
    }

    public static boolean isFlag(com.dalrilor.fusion.SwipeGestureView view) {
        return view.flag;
    }

    public static void triggerGesture(com.dalrilor.fusion.SwipeGestureView view) {
        view.onGestureTriggered();
    }

    @Override
    public void refreshListener(){
        if (config != null) {

            if (config.getSwipeConfig() != null) {
                com.dalrilor.fusion.FrequencyController controller = (com.dalrilor.fusion.FrequencyController) com.dalrilor.fusion.ControllerRegistry.getInstance().obtain(context);
                // If either the overall frequency cap is hit or frequencyKey is still cooling, the
                // direction and threshold are read under the "Cooling" key instead of "Normal".
                if (controller.isOverLimit(config.getFrequencyConfig()) || controller.isCooling(frequencyKey, config.getCoolingConfig())) {
                    SwipeDirectionListener upListener = new SwipeDirectionListener(config.getSwipeConfig(), "Cooling");
                    touchListener = upListener;
                } else {
                    SwipeDirectionListener upListener = new SwipeDirectionListener(config.getSwipeConfig(), "Normal");
                    touchListener = upListener;
                }

            }
        }
    }

    public boolean handleTouchEvent(android.view.MotionEvent ev) {
        if (touchListener != null)
            return touchListener.onTouch(ev);

        return false;
    }

    /**
     * 清除手势监听，并以 GESTURE_INTERACTIVE_TRIGGER 通知父类。
     */
    public final void onGestureTriggered() {
        // The listener is dropped before dispatching, so each listener fires at most once; later
        // events hit the null check in handleTouchEvent and return false.
        touchListener = null;
        dispatchClick(com.dalrilor.fusion.ExposureHandler.ClickEvent.GESTURE_INTERACTIVE_TRIGGER);
    }

    /**
     * 手势监听接口
     */
    public interface TouchListener {
        boolean onTouch(android.view.MotionEvent event);
    }

    /**
     * 根据指定的方向判断手势
     */
    public class SwipeDirectionListener implements TouchListener {
        public final String direction;
        public final float threshold;

        public float startX, startY;

        public SwipeDirectionListener(com.dalrilor.fusion.InteractionConfig.SwipeConfig swipe, String key) {
            direction = swipe.getDirection(key);
            threshold = swipe.getThreshold(key);
        }

        @Override
        public boolean onTouch(android.view.MotionEvent event) {

            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            }
            if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                // flag 为 true 时抬起即触发
                if (isFlag(com.dalrilor.fusion.SwipeGestureView.this)) {
                    triggerGesture(com.dalrilor.fusion.SwipeGestureView.this);
                    return true;
                }

                android.view.ViewConfiguration configuration = android.view.ViewConfiguration
                        .get(targetView.getContext());
                // 判断距离超过系统最小间距 && 配置的触摸距离间距则触发点击
                int mTouchSlop = configuration.getScaledTouchSlop();
                // A swipe needs movement beyond the system touch slop on some axis and beyond the
                // configured threshold on some axis, not necessarily the same one; e.g. down
                // (100,200), up (40,210), slop 8, threshold 50: dx 60 passes both.
                float currentX = event.getX();
                float currentY = event.getY();
                // 滑动
                if ((Math.abs(startX - currentX) > mTouchSlop || Math.abs(startY - currentY) > mTouchSlop)
                        && (Math.abs(startX - currentX) > threshold || Math.abs(startY - currentY) > threshold)) {
                    // 判断手势的滑动方向。
                    String upDirection;
                    // The longer axis decides the direction: with dx 60 and dy 10 the swipe is
                    // horizontal, and startX 100 > 40 gives "left", which triggers when direction
                    // is "left" or "all".
                    if (Math.abs(startX - currentX) > Math.abs(startY - currentY)) {
                        upDirection = startX > currentX ? "left" : "right";
                    } else {
                        upDirection = startY > currentY ? "up" : "down";
                    }
                    if ("all".equalsIgnoreCase(direction)) {
                        triggerGesture(com.dalrilor.fusion.SwipeGestureView.this);
                        return true;
                    }
                    // 否则匹配方向。
                    if (upDirection.equalsIgnoreCase(direction))
                        triggerGesture(com.dalrilor.fusion.SwipeGestureView.this);
                }
            }

            // Every event is reported as consumed, including moves and up events that did not
            // trigger.
            return true;
        }
    }

}
