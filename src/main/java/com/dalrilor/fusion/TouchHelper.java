/*
 * Defines how touch data is collected: callers feed raw events and views through the press, drag
 * and swipe hooks, then read the result back as a TouchInfo. TouchInfo is a mutable holder of
 * coordinates, timestamps and view geometry, and most of its setters write an X/Y pair in one
 * call. TouchHelperFactory.create supplies the default implementation, TouchPositionTracker.
 */
package com.dalrilor.fusion;

/**
 * 触摸数据采集接口。
 */
public interface TouchHelper {

    /**
     * 处理触摸事件。
     *
     * @param event 触摸事件
     */
    void onTouchEvent(android.view.MotionEvent event);

    /**
     * 传入单个视图。
     *
     * @param view 视图
     */
    void onViewPress(android.view.View view);

    /**
     * 传入两个视图及触摸事件。
     *
     * @param view 视图
     * @param dragBounds 第二个视图
     * @param event 触摸事件
     */
    void onViewDrag(android.view.View view, android.view.View dragBounds, android.view.MotionEvent event);

    /**
     * 传入视图及一个整型参数。
     *
     * @param view 视图
     * @param direction 整型参数
     */
    void onViewSwipe(android.view.View view, int direction);

    /**
     * 返回记录的触摸数据。
     *
     * @return TouchInfo
     */
    TouchInfo getTouchInfo();

    /**
     * 存储触摸相关的坐标、时间戳及视图尺寸。
     */
    public static class TouchInfo {

        /**
         * setOffset, setRawPosition, setLastPosition and setTargetPosition each write one X/Y pair
         * together; the fields are public, so they can also be assigned directly.
         */
        public float offsetX;
        public float offsetY;
        public float lastX, lastY;
        public long downTime, upTime;         // 按下与抬起的时间戳
        public float rawX, rawY;
        public float targetX, targetY;
        public float viewX, viewY;    // 视图的 X/Y 坐标
        public int viewWidth, viewHeight; // 视图的测量宽高

        public float getOffsetX() {
            return offsetX;
        }

        public void setOffset(float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
        }

        /**
         * getX and getY include the view's translation, and measured width and height stay 0 until
         * the view has been measured, so calling this before layout records a zero size.
         */
        public void captureView(android.view.View target) {
            viewX = target.getX();
            viewY = target.getY();
            viewWidth = target.getMeasuredWidth();
            viewHeight = target.getMeasuredHeight();
        }

        public float getOffsetY() {
            return offsetY;
        }

        public void setRawPosition(float rawX, float rawY) {
            this.rawX = rawX;
            this.rawY = rawY;
        }

        public long getDownTime() {
            return downTime;
        }

        public void setLastPosition(float lastX, float lastY) {
            this.lastX = lastX;
            this.lastY = lastY;
        }

        public float getRawX() {
            return rawX;
        }

        public void setTargetPosition(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
        }

        public float getRawY() {
            return rawY;
        }

        public float getLastX() {
            return lastX;
        }

        public float getLastY() {
            return lastY;
        }

        public long getUpTime() {
            return upTime;
        }

        public float getTargetX() {
            return targetX;
        }

        public float getTargetY() {
            return targetY;
        }

        public int getViewHeight() {
            return viewHeight;
        }

        public int getViewWidth() {
            return viewWidth;
        }

        public float getViewX() {
            return viewX;
        }

        public float getViewY() {
            return viewY;
        }

        /**
         * Both timestamps come from wall-clock System.currentTimeMillis, not from the event's own
         * time, so upTime minus downTime gives the press duration, e.g. 1000 and 1250 give 250 ms.
         */
        public void markDownTime() {
            downTime = System.currentTimeMillis();
        }

        public void markUpTime() {
            upTime = System.currentTimeMillis();
        }

    }

    /**
     * 创建默认的 TouchHelper 实现。
     */
    abstract class TouchHelperFactory {
        /**
         * The class is abstract, so it only holds this static method; each call builds a new
         * TouchPositionTracker.
         */
        public static TouchHelper create() {
            return new TouchPositionTracker();
        }
    }
}
