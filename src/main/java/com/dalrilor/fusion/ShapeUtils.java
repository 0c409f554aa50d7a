/*
 * Builds rectangle GradientDrawables from colour strings, stroke width and corner radii, and sets
 * them as View backgrounds. A fill colour is used only when it starts with "#"; otherwise the fill
 * falls back to fully transparent. A stroke is drawn only when both width and colour are valid.
 */
package com.dalrilor.fusion;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

/**
 * GradientDrawable 形状工具：
 */
public abstract class ShapeUtils {

    /**
     * 创建圆角矩形 Drawable
     */
    public static Drawable createRoundedDrawable(String bgColor, int width, String color, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
            // Color.parseColor throws IllegalArgumentException on malformed text that still starts
            // with "#", for example "#12".
            shape.setColor(Color.parseColor(bgColor));
        } else {
            shape.setColor(Color.parseColor("#00000000"));
        }
        // A radius of zero or less leaves square corners.
        if (radius > 0) {
            shape.setCornerRadius(radius);
        }
        // A positive width alone is not enough; without a "#" colour no stroke is set.
        if (width > 0) {
            if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                shape.setStroke(width, Color.parseColor(color));
            }
        }
        return shape;
    }

    /**
     * 创建具有可变半径的圆角矩形 Drawable
     */
    public static Drawable createRoundedDrawableWithRadii(String bgColor, int width, String color, float[] defaultRadius) {
        // A new array is filled, so the caller's array is never modified. Negative entries become
        // 0, for example {4, -1} becomes {4, 0}.
        float[] radius = new float[defaultRadius.length];
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (!TextUtils.isEmpty(bgColor) && bgColor.startsWith("#")) {
            shape.setColor(Color.parseColor(bgColor));
        } else {
            shape.setColor(Color.parseColor("#00000000"));
        }
        for (int i = 0; i < defaultRadius.length; i++) {
            if (defaultRadius[i] >= 0) {
                radius[i] = defaultRadius[i];
            } else {
                radius[i] = 0;
            }
        }
        shape.setCornerRadii(radius);
        if (width > 0) {
            if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                shape.setStroke(width, Color.parseColor(color));
            }
        }
        return shape;
    }

    /**
     * 将圆角边框样式应用到 View。
     */
    public static void applyBackground(View view, String bgColor, int width, String color, int radius) {
        Drawable shape = createRoundedDrawable(bgColor, width, color, radius);
        // Replaces whatever background the view already had.
        view.setBackground(shape);
    }

    /**
     * 将具有可变半径的圆角边框样式应用到 View。
     */
    public static void applyBackgroundWithRadii(View view, String bgColor, int width, String color, float[] defaultRadius) {
        Drawable shape = createRoundedDrawableWithRadii(bgColor, width, color, defaultRadius);
        view.setBackground(shape);
    }
}
