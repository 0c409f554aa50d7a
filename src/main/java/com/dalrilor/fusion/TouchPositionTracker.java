/*
 * Implements TouchHelper by writing gesture timestamps and coordinates into a single TouchInfo
 * that getTouchInfo hands out, so each gesture overwrites the previous one. Plain touches store
 * view-local and raw coordinates as given. Drags first remap their coordinates from an anchor view
 * onto another view. Interactive trigger events record a synthetic tap at the target's screen
 * location.
 */
package com.dalrilor.fusion;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records the down and up coordinates of the latest gesture into one reused TouchInfo: down into
 * its offset and raw position, up into its last and target position.
 */
public class TouchPositionTracker implements TouchHelper {

    public final TouchHelper.TouchInfo recorder = new TouchHelper.TouchInfo();

    @Override
    public void onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Moves and other actions are ignored, so only the endpoints of a gesture are kept.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recorder.markDownTime();
                recorder.setOffset(ev.getX(), ev.getY());
                recorder.setRawPosition(ev.getRawX(), ev.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                recorder.markUpTime();
                recorder.setLastPosition(ev.getX(), ev.getY());
                recorder.setTargetPosition(ev.getRawX(), ev.getRawY());
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewPress(View view) {
        recorder.captureView(view);
    }

    @Override
    public TouchHelper.TouchInfo getTouchInfo() {
        return recorder;
    }

    @Override
    public void onViewDrag(View anchor, View view, MotionEvent event) {
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                recorder.markDownTime();
                float[] downCoords = toRelativeCoords(anchor, view, new float[]{
                        event.getX(), event.getY(), event.getRawX(), event.getRawY()
                });
                // If the mapping returns null or the wrong length, the time is still marked but
                // the positions keep their previous values.
                if (downCoords != null && downCoords.length == 4) {
                    recorder.setOffset(downCoords[0], downCoords[1]);
                    recorder.setRawPosition(downCoords[2], downCoords[3]);
                }
                break;
            case MotionEvent.ACTION_UP:
                recorder.markUpTime();
                float[] upCoords = toRelativeCoords(anchor, view, new float[]{
                        event.getX(), event.getY(), event.getRawX(), event.getRawY()
                });
                if (upCoords != null && upCoords.length == 4) {
                    recorder.setLastPosition(upCoords[0], upCoords[1]);
                    recorder.setTargetPosition(upCoords[2], upCoords[3]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewSwipe(View target, int eventCode) {
        // Any other event code leaves the recorded gesture untouched.
        if (eventCode == ExposureHandler.ClickEvent.LANDING_PAGE_INTERACTIVE_TRIGGER.getEventCode() ||
                eventCode == ExposureHandler.ClickEvent.INVOKE_INTERACTIVE_TRIGGER.getEventCode()) {
            recorder.markDownTime();
            // Down and up are marked back to back at one point, so the synthetic tap has no
            // duration and all four positions equal the location returned for the target.
            int[] location = ViewPositionUtil.getScreenLocation(target);
            recorder.setOffset(location[0], location[1]);
            recorder.setRawPosition(location[0], location[1]);
            recorder.markUpTime();
            recorder.setLastPosition(location[0], location[1]);
            recorder.setTargetPosition(location[0], location[1]);
        }
    }

    // Maps coordinates inside the anchor to the same relative position inside the view
    public final float[] toRelativeCoords(View anchor, View view, float[] coords) {
        // Invalid input is returned unchanged, possibly null, which is why the callers check for
        // null and length 4.
        if (anchor == null ||
                view == null ||
                coords == null ||
                coords.length != 4) {
            return coords;
        }
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // The position becomes a whole percentage of the anchor size, truncated. For example, x 55
        // in a 200-wide anchor gives 27.5, stored as 27.
        float downX = (int) (coords[0] * 100.0 / anchorWidth);
        float downY = (int) (coords[1] * 100.0 / anchorHeight);

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Continuing the example, a 400-wide view gives a local x of 108, and with the view at
        // screen x 50 the raw value is 158. The event's own raw coordinates are not used.
        float relativeRawX = viewWidth * downX / 100f;
        float relativeRawY = viewHeight * downY / 100f;

        return new float[]{
                relativeRawX, relativeRawY,
                location[0] + relativeRawX, location[1] + relativeRawY};
    }
}
