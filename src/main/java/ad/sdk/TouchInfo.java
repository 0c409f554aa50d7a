/*
 * Records one touch gesture for AdLoader.setTouchInfo to pass on to its loader: down and up
 * coordinates, pressure, radius, angle, pointer count, source type, button state and width.
 */
package ad.sdk;

public class TouchInfo {
    public int buttonState;
    /**
     * Coordinates are int while pressure, radius and angle are double; setters store values
     * unchanged, so any rounding of raw touch data must happen before they are called.
     */
    public int downX;
    public int downY;
    public int pointerCount;
    public double pressure;
    public double radius;
    public int upX;
    public int upY;
    /**
     * Only a width is kept, with no height field; any field never set reads as 0.
     */
    public int width;
    public int sourceType;
    public double angle;

    public int getDownX() {
        return downX;
    }

    public int getDownY() {
        return downY;
    }

    public double getPressure() {
        return pressure;
    }

    public double getRadius() {
        return radius;
    }

    public double getAngle() {
        return angle;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getButtonState() {
        return buttonState;
    }

    public int getWidth() {
        return width;
    }

    public int getUpX() {
        return upX;
    }

    public int getUpY() {
        return upY;
    }

    public void setDownX(int downX) {
        this.downX = downX;
    }

    public void setDownY(int downY) {
        this.downY = downY;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setPointerCount(int pointerCount) {
        this.pointerCount = pointerCount;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setButtonState(int buttonState) {
        this.buttonState = buttonState;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setUpX(int upX) {
        this.upX = upX;
    }

    public void setUpY(int upY) {
        this.upY = upY;
    }
}
