package app.ble.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap scaling, PNG encoding, decoding of the designer canvas's data URL, and recolouring of
 * image files.
 */
public class BitmapUtils {

    public static byte[] compressToPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Scales to exactly width x height, whatever the source's aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    /**
     * Scales, keeping the aspect ratio, to the largest size that fits inside width x height.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        double ratio = Math.min((double) width / bitmap.getWidth(),
                (double) height / bitmap.getHeight());
        return scaleBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio));
    }

    /**
     * Decodes base64 image data; a data-URL prefix such as "data:image/jpeg;base64," is skipped.
     */
    public static Bitmap decodeBitmap(String data) {
        byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes source to dest as PNG with every pixel's colour replaced by color (e.g. "#FF0000"),
     * keeping each pixel's alpha, so the shape of an icon keeps its edges. dest may be source.
     */
    public static void changeColor(String color, String source, String dest) {
        int rgb = Color.parseColor(color) & 0x00FFFFFF;
        Bitmap src = BitmapFactory.decodeFile(source);
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | rgb;
        }
        Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        BytesFileWriter.writeBytes(compressToPng(out), dest);
    }
}
