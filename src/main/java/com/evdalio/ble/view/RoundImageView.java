/*
 * Image view that clips its drawing to a rectangle with rounded corners of a fixed radius.
 * onLayout caches the view size, and onDraw builds the clip path from it before the superclass
 * draws the image inside that clip.
 */
package com.evdalio.ble.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {

    /**
     * Corner radius in raw pixels, not scaled by screen density.
     */
    private float radius = 12.0f;

    /**
     * 控件的宽度
     */
    public float width;
    /**
     * 控件的高度
     */
    public float height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //重点在这个clipPath，实现圆角效果
        if (width > radius && height > radius) {
            Path path = new Path();
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            // Each quadTo uses the corner point as its control point, so the edge bends through
            // the corner: here from (width - 12, 0) to (width, 12).
            path.quadTo(width, 0, width, radius); //RHS
            path.lineTo(width, height - radius);
            path.quadTo(width, height, width - radius, height);//RBS
            path.lineTo(radius, height);
            path.quadTo(0, height, 0, height - radius);//LBS
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);//LTS
            // The clip must be set before super.onDraw so the image is drawn inside the rounded
            // path.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

}
