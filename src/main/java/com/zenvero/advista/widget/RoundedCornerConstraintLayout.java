/*
 * Keeps its children inside a shape whose top two corners are rounded and whose bottom corners are
 * square. onSizeChanged rebuilds the shared clipPath inside clipBounds, using cornerRadius
 * converted to pixels. dispatchDraw then draws every child into an offscreen layer clipped to that
 * path. setCornerRadius stores a new radius, rebuilds the path at the current size and asks for a
 * redraw, so a radius change shows without any relayout.
 */
package com.zenvero.advista.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvero.advista.util.DensityUtil;

/**
 * 1、剪切圆角的 ConstraintLayout 默认顶部圆角
 * <p>
 * 2、不需要圆角剪切的，可以在 onSizeChanged 设置 clipPath 的时候 置空就行
 */
public class RoundedCornerConstraintLayout extends ConstraintLayout {
    /**
     * The radius in dp, 16 unless setCornerRadius gives another; the clip path converts it to
     * pixels.
     */
    public float cornerRadius = 16f;
    /**
     * Rebuilt on every size change. dispatchDraw clips to it exactly as it stands, so it must be
     * built before drawing to be useful.
     */
    public final Path clipPath = new Path();
    /**
     * The path's bounds, reused so that no RectF is allocated on each size change.
     */
    public final RectF clipBounds = new RectF();

    public RoundedCornerConstraintLayout(@NonNull Context context) {
        super(context);
        // Each constructor sets both clip flags, so children and padding are clipped by the view
        // bounds as well as by the path.
        setClipChildren(true);
        setClipToPadding(true);
    }

    public RoundedCornerConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setClipChildren(true);
        setClipToPadding(true);
    }

    public RoundedCornerConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(true);
        setClipToPadding(true);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // The save has to come before the clip, so that restoreToCount drops the clip again and
        // composites the offscreen layer back onto the canvas.
        int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        // 裁剪内容，保证所有子View都被裁剪
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);

        // 离屏绘制后恢复
        canvas.restoreToCount(saveCount);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // cornerRadius is kept in dp and converted to pixels here, so the same value gives the
        // same physical size on any screen density.
        float radius = DensityUtil.dp2px(getContext(), cornerRadius);

        clipBounds.set(0, 0, w, h);
        clipPath.reset();
        // The eight radii are x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so only the top corners are rounded.
        clipPath.addRoundRect(
                clipBounds,
                new float[]{
                        radius, radius,
                        radius, radius,
                        0, 0,
                        0, 0
                },
                Path.Direction.CW
        );
        clipPath.close();
    }

    public void setCornerRadius(float radius) {
        // Stores the radius in dp, rebuilds the clip path at the current size and redraws.
        cornerRadius = radius;
        // The current size is passed as both the old and the new size. Before the first layout
        // both are 0, so the path covers an empty rectangle until a real size change arrives.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

}
