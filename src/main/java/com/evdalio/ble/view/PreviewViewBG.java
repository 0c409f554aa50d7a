/*
 * Draws a bitmap stretched over the whole view and turns taps inside one fixed rectangle into
 * renderer.goBack(). Touch coordinates are mapped back into a 186×560 logical space using scale
 * factors that onDraw recomputes on each draw. renderer is never assigned in this class, so the
 * caller must set it before a tap lands in that rectangle. Swipes and taps elsewhere only clear
 * the recorded press point.
 */
package com.evdalio.ble.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.scene.ScenePlayer;

public class PreviewViewBG extends View {

    public ScenePlayer renderer;
    public float downX = 0;
    public float downY = 0;
    public Context context;
    public Bitmap image;
    public Paint paint;
    public float scaleX;
    public float scaleY;

    public final void handleTap(float x, float y) {

        // A zero press point means no press was recorded, including a press at exactly (0,0).
        if (downX == 0 && downY == 0) {
            return;
        }

        int deltaX = (int) (x - downX);
        int deltaY = (int) (y - downY);
        int absDeltaX = deltaX > 0 ? deltaX : -1 * deltaX;
        int absDeltaY = deltaY > 0 ? deltaY : -1 * deltaY;

        // Only movements under 6 px on both axes count as taps; longer drags fall through to the
        // reset below.
        if (absDeltaX < 6 && absDeltaY < 6) {
            //(65, 410, 125, 460)
            float tx = x / scaleX;
            float ty = y / scaleY;
            if (tx > 65.0f && tx < 125.0f && ty > 410.0f && ty < 460.0f) {
                renderer.goBack();
            }
        }
        downX = 0;
        downY = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The factors are stored so that handleTap uses the values from the most recent draw.
        scaleX = canvas.getWidth() / 186.0f;
        scaleY = canvas.getHeight() / 560.0f;
        if (image != null) {
            // The whole bitmap is stretched over the whole view, so its aspect ratio is not
            // preserved.
            Rect rectSrc = new Rect(0, 0, image.getWidth(), image.getHeight());// 这个是设置图片显示的区域
            Rect rectDst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());// 这个是设置图片在手机上显示的区域
            canvas.drawBitmap(image, rectSrc, rectDst, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                handleTap(x, y);
                break;
        }
        return true;
    }

    /**
     * The bitmap is stored as given and drawn on the next redraw.
     */
    public void setImg(Bitmap bitmap) {
        this.image = bitmap;
        invalidate();
    }

    public PreviewViewBG(Context context) {
        this(context, null);
    }

    public PreviewViewBG(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        // Only this constructor path creates the paint; after the four-argument constructor paint
        // stays null, and drawBitmap then uses default drawing settings.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreviewViewBG(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }
}
