/*
 * Draws a ring-shaped progress indicator: an outer and an inner stroked circle, a progress arc
 * starting at twelve o'clock, a filled dot at the arc's end, and optional centered text. Every
 * constructor path stores the context and calls initAttributes. That method reads the colors, bold
 * flag and line width from the CircleProgressBar styleable and creates the single Paint that
 * onDraw reuses. setProgress and setText only update state and call invalidate. onDraw derives all
 * geometry from the current view width at draw time, using a local radius rather than the field.
 */
package com.evdalio.ble.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import tech.dratera.watchface.R;

public class CircularProgressView extends View {

    public int outCircleColor;
    public int inCircleColor;
    public int progressColor;
    public Paint paint;
    public int lineWidth;
    public int progress = 0;
    /**
     * Static, so a change applies to every instance; setProgress divides by it with integer
     * arithmetic, so it must stay non-zero.
     */
    public static int maxProgress = 100;
    /**
     * Degrees of arc drawn clockwise from the top, recomputed only in setProgress; 0 until the
     * first call.
     */
    public int sweepAngle;
    public Context context;
    public int radius;
    public float textSize;
    public int textColor;
    public String text;
    public boolean textBold;

    public void initAttributes(AttributeSet attrs) {
        paint = new Paint();
        // Each getter below falls back to its default when the attribute is not supplied, as for a
        // view built in code with null attrs.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.CircleProgressBar);
        outCircleColor = ta.getColor(R.styleable.CircleProgressBar_outCircleColor, getResources().getColor(R.color.lfile_colorPrimary));
        inCircleColor = ta.getColor(R.styleable.CircleProgressBar_inCircleColor,getResources().getColor(R.color.lfile_colorPrimaryDark));
        progressColor = ta.getColor(R.styleable.CircleProgressBar_progressColor, getResources().getColor(R.color.lfile_colorAccent));
        textBold = ta.getBoolean(R.styleable.CircleProgressBar_textBold, false);
        textColor = ta.getColor(R.styleable.CircleProgressBar_textColor, 0xFF000000);
        // The default is 20 raw pixels, not density-scaled; getDimensionPixelOffset truncates
        // fractional dimensions.
        lineWidth = ta.getDimensionPixelOffset(R.styleable.CircleProgressBar_lineWidth,20);
        // The TypedArray goes back to its pool here, so it must not be read after this line.
        ta.recycle();
    }

    public int getProgress() {
        return progress;
    }

    public String getText() {
        return text;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both coordinates use half the width, so the ring's size and center come from width
        // alone; e.g. width 200 and lineWidth 20 give center 100 and radius 90, putting the outer
        // stroke at 80 to 100 from center, touching the edge.
        int center = getWidth() / 2;
        int radius = center - lineWidth / 2;
        paint.setColor(outCircleColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);
        paint.setColor(inCircleColor);
        // The inner circle sits one line width inside the outer one: radius 70 in the example
        // above.
        canvas.drawCircle(center, center, radius - lineWidth, paint);
        paint.setColor(progressColor);
        // The arc's bounds match the inner circle, so the progress arc is painted over the inner
        // ring.
        RectF oval = new RectF(center - (radius - lineWidth), center - (radius - lineWidth), center
                + (radius - lineWidth), center + (radius - lineWidth));
        // Start angle -90 is twelve o'clock; a positive sweep runs clockwise.
        canvas.drawArc(oval,-90,sweepAngle, false, paint);
        // save and restore confine the rotation and translation to the end dot, so the text below
        // is not rotated.
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        canvas.translate(center,center);
        // Rotating by sweepAngle - 90 lines the x axis up with the arc's end, and the next
        // translate moves out by the inner radius, so the dot lands on the arc tip with a radius
        // of one full line width.
        canvas.rotate(sweepAngle - 90);
        canvas.translate(radius - lineWidth, 0);
        canvas.drawCircle(0,0, lineWidth, paint);
        canvas.restore();

        // This translate is not restored, so the text is positioned relative to the circle's
        // center.
        canvas.translate(center, center);
        // Width 0 gives a hairline stroke; the style is still FILL from the dot, so the text is
        // filled.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        if (textBold){
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (!TextUtils.isEmpty(text)) {
            // Text size shrinks with length so the text fits inside the ring: inner radius 70 and
            // "50%" give 70 / 3 ≈ 23.3 px.
            textSize = (float) (radius - lineWidth) / text.length();
            paint.setTextSize(textSize);
            float width = paint.measureText(text);
            // An x of minus half the measured width centers it horizontally; a baseline at half
            // the text size roughly centers it vertically.
            canvas.drawText(text, -width / 2, textSize / 2, paint);
        }
    }

    /**
     * Only values above the maximum are clamped: 150 stores 100 and a full 360° sweep.
     */
    public void setProgress(int progress) {
        if (progress > maxProgress) {
            this.progress = maxProgress;
            sweepAngle = 360;
        } else {
            this.progress = progress;
            // Multiplying before dividing keeps integer precision: 25 gives 9000 / 100 = 90°, and
            // 33 gives 118°.
            sweepAngle = progress * 360 / maxProgress;
        }
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public CircularProgressView(Context context) {
        this(context,null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initAttributes(attrs);
    }
}
