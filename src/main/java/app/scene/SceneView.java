package app.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * What ScenePlayer draws a frame on, in the scene's 120×240 logical units.
 */
public interface SceneView {
    void setOverlay(Overlay overlay);

    void beginDraw(Canvas canvas);

    void fillRect(int x, int y, int width, int height, int color);

    void drawBitmap(int x, int y, Bitmap bitmap);

    /**
     * y is the text's baseline.
     */
    void drawText(int x, int y, String text, int color, int size, String font);
}
