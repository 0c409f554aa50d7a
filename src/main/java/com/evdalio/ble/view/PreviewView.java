/*
 * Shows a scene preview by letting a ScenePlayer draw onto this view's canvas, scaled so that a
 * 120×240 logical space fills the view. start loads the scenes and begins periodic redraws.
 * onTouchEvent records the press point on down and forwards each move to the renderer's scroll
 * handling. On release, handleRelease sorts the gesture into a tap or a horizontal or vertical
 * swipe and sends it to the renderer. Drawing skips the renderer while it is null, but touch
 * handling calls it directly, so start must run before touches arrive.
 */
package com.evdalio.ble.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.scene.ScenePlayer;
import app.scene.SceneView;
import app.scene.CanvasSceneView;

public class PreviewView extends View {

    public static final String TAG = "PreviewView";
    public ScenePlayer renderer;
    public Handler handler;
    /**
     * Zero in both coordinates means no press is recorded, so a press exactly at the view's
     * top-left corner counts as none.
     */
    public float downX = 0;
    public float downY = 0;
    public Context context;
    public SceneView dataSource;

    /**
     * Each call builds a new model and renderer and stops the previous call's redraws. The Handler
     * binds to the calling thread's Looper, and the runnable reposts itself every 20 ms (about 50
     * redraws a second) until the view leaves its window.
     */
    public void start(final String scenesPath, final String basePath) {
        // The same CanvasSceneView instance is kept as dataSource and handed to the new renderer;
        // the cast is needed because the field's type is SceneView.
        dataSource = new CanvasSceneView();
        renderer = new ScenePlayer((CanvasSceneView) dataSource);
        renderer.loadScenes(scenesPath, basePath);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refresh();
                // 20ms 后再次执行自己
                handler.postDelayed(this, 20);
            }
        };
        handler.postDelayed(runnable, 20);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void refresh() {
        // 请求 UI 线程刷新
        invalidate();
    }

    public final void handleRelease(float x, float y) {
        if (downX == 0 && downY == 0) {
            return;
        }

        // Deltas are in unscaled view pixels and truncated to int.
        int deltaX = (int) (x - downX);
        int deltaY = (int) (y - downY);
        int absDeltaX = deltaX > 0 ? deltaX : -1 * deltaX;
        int absDeltaY = deltaY > 0 ? deltaY : -1 * deltaY;

        // Movement under 6 px on both axes is a tap at the release point: a press at (100,100)
        // released at (103,98) gives deltas 3 and -2, so onClick(103,98).
        if (absDeltaX < 6 && absDeltaY < 6) {
            renderer.onClick((int) x, (int) y);
        } else if (absDeltaX > absDeltaY) {
            if (deltaX < 0)
                renderer.moveRight(absDeltaX);
            else
                renderer.moveLeft(absDeltaX);
        } else {
            if (deltaY < 0)
                renderer.moveDown(absDeltaY);
            else
                renderer.moveUp(absDeltaY);
        }
        // The scroll is reset after every gesture, taps included, and the press is cleared so a
        // later release without a press is ignored.
        renderer.resetScroll();
        downX = 0;
        downY = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 240×480 view gives scale 2 on both axes; the factors are also copied into the renderer
        // before it draws.
        float scaleX = canvas.getWidth() / 120.0f;
        float scaleY = canvas.getHeight() / 240.0f;
        canvas.scale(scaleX, scaleY);
        if (renderer != null) {
            renderer.scaleX = scaleX;
            renderer.scaleY = scaleY;
            renderer.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "ACTION_DOWN");
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "ACTION_MOVE");
                // Move coordinates go to the renderer in raw view pixels, not in the scaled
                // 120×240 space.
                renderer.onScroll((int) x, (int) y);
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "ACTION_UP");
                handleRelease(x, y);
                break;
        }
        // Returning true for every event keeps this view receiving the move and up events of a
        // gesture.
        return true;
    }

    /**
     * The argument is ignored; the call only requests a redraw.
     */
    public void setProgress(int progress) {
        invalidate();
    }

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        // The one-argument constructor also comes through here, with default style 0.
        super(context, attrs, 0);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }
}
