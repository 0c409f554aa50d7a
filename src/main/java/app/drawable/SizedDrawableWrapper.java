/*
 * Reports a caller-chosen intrinsic size for any drawable: DrawableWrapperCompat delegates drawing
 * to the wrapped drawable, while getIntrinsicWidth and getIntrinsicHeight return the values given
 * at construction instead of the delegate's own.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;

/**
 * Wraps a drawable and reports a fixed intrinsic size.
 */
@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class SizedDrawableWrapper extends DrawableWrapperCompat {
    public final int intrinsicWidth;
    public final int intrinsicHeight;

    // Width and height are stored unchecked, so zero or negative values are reported exactly as
    // given.
    public SizedDrawableWrapper(@NonNull Drawable delegate, int width, int height) {
        super(delegate);
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.intrinsicHeight;
    }
}
