package ui;

import android.graphics.Bitmap;

/**
 * A picture chosen from the gallery, the name of its file, and the size it is packed at.
 */
public class PictureItem {
    public Bitmap bitmap;
    public String name;
    public int width;
    public int height;
}
