/*
 * Parses the 12-byte header in front of an image or image-list record into an ImageDefPojo and can
 * then decode the pixel data that follows. For a list, it also walks the frames to find each one's
 * length and checks whether it is compressed. Any position that would lead outside the array
 * throws IllegalArgumentException.
 */
package com.evdalio.mi8wf.util;

import android.graphics.Bitmap;

import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.pack.pojo.ImageDefPojo;

import java.util.ArrayList;
import java.util.List;

public class ImageReadUtil extends BaseUtil{

    /**
     * Decoding starts 12 bytes after start, right after the header, using the length, size, alpha
     * and sign taken from the parsed header.
     */
    public static Bitmap readImgByHeader12(byte[] bts, int start, boolean withHeader) throws Exception {
       ImageDefPojo pojo=readImgDefByHeader12(bts, start, withHeader);
        return ImageReader.read(bts, start + 12, pojo.length, pojo.width, pojo.height, pojo.withAlfa, pojo.sign);
    }

    public static ImageDefPojo readImgDefByHeader12(byte[] bts, int start, boolean withHeader){
        ImageDefPojo pojo=new ImageDefPojo();
        // The whole 12-byte header has to lie inside bts. Because of this check, the fixed reads
        // at start+1 through start+11 cannot go out of range.
        if (start < 0 || start > bts.length - 12) {
            throw new IllegalArgumentException("image header out of range, offset " + start);
        }
        byte[] headerBts = ByteUtil.readBytes(bts, start, 12);
        pojo.headerStr = bytesToHex(headerBts);
        // An unexpected sign or compression byte is only logged; parsing carries on using the
        // value read.
        if (toUnsignByte(bts[start + 2]) != 4 && toUnsignByte(bts[start + 2]) != 0) {
            System.err.println("IMAGE SIGN ERROR " + toUnsignByte(bts[start + 2]) + ",offset " + start);
        }
        if (toUnsignByte(bts[start]) != 0 && toUnsignByte(bts[start]) != 3) {
            System.err.println("IMAGE SIGN ERROR " + toUnsignByte(bts[start]) + ",offset " + start);
        }
        pojo.sign = bts[start];
        pojo.listFlag = withHeader;
        // In a list header, byte 1 holds the frame count and byte 2 the compression flag. A single
        // image keeps its flag at byte 1.
        if (withHeader) {
            pojo.imageCount = toUnsignInt8(bts[start + 1]);
            pojo.isCompressed = toUnsignByte(bts[start + 2]) == 0x04;
        } else {
            pojo.isCompressed = toUnsignByte(bts[start + 1]) == 0x04;
        }
        if (toUnsignByte(bts[start]) == 3) {
            pojo.withAlfa = false;
        } else if (toUnsignByte(bts[start]) == 0) {
            pojo.withAlfa = true;
        }
        pojo.width=ByteUtil.readInt16(bts, start + 4);
        pojo.height=ByteUtil.readInt16(bts, start + 6);
        pojo.length = ByteUtil.readInt32(bts, start + 8);
        if (pojo.listFlag) {
            // For mi7pro, list compression is marked by 0x08 instead of 0x04, so the flag read
            // above is replaced.
            if("mi7pro".equals(DEVICE_TYPE)){
                pojo.isCompressed = toUnsignByte(bts[start + 2]) == 0x08;
            }
            List<ImageDefPojo> subPojos = new ArrayList<ImageDefPojo>();
            int offset = start + 12;
            int lengthPropStart = offset;
            // Compressed lists have a table of frame lengths, one 32-bit value per frame, right
            // after the header, and the frame data begins after that table.
            if(pojo.isCompressed){
                if ((long) offset + ((long) pojo.imageCount * 4) > bts.length) {
                    throw new IllegalArgumentException("image length table out of range, offset " + start);
                }
                offset = offset + (pojo.imageCount * 4);
            }
            for (int k = 0; k < pojo.imageCount; k++) {
                int len = 0;
                if(pojo.isCompressed){
                    len = ByteUtil.readInt32(bts, lengthPropStart + (k*4));
                }else{
                    // Uncompressed frames split the total length evenly: 1200 bytes over 4 frames
                    // gives 300 each. With a count of 0 the loop never runs, so there is no
                    // division by zero.
                    len = pojo.length/pojo.imageCount;
                }
                // A frame has to fit within bts. A negative length from the table is rejected as
                // well.
                if (len < 0 || offset > bts.length || len > bts.length - offset) {
                    throw new IllegalArgumentException("image data out of range, offset " + offset);
                }
                ImageDefPojo subPojo=new ImageDefPojo();
                subPojo.withAlfa = pojo.withAlfa;
                subPojo.length = len;
                subPojo.width = pojo.width;
                subPojo.height = pojo.height;
                subPojo.sign = pojo.sign;
                // Each frame's compression is decided by inspecting its data, not by the header
                // flag.
                subPojo.isCompressed = ImageReader.isCompressImg(bts, offset);
                if(!subPojo.isCompressed){
                    System.err.println("未压缩的文件");
                }
                offset += len;
                subPojos.add(subPojo);
            }
            pojo.subs = subPojos;
        } else {
            // A single image's compression likewise comes from inspecting its data, which replaces
            // the value read from byte 1.
            pojo.isCompressed = ImageReader.isCompressImg(bts, start + 12);
        }
        if(!pojo.isCompressed){
            System.err.println("未压缩的文件");
        }
        return pojo;
    }

    /**
     * Casting back to byte gives back the original signed value, so comparisons only match values
     * from 0 to 127, such as 0, 3 and 4.
     */
    public static byte toUnsignByte(byte b) {
        return (byte) (b & 0xff);
    }

    public static int toUnsignInt16(int value) {
        return value & 0xffff;
    }

    public static int toUnsignInt24(int value) {
        return value & 0xffffff;
    }

    /**
     * ~0 has every bit set, so the value comes back unchanged.
     */
    public static int toUnsignInt32(int value) {
        return value & ~0;
    }

    public static int toUnsignInt8(int value) {
        return value & 0xff;
    }
}
