package app.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws a scene on the canvas that beginDraw hands over. Images that failed to load are skipped;
 * with an overlay, texts use its font instead of the named one.
 */
public class CanvasSceneView implements SceneView {
    public Canvas canvas;
    public Overlay overlay;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void beginDraw(Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void fillRect(int x, int y, int width, int height, int color) {
        paint.setColor(color);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void drawBitmap(int x, int y, Bitmap bitmap) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y, null);
        }
    }

    @Override
    public void drawText(int x, int y, String text, int color, int size, String font) {
        paint.setColor(color);
        paint.setTextSize(size);
        if (overlay != null && overlay.typeface != null) {
            paint.setTypeface(overlay.typeface);
        } else {
            paint.setTypeface(Typeface.create(font, Typeface.NORMAL));
        }
        canvas.drawText(text, x, y, paint);
    }
}
