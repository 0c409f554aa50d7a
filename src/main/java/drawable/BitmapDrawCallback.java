/*
 * Callback pair for drawing a bitmap: it is told about new bounds, then asked to draw with a
 * canvas, a paint and the bitmap.
 */
package drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface BitmapDrawCallback {
    void onBoundsChange(Rect bounds);
    void onDraw(Canvas canvas, Paint paint, Bitmap bitmap);
}
