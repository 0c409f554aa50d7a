package ui;

import android.graphics.Bitmap;

/**
 * A picture chosen from the gallery and the name of its file.
 */
public class PictureItem {
    public Bitmap bitmap;
    public String name;
}
