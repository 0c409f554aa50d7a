package ui;

import android.graphics.Bitmap;

/**
 * A picked picture in a grid: the bitmap, its file name, and the size it is packed at.
 */
public class ImageItem {
    public Bitmap bitmap;
    public String name;
    public int width;
    public int height;
}
