package app.scene;

import android.graphics.Typeface;

/**
 * A downloaded font laid over a scene: the scene's texts are drawn in the typeface read from the
 * font file. A file that is no font leaves the typeface null, and texts keep the default one.
 */
public class Overlay {
    public String fontPath;
    public Typeface typeface;

    public Overlay(String fontPath) {
        this.fontPath = fontPath;
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
