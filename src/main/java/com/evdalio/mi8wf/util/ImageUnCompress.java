/*
 * Expands the run-length streams that ImageReader finds inside compressed images into buffers of
 * rawSize bytes. Each decoder reads a header byte whose top bit chooses between a run, one value
 * repeated, and a literal block, values copied, with the low 7 bits giving the count. v10 and v11
 * work on whole pixels of bytesPerPixel bytes; they differ in which bit value means a run and in
 * counting, since v10 uses the count as is and v11 adds one. v20 works on single bytes, as palette
 * images need.
 */
package com.evdalio.mi8wf.util;

import com.evdalio.mi8wf.pack.ByteUtil;

public class ImageUnCompress {
    /**
     * High bit clear is a run that writes the next bytesPerPixel bytes count times; high bit set
     * is a literal of count pixels. With 2 bytes per pixel, 0x03 AA BB gives AA BB AA BB AA BB,
     * and 0x82 copies the next four bytes.
     */
    public static byte[] UncompressRLEv10(byte[] src, int rawSize, int bytesPerPixel){
        byte[] res = new byte[rawSize];
        int bytesUnpackedsofar = 0 , bytes_processed_src = 0;

        try {
            do {
                byte p = src[bytes_processed_src++];
                int ispacket = p & 0x80;
                if (ispacket != 0x80) {
                    // Stops early with the partly filled buffer when the run's pixel would reach
                    // past the end of src.
                    if (bytes_processed_src + bytesPerPixel - 1 >= src.length) {
                        System.out.println("return array2");
                        return res;
                    }
                    int amount = p  & 0x7F;
                    byte[] pixel = ByteUtil.readBytes(src,bytes_processed_src,bytesPerPixel);
                    for (int i=0;i<amount;i++){
                        ByteUtil.writeByteArray(res,bytesUnpackedsofar,pixel);
                        bytesUnpackedsofar += bytesPerPixel;
                    }
                    bytes_processed_src+=bytesPerPixel;
                }else{
                    int amount = p & 0x7F;
                    for (int i=0;i<amount;i++){
                        ByteUtil.writeByteArray(res,bytesUnpackedsofar,ByteUtil.readBytes(src,bytes_processed_src,bytesPerPixel));
                        bytesUnpackedsofar += bytesPerPixel;
                        bytes_processed_src+=bytesPerPixel;
                    }
                }
            }while (bytes_processed_src < src.length);
        }catch (Exception e){
            // Any exception during decoding makes this version return null instead of a partial
            // buffer.
            e.printStackTrace();
            return null;
        }
        return res;
    }
    /**
     * High bit set is a run and clear is a literal, and both repeat count+1 times, so 0x81
     * followed by one pixel writes it twice and 0x00 copies a single literal pixel.
     */
    public static byte[] UncompressRLEv11(byte[] src, int rawSize, int bytesPerPixel) {
        byte[] res = new byte[rawSize];
        int bytesUnpackedsofar = 0, bytes_processed_src = 0;
        try {
            do {
                byte ph = src[bytes_processed_src++];
                int IsPkt = ph & 0x80;
                if (IsPkt == 0x80) {
                    // A run header without a full pixel after it ends decoding with what has been
                    // written so far.
                    if (bytes_processed_src <= (src.length - bytesPerPixel)) {
                        int PackLen = ph & 0x7F;
                        byte[] DATA = ByteUtil.readBytes(src, bytes_processed_src, bytesPerPixel);
                        for (int i = 0; i <= PackLen; i++) {
                            ByteUtil.writeByteArray(res,bytesUnpackedsofar,DATA);
                            bytesUnpackedsofar += bytesPerPixel;
                        }
                        bytes_processed_src += bytesPerPixel;
                    }else{
                        return res;
                    }
                } else {
                    int PackLen = ph & 0x7F;
                    for (int i = 0; i <= PackLen; i++) {
                        byte[] DATA = ByteUtil.readBytes(src, bytes_processed_src, bytesPerPixel);
                        ByteUtil.writeByteArray(res,bytesUnpackedsofar,DATA);
                        bytesUnpackedsofar += bytesPerPixel;
                        bytes_processed_src += bytesPerPixel;
                    }
                }
            } while (bytes_processed_src < src.length);
        } catch (Exception e) {
            // Unlike v10, an exception here still returns the partly filled buffer.
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Byte-wise form with no plus one: high bit set copies the next count bytes, and high bit
     * clear repeats the following byte count times, so 0x83 A B C gives A B C and 0x04 7 gives 7 7
     * 7 7. Both branches stop writing at rawSize.
     */
    public static byte[] UncompressRLEv20(byte[] src, int rawSize){
        byte[] res = new byte[rawSize];
        int bytesUnpackedsofar = 0, bytes_processed_src = 0;
        try {
            do {
                byte ph = src[bytes_processed_src++];
                int IsPkt = ph & 0x80;
                if (IsPkt != 0x00) {
                    int PackLen = ph & 0x7F;
                    for (int i = 0; i < PackLen && bytesUnpackedsofar < rawSize; i++) {
                        res[bytesUnpackedsofar++] = src[bytes_processed_src++];
                    }
                } else {
                    // A run header at the very end of src has no value byte after it, so decoding
                    // ends there.
                    if(bytes_processed_src >= src.length) return res;
                    int PackLen = ph & 0x7F;
                    byte dat = src[bytes_processed_src++];
                    for (int i=0;i<PackLen && bytesUnpackedsofar < rawSize;i++){
                        res[bytesUnpackedsofar++] = dat;
                    }
                }
            } while (bytes_processed_src < src.length);
        }catch (Exception e){
            // As in v11, an exception still leaves the partly filled buffer to be returned.
            e.printStackTrace();
        }
        return res;
    }
}
