/*
 * Turns an Android Bitmap into the watch-face image byte format: a 4-byte header of format sign
 * and packed size, followed by pixel data. getImgBytes picks the encoding from the number of
 * distinct colors, the size and greyness: a 16-color palette with 4-bit indices, one grey byte per
 * pixel, a 256-color palette with byte indices, or raw 32-bit pixels (24-bit through ImageWriter
 * on one device type). The palette and grey forms are then run through ImageCompress.EncodeV20_1
 * and wrapped in an 8-byte prefix unless the resource definition turns compression off.
 * judgeImgSign repeats the same format choice without encoding anything.
 */
package com.evdalio.mi8wf.res;

import android.graphics.Bitmap;

import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.pack.ImageCompress;
import com.evdalio.mi8wf.pack.ImageWriter;
import com.evdalio.mi8wf.res.pojo.ResImageDef;
import com.evdalio.mi8wf.util.BaseUtil;

import app.scene.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ResImageWriter {
    /**
     * Counts distinct ARGB values over every pixel, so the same RGB with different alpha counts
     * twice; an empty bitmap gives 0.
     */
    public static int getColorSize(Bitmap bitmap) {
        Set<Integer> colorMap = new HashSet<>();
        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                colorMap.add(bitmap.getPixel(w, h));
            }
        }
        return colorMap.size();
    }

    /**
     * Loads the file with FileUtil.loadBitmap and hands the bitmap to the overload below, which
     * does all the encoding.
     */
    public static byte[] getImgBytes(String path, int keyindex, ResImageDef resImageDef) throws IOException {
        Bitmap bitmap = FileUtil.loadBitmap(path);
        return getImgBytes(bitmap,keyindex,resImageDef);
    }

    /**
     * Returns true at the first pixel whose alpha is not 255, leaving both loops early.
     */
    public static boolean hasAlph(Bitmap bitmap) {
        boolean hasAlpha = false;
        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                // The mask drops the sign bits that the arithmetic shift copies in when alpha is
                // above 127.
                int alpha = bitmap.getPixel(w, h) >> 24 & 0xff;
                if (alpha != 255) {
                    hasAlpha = true;
                    break;
                }
            }
            if (hasAlpha) {
                break;
            }
        }
        return hasAlpha;
    }

    /**
     * True only if every pixel is fully opaque and has equal red, green and blue; any translucent
     * pixel rules out the grey format, so such images go to a palette format. An empty bitmap
     * counts as grey.
     */
    public static boolean isGray(Bitmap bitmap) {
        boolean isGray = true;
        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                int pixel = bitmap.getPixel(w, h);
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = (pixel >> 0) & 0xff;
                int alpha = bitmap.getPixel(w, h) >> 24 & 0xff;
                if (alpha != 255) {
                    isGray = false;
                    break;
                }
                if (r != g) {
                    isGray = false;
                    break;
                }
                if (r != b) {
                    isGray = false;
                    break;
                }


            }
            if (!isGray) {
                break;
            }
        }
        return isGray;
    }

    /**
     * 判断图片使用的文件头
     */
    public static int judgeImgSign(Bitmap bitmap) throws IOException {
        hasAlph(bitmap);
        boolean isGray = isGray(bitmap);
        int colorSize = getColorSize(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        System.out.println("颜色数量 = " + colorSize);
        // Same choice as getImgBytes: 12 colors at 100x50 give 9, 12 colors at 101x50 give 14 if
        // grey or else 10, and 300 colors give 5.
        int sign = 0;
        if (colorSize <= 256) {
            // The 4-bit format packs pixels in pairs, so besides at most 16 colors it needs even
            // width and height.
            if (colorSize <= 16 && width % 2 == 0 && height % 2 == 0) {
                sign = 9;
            } else {
                if (isGray) {
                    sign = 14;
                } else {
                    sign = 10;
                }
            }
        } else {

            sign = 5;
        }
        System.out.println("使用文件头  = " + sign);
        return sign;
    }

    /**
     * Writes 4 bytes per pixel in row-major order, low byte of the ARGB int first, so each pixel
     * is stored as blue, green, red, alpha; a 2x2 bitmap gives 16 bytes.
     */
    public static byte[] writeImage32(Bitmap bitmap) {
        byte[]imgBytes=new byte[bitmap.getHeight() * bitmap.getWidth() * 4];
        int count = 0;
        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                int pixel2 = bitmap.getPixel(w, h);
                imgBytes[count] = (byte) ((pixel2 >> 0) & 0xFF);
                imgBytes[count + 1] = (byte) ((pixel2 >> 8) & 0xFF);
                imgBytes[count + 2] = (byte) ((pixel2 >> 16) & 0xFF);
                imgBytes[count + 3] = (byte) ((pixel2 >> 24) & 0xFF);
                count += 4;
            }
        }
        return imgBytes;
    }

    /**
     * 写入灰度格式的图片数据
     */
    public static byte[] writeImageGray(Bitmap bitmap) {
        // One byte per pixel holding only the red channel, which is enough because isGray has
        // already required red, green and blue to match.
        byte[]imgBytes=new byte[bitmap.getHeight() * bitmap.getWidth()];
        int count = 0;
        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                int pixel2 = bitmap.getPixel(w, h);
                ByteUtil.writeInt8(imgBytes, count, (pixel2 >> 16) & 0xFF);
                count++;
            }
        }
        return imgBytes;
    }

    /**
     * 写入16色索引格式的图片数据
     */
    public static byte[] writeImageIndex16(Bitmap bitmap, int offset) {
        // Layout: a palette of 4-byte blue, green, red, alpha entries from byte 0, then one byte
        // per pixel pair from offset; 16 colors fill exactly the 64 bytes the caller passes as
        // offset. A 4x2 image gives 8 / 2 + 64 = 68 bytes.
        byte[]imgBytes=new byte[bitmap.getHeight() * bitmap.getWidth() / 2 + offset];
        // count is both the number of palette entries written so far and the index the next new
        // color receives.
        int count = 0;
        Map<Integer, Integer> colorMap = new HashMap<>();

        // Holds the first pixel of the current pair; null means the next pixel starts a new pair.
        Integer prePixel = null;
        int indexCount = 0;

        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {

                int pixel2 = bitmap.getPixel(w, h);
                // 直接用int的映射
                if (!colorMap.containsKey(pixel2)) {
                    ByteUtil.writeInt8(imgBytes,count * 4 + 0,(pixel2 >> 0) & 0xFF);
                    ByteUtil.writeInt8(imgBytes,count * 4 + 1,(pixel2 >> 8) & 0xFF);
                    ByteUtil.writeInt8(imgBytes,count * 4 + 2,(pixel2 >> 16) & 0xFF);
                    ByteUtil.writeInt8(imgBytes,count * 4 + 3,(pixel2 >> 24) & 0xFF);

                            colorMap.put(pixel2, count);
                    count++;
                }

                // Because the caller requires even width and height, the pixel count is even and
                // every pixel ends up in a pair.
                if (prePixel == null) {
                    prePixel = pixel2;
                } else {
                    // 对两个像素点进行打包
                    int pack = ((colorMap.get(prePixel) & 0x0F) << 4) | (colorMap.get(pixel2) & 0x0F);
                    ByteUtil.writeInt8(imgBytes,offset + indexCount, pack);
                    indexCount++;
                    prePixel = null;
                }
            }
        }
        return imgBytes;
    }

    /**
     * Same palette scheme as the 16-color writer, but with a 1024-byte palette (256 entries of 4
     * bytes) and a full index byte per pixel; a 10x10 image gives 100 + 1024 = 1124 bytes.
     */
    public static byte[] writeImageIndex256(Bitmap bitmap, int offset) {
        byte[]imgBytes=new byte[bitmap.getHeight() * bitmap.getWidth() +offset];

        int count = 0;
        Map<Integer, Integer> colorMap = new HashMap<>();

        int indexCount = 0;

        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth(); w++) {
                int pixel2 = bitmap.getPixel(w, h);

                if (!colorMap.containsKey(pixel2)) {
                    ByteUtil.writeInt8(imgBytes,count * 4 + 0,(pixel2 >> 0) & 0xFF);
                    ByteUtil.writeInt8(imgBytes,count * 4 + 1,(pixel2 >> 8) & 0xFF);
                    ByteUtil.writeInt8(imgBytes,count * 4 + 2,(pixel2 >> 16) & 0xFF);
                    ByteUtil.writeInt8(imgBytes,count * 4 + 3,(pixel2 >> 24) & 0xFF);

                    colorMap.put(pixel2, count);
                    count++;
                }
                // The index is written as one byte, so palettes of up to 256 colors map to 0
                // through 255.
                ByteUtil.writeInt8(imgBytes,offset + indexCount, colorMap.get(pixel2));
                indexCount++;
            }
        }
        return imgBytes;
    }


    // 写入图片
    public static byte[] getImgBytes(Bitmap bitmap, int keyindex, ResImageDef resImageDef) throws IOException {
        byte[] imgBytes = null;
        // Every format branch below overwrites this starting value.
        int sign = 1;
        hasAlph(bitmap);
        boolean isGray = isGray(bitmap);
        int colorSize = getColorSize(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean compressed = false;
        // A size that differs from the resource definition returns null instead of bytes, so
        // callers must check for null.
        if (resImageDef != null && (width != resImageDef.width || height != resImageDef.height)) {
            System.out.println("图片尺寸不正确，官方尺寸 " + resImageDef.width + "*" + resImageDef.height);
            return null;
        }
        // 图片尺寸
        int dimen = width << 2 | height << 13;
        // A color count in the resource definition replaces the measured one and so forces the
        // format branch.
        if (resImageDef != null && resImageDef.colorSize != null) {
            colorSize = resImageDef.colorSize.intValue();
        }
        System.out.println("颜色数量 = " + colorSize);
        if (colorSize <= 256) {
            if (colorSize <= 16 && width % 2 == 0 && height % 2 == 0) {
                imgBytes = writeImageIndex16(bitmap, 4 * 16);
                compressed = true;
                sign = 9;
            } else {
                if (isGray) {
                    imgBytes = writeImageGray(bitmap);
                    compressed = true;
                    sign = 14;
                } else {
                    imgBytes = writeImageIndex256(bitmap, 256 * 4);
                    compressed = true;
                    sign = 10;
                }
            }
        } else {
            // Full-color images get ImageWriter.writeImage24 only when the detailed device type
            // equals this literal; any other value gets the 32-bit layout.
            if (BaseUtil.DEVICE_TYPE_DETAIL.equals("N66")) {
                imgBytes = ImageWriter.writeImage24(bitmap);
            } else {
                imgBytes = writeImage32(bitmap);
            }
            compressed = false;
            sign = 5;
        }
        System.out.println("使用文件头  = " + sign);
        // The definition can only switch compression off for the palette and grey formats;
        // full-color data is never compressed here.
        if (resImageDef != null && compressed) {
            compressed = resImageDef.isCompressed;
        }
        if (compressed) {
            // Keeps the uncompressed size, which goes into the prefix.
            int length = imgBytes.length;
            imgBytes = ImageCompress.EncodeV20_1(imgBytes);
            // Eight extra bytes hold a 4-byte fixed marker and a 4-byte info word ahead of the
            // compressed data.
            byte[] compressedBytes = new byte[imgBytes.length + 8];
            ByteUtil.writeByteArray(compressedBytes, 0, new byte[]{-32, 33, -91, 90});
            // Uncompressed length shifted left by 4 with the low bit set; 1124 bytes give 17984 |
            // 1 = 17985.
            int info = length << 4 | 0x1;
            ByteUtil.writeInt32(compressedBytes, 4, info);
            ByteUtil.writeByteArray(compressedBytes, 8, imgBytes);
            imgBytes = compressedBytes;
        }
        // Final layout: byte 0 is the format sign, bytes 1 to 3 the packed size, then the pixel or
        // compressed data.
        byte[] header = new byte[]{0, 0, 0, 0};
        // 重要，文件类型
        ByteUtil.writeInt8(header, 0, sign);
        ByteUtil.writeInt24(header, 1, dimen);
        return ByteUtil.concat(header, imgBytes);

    }
}
