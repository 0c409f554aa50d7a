/*
 * Turns a stored watch-face image into an Android Bitmap: read first checks for a four-byte
 * compression signature and, when it is present, unpacks the header, picks one of the
 * ImageUnCompress decoders and swaps in the decompressed buffer at offset 0. It then chooses a
 * pixel decoder from the device type, the compression type and imgSign: an 8-bit palette, 24-bit
 * 565 plus alpha, 32-bit BGRA or 16-bit 565. Each pixel decoder collects colors until width*height
 * pixels are read or the buffer runs out, then paints them row by row into a new ARGB_8888 bitmap.
 * BaseUtil.DEVICE_TYPE and isWatch3 are shared state consulted on every call.
 */
package com.evdalio.mi8wf.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evdalio.mi8wf.pack.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageReader extends BaseUtil {
    /**
     * True when the four bytes at offset match the fixed compression signature; offset+3 must lie
     * inside data or the array access throws.
     */
    public static boolean isCompressImg(byte[] data,int offset){
        return (toUnsignInt8(data[offset+0]) == 224 && toUnsignInt8(data[offset+1]) == 33 && toUnsignInt8(data[offset+2]) == 165 && toUnsignInt8(data[offset+3]) == 90);
    }
    public static Bitmap read(byte[] srcByte, int dataOffset, int storeSize, int width, int height, boolean withAlpha, Integer imgSign) throws Exception {
        int compressType = 0;
        boolean isCompressImg = isCompressImg(srcByte,dataOffset);
        if(isCompressImg){
            // The header word packs two fields: the low 4 bits are the compression type and the
            // rest, shifted down by 4, is the decompressed byte count, so a word of 4004
            // (250*16+4) gives type 4 and size 250.
            int uncompressSize = ByteUtil.readInt32(srcByte,dataOffset+4);
            compressType = uncompressSize &  0xF;
            uncompressSize = uncompressSize & ~0xF;
            uncompressSize = uncompressSize >> 4;
            // Skips the 4-byte signature and the 4-byte header so that offset and size now cover
            // only the packed stream.
            dataOffset = dataOffset+8;
            storeSize = storeSize - 8;
            // an RLE packet expands at most 128 times its own size
            if (uncompressSize < 0 || (long) uncompressSize > (long) Math.max(storeSize, 0) * 128) {
                // A header word with its top bit set shifts to a negative size and lands here, as
                // does any size beyond 128 times the packed length, for example more than 12800
                // for 100 packed bytes.
                throw new Exception("invalid uncompressed image size " + uncompressSize);
            }
            byte[] UncompressData = ByteUtil.readBytes(srcByte,dataOffset, storeSize);
            byte[] UncompressFile;
            // Palette images (type 1 on mi8pro or watch3) go to the byte-wise v20 decoder; every
            // other image uses a pixel-wise decoder that takes the compression type as bytes per
            // pixel, v11 on mi7pro and v10 elsewhere.
            if (!(("mi8pro".equals(BaseUtil.DEVICE_TYPE) || BaseUtil.isWatch3()) && compressType == 1)) {
                //如果不是index8 而是16/24/32
                if ("mi7pro".equals(BaseUtil.DEVICE_TYPE)) {
                    UncompressFile = ImageUnCompress.UncompressRLEv11(UncompressData, uncompressSize, compressType);
                } else {
                    UncompressFile = ImageUnCompress.UncompressRLEv10(UncompressData, uncompressSize, compressType);
                }
            } else {
                UncompressFile = ImageUnCompress.UncompressRLEv20(UncompressData, uncompressSize);
            }
            System.out.println("解压结果：压缩后大小 " + UncompressData.length);
            System.out.println("解压结果：理论大小 " + uncompressSize + ",实际解压大小 " + UncompressFile.length);

            // From here on the pixel readers see only the decompressed buffer, starting at its
            // first byte.
            srcByte = UncompressFile;

            dataOffset = 0;
        }

        Bitmap bitmap = null;
        // Order matters: the palette branches are checked before the imgSign 6 and 16/32-bit
        // fallbacks.
        if ((("mi8pro".equals(BaseUtil.DEVICE_TYPE) || BaseUtil.isWatch3()) && compressType == 1)) {
            bitmap = readImgIndex8(srcByte, dataOffset, width, height);
        } else if (BaseUtil.isWatch3() && imgSign != null && imgSign == 16) {
            bitmap = readImgIndex8(srcByte,dataOffset,width,height);
        } else if (imgSign != null && imgSign == 6) {
            bitmap = readImg24(srcByte, dataOffset, width, height);
        } else {
            // Type 4 means 4-byte pixels were decompressed, so it is read as 32-bit even without
            // withAlpha.
            if (withAlpha || compressType == 4) {
                bitmap = readImg32(srcByte, dataOffset, width, height);
            } else {
                bitmap = readImg16(srcByte, dataOffset, width, height);
            }
        }

        return bitmap;
    }
    /**
     * Reads little-endian RGB565 pixels, two bytes each, fully opaque; a low byte of 0x1F and a
     * high byte of 0xF8 give red 248, green 0, blue 248. Stops at width*height pixels or when
     * fewer than two bytes remain, and the loop below leaves any later pixels untouched.
     */
    public static Bitmap readImg16(byte[] srcByte,int dataOffset,int width,int height){
        List<Integer> Colors = new ArrayList<Integer>();
        int len = srcByte.length;
        while (dataOffset+1 < len && Colors.size() < width*height) {
            int LowB = toUnsignInt8(srcByte[dataOffset+0]);
            int HiB = toUnsignInt8(srcByte[dataOffset+1]);

            Map<String, Integer> ColorMap = new HashMap<>();
            ColorMap.put("r", (HiB >> 3) << 3);
            ColorMap.put("g", (((HiB & 0x07) << 3) | (LowB >> 5)) << 2);
            ColorMap.put("b", (LowB & 0x1f) << 3);
            ColorMap.put("a",0xff);

            char[] rgba = "rgba".toCharArray();
            // The locals do not match their names: a holds red, r green, g blue and b alpha, so
            // Color.argb(b, a, r, g) receives alpha, red, green and blue in the right order.
            int a = ColorMap.get(rgba[0]+"");
            int r = ColorMap.get(rgba[1]+"");
            int g = ColorMap.get(rgba[2]+"");
            int b = ColorMap.get(rgba[3]+"");
            int color = Color.argb(b, a, r, g);
            Colors.add(color);
            dataOffset += 2;
        }
        System.out.println("Colors长度 " + Colors.size());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int x = 0;
        int y = 0;
        // Fills pixels row-major, wrapping x to 0 and advancing y each time x reaches width.
        for (int i = 0; i < Colors.size(); i++) {
            bitmap.setPixel(x,y,Colors.get(i));
            x++;
            if(x == width){
                y++;
                x = 0;
            }
        }
        return bitmap;
    }
    /**
     * Same 565 layout as readImg16 with a third byte per pixel taken as alpha, so the bytes 0x1F,
     * 0xF8, 0x80 give magenta at alpha 128.
     */
    public static Bitmap readImg24(byte[] srcByte,int dataOffset,int width,int height){
        List<Integer> Colors = new ArrayList<Integer>();
        int len = srcByte.length;
        while (dataOffset+2 < len && Colors.size() < width*height) {
            int LowB = toUnsignInt8(srcByte[dataOffset+0]);
            int HiB = toUnsignInt8(srcByte[dataOffset+1]);
            int AlphaB = toUnsignInt8(srcByte[dataOffset+2]);

            Map<String, Integer> ColorMap = new HashMap<>();
            ColorMap.put("r", (HiB >> 3) << 3);
            ColorMap.put("g", (((HiB & 0x07) << 3) | (LowB >> 5)) << 2);
            ColorMap.put("b", (LowB & 0x1f) << 3);
            ColorMap.put("a", AlphaB);

            char[] rgba = "rgba".toCharArray();
            int a = ColorMap.get(rgba[0]+"");
            int r = ColorMap.get(rgba[1]+"");
            int g = ColorMap.get(rgba[2]+"");
            int b = ColorMap.get(rgba[3]+"");
            int color = Color.argb(b, a, r, g);
            Colors.add(color);
            dataOffset += 3;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int x = 0;
        int y = 0;
        for (int i = 0; i < Colors.size(); i++) {
            bitmap.setPixel(x,y,Colors.get(i));
            x++;
            if(x == width){
                y++;
                x = 0;
            }
        }
        return bitmap;
    }
    /**
     * Reads four bytes per pixel in blue, green, red, alpha order; the bytes 10, 20, 30, 255
     * become Color.argb(255, 30, 20, 10).
     */
    public static Bitmap readImg32(byte[] srcByte,int dataOffset,int width,int height){
        List<Integer> Colors = new ArrayList<Integer>();
        int len = srcByte.length;
        while (dataOffset+3 < len && Colors.size() < width*height) {
            int b0 = toUnsignInt8(srcByte[dataOffset+0]);
            int b1 = toUnsignInt8(srcByte[dataOffset+1]);
            int b2 = toUnsignInt8(srcByte[dataOffset+2]);
            int b3 = toUnsignInt8(srcByte[dataOffset+3]);

            Map<String,Integer> ColorMap = new HashMap<>();

            ColorMap.put("r",b0);
            ColorMap.put("g",b1);
            ColorMap.put("b",b2);
            ColorMap.put("a",b3);

            // With the key order bgra, a gets byte 2, r byte 1, g byte 0 and b byte 3, so argb(b,
            // a, r, g) is argb(b3, b2, b1, b0).
            char[] rgba = "bgra".toCharArray();
            int a = ColorMap.get(rgba[0] + "");
            int r = ColorMap.get(rgba[1] + "");
            int g = ColorMap.get(rgba[2] + "");
            int b = ColorMap.get(rgba[3] + "");
            int color = Color.argb(b, a, r, g);
            Colors.add(color);
            dataOffset += 4;
        }
        System.out.println("Colors长度 " + Colors.size());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int x = 0;
        int y = 0;
        for (int i = 0; i < Colors.size(); i++) {
            bitmap.setPixel(x,y,Colors.get(i));
            x++;
            if(x == width){
                y++;
                x = 0;
            }
        }
        return bitmap;
    }
    /**
     * Reads a 1024-byte palette of 256 BGRA entries, decoded as in readImg32, followed by one
     * index byte per pixel. The palette loop has no bounds check, so fewer than 1024 bytes after
     * dataOffset throws ArrayIndexOutOfBoundsException.
     */
    public static Bitmap readImgIndex8(byte[] srcByte,int dataOffset,int width,int height){
        List<Integer> Colors = new ArrayList<Integer>();
        Integer[] Palette = new Integer[256];
        int len = srcByte.length;
        for(int i=0;i<256;i++){
            int b0 = toUnsignInt8(srcByte[dataOffset++]);
            int b1 = toUnsignInt8(srcByte[dataOffset++]);
            int b2 = toUnsignInt8(srcByte[dataOffset++]);
            int b3 = toUnsignInt8(srcByte[dataOffset++]);

            int color = Color.argb(b3, b2, b1, b0);
            Palette[i] = color;
        }
        while (dataOffset+1 < len && Colors.size() < width*height){
            // An unsigned byte is 0 to 255, so every index addresses a filled palette slot.
            int Index = toUnsignInt8(srcByte[dataOffset++]);
            Colors.add(Palette[Index]);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int x = 0;
        int y = 0;
        for (int i = 0; i < Colors.size(); i++) {
            bitmap.setPixel(x,y,Colors.get(i));
            x++;
            if(x == width){
                y++;
                x = 0;
            }
        }
        return bitmap;
    }
    /**
     * Masks a sign-extended byte back to 0 to 255, so the byte -32 becomes 224.
     */
    public static int toUnsignInt8(int b){
        return b & 0xFF;
    }
}
