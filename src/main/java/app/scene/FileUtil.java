/*
 * Static helpers for file and image work: copying a file byte for byte, reading a whole text file
 * into a String, decoding an image file into a Bitmap, and building a recoloured copy of a bitmap.
 * The read, decode and tint helpers print any exception and return null instead of throwing, so
 * callers must check for null, while copyFile lets IOException propagate.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

public class FileUtil {
	/**
	 * Streams the whole input into dest through a 5120-byte buffer, overwriting dest; an
	 * IOException from any step propagates to the caller.
	 */
	public static void copyFile(File input, File dest) throws IOException {
		InputStream in = new FileInputStream(input);
		BufferedInputStream bin = new BufferedInputStream(in);
		OutputStream out = new FileOutputStream(dest);
		BufferedOutputStream bout = new BufferedOutputStream(out);

		int length;

		byte[] array = new byte[5 * 1024];

		while ((length = bin.read(array)) != -1) {
			bout.write(array, 0, length);
		}
		bout.flush();

		bin.close();
		bout.close();
		out.close();
		in.close();
	}

	public static String readText(File file, String charset) {
		StringWriter writer = new StringWriter();

		InputStreamReader is = null;
		try {
			// A null or blank charset falls back to the platform default encoding.
			if (charset == null || "".equals(charset.trim())) {
				is = new InputStreamReader(new FileInputStream(file));
			} else {
				is = new InputStreamReader(new FileInputStream(file), charset);
			}
			char[] bs = new char[1024];
			while (true) {
				int read = is.read(bs);
				if (-1 == read) {
					break;
				}
				writer.write(bs, 0, read);
			}
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception, so null means the file could not be opened or decoded.
		return null;
	}

	public static Bitmap loadBitmap(String path) {
		try {
			System.out.println("read img " + new File(path).getAbsolutePath());
			return BitmapFactory.decodeFile(new File(path).getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds an opaque ARGB_8888 copy where each pixel is the tint scaled by the source pixel's
	 * red value, so red 51 gives a factor of 0.2 and tint (200,100,50) becomes (40,20,10). A null
	 * src ends in the catch and returns null.
	 */
	public static Bitmap tintBitmap(Bitmap src, int tint) {
		try {
			Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			int width = src.getWidth();
			int height = src.getHeight();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// the source's red channel is used as intensity for the tint color
					int pixel = src.getPixel(x, y);
					float a = (pixel & 0x00FF0000) >> 16;
					a = a / 255;
					float r = (tint & 0x00FF0000) >> 16;
					float g = (tint & 0x0000FF00) >> 8;
					float b = (0x000000FF & tint) >> 0;
					dst.setPixel(x, y, Color.argb(255, (int) (r * a), (int) (g * a), (int) (b * a)));
				}
			}
			return dst;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
