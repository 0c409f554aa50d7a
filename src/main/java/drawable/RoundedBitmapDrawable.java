/*
 * Draws a bitmap scaled into its bounds, with rounded corners when the radius is above zero.
 * Changing the bounds or the radius drops the cached shader, and onDraw rebuilds it on the next
 * rounded draw. With no onBoundsChange before the first draw, the bounds are empty and the bitmap
 * is scaled to nothing.
 */
package drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public class RoundedBitmapDrawable implements BitmapDrawCallback {
    public final RectF bounds = new RectF();
    public Shader shader;
    public float radius;

    public RoundedBitmapDrawable(@FloatRange(from = 0f) float radiusIn) {
        updateRadius(radiusIn);
    }

    @NonNull
    public RectF getBounds() {
        return bounds;
    }

    @FloatRange(from = 0f)
    public float getRadius() {
        return radius;
    }

    public void setRadius(@FloatRange(from = 0f) float radiusIn) {
        updateRadius(radiusIn);
    }


    public final void updateRadius(@FloatRange(from = 0f) float radiusIn) {
        // Negative radii are clamped to 0, which selects the plain draw path in onDraw.
        float r = Math.max(0, radiusIn);
        // An unchanged radius keeps the cached shader.
        if (r != radius) {
            radius = r;
            shader = null;
        }
    }


    @Override
    public void onBoundsChange(Rect rect) {
        bounds.set(rect);
        shader = null;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint, Bitmap bitmap) {
        if (radius == 0f) {
            // A null source rect draws the whole bitmap stretched to fill the bounds.
            canvas.drawBitmap(bitmap, null, bounds, paint);
            return;
        }

        // The shader is built lazily and dropped whenever the radius or bounds change.
        if (shader == null) {
            // The shader is bound to the bitmap passed in at this point. A different bitmap in
            // later calls is not picked up until the bounds or the radius change.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix localMatrix = new Matrix();
            localMatrix.setTranslate(bounds.left, bounds.top);
            // Example: a 100x50 bitmap in 200x100 bounds is scaled by 2 on each axis, then shifted
            // to the top-left corner of the bounds.
            localMatrix.preScale(
                    bounds.width() / bitmap.getWidth(),
                    bounds.height() / bitmap.getHeight()
            );
            shader.setLocalMatrix(localMatrix);
        }

        // The shader stays set on the caller's paint after drawing.
        paint.setShader(shader);
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
