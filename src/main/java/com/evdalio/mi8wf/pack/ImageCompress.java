/*
 * Run-length encodes raw pixel buffers. EncodeV10 and EncodeV11 pick an encoder by pixel byte
 * width. The V10 encoders write each run as a count byte followed by one pixel, while EncodeV11_4
 * stores count minus one with bit 0x80 marking a repeat. EncodeV20_1 works on single bytes, mixing
 * repeat blocks with literal blocks flagged by 0x80, and judgeSame supplies its three-equal-bytes
 * look-ahead.
 */
package com.evdalio.mi8wf.pack;

import java.util.ArrayList;
import java.util.List;

public class ImageCompress {
    /**
     * Format 3 means three bytes per pixel and 4 means four; any other value falls back to the
     * two-byte encoder.
     */
    public static byte[] EncodeV10(byte[] inpbuf, int pixformat) {
        switch (pixformat) {
            case 3:
                return EncodeV10_3(inpbuf);
            case 4:
                return EncodeV10_4(inpbuf);
            default:
                return EncodeV10_2(inpbuf);
        }
    }

    /**
     * RGB565编码
     *
     * @param inpbuf 输入数据
     * @return 编码后数据
     */
    private static byte[] EncodeV10_2(byte[] inpbuf) {
        List<Byte> res = new ArrayList<>();
        int i, count;

        // The inner loop leaves i on the last pixel of the run, so the outer step of 2 lands on
        // the next distinct pixel, and count stops at 127. Example: bytes A B A B C D give 02 A B
        // 01 C D.
        for (i = 0; i < inpbuf.length; i += 2) {
            /* Don't try to compress 1 pixel */
            for (count = 1; count < 127; ) {
                if (i + 3 >= inpbuf.length ||
                        inpbuf[i] != inpbuf[i + 2] || inpbuf[i + 1] != inpbuf[i + 3]) {
                    break;
                }
                count++;
                i += 2;
            }
            res.add((byte) (count & 0xFF));
            res.add(inpbuf[i]);
            /* If count is 1 this will correctly instruct to repeat the second pixel but won't read beyond */
            if (i + 1 < inpbuf.length) {
                res.add(inpbuf[i + 1]);
            } else {
                // An odd-length input ends on a single byte, so the missing second byte of that
                // pixel is written as zero.
                res.add((byte) 0x00);
            }
        }
        byte[] outbuf = new byte[res.size()];
        for (i = 0; i < res.size(); i++) {
            outbuf[i] = res.get(i);
        }
        return outbuf;
    }

    /**
     * RGB888 编码RGB888的编码是一个像素有三个byte分别是R G B
     */
    private static byte[] EncodeV10_3(byte[] inpbuf) {
        List<Byte> res = new ArrayList<>();
        int i, count;
        // Same scheme with three-byte pixels: each run costs four output bytes, and a trailing
        // partial pixel is padded with zeros.
        for (i = 0; i < inpbuf.length; i += 3) {
            /* Don't try to compress 1 pixel */
            for (count = 1; count < 127; ) {
                if (i + 5 >= inpbuf.length ||
                        inpbuf[i] != inpbuf[i + 3] || inpbuf[i + 1] != inpbuf[i + 4] || inpbuf[i + 2] != inpbuf[i + 5]) {
                    break;
                }
                count++;
                i += 3;
            }
            res.add((byte) (count & 0xFF));
            res.add(inpbuf[i]);


            /* If count is 1 this will correctly instruct to repeat the second pixel but won't read beyond */
            if (i + 1 < inpbuf.length) {
                res.add(inpbuf[i + 1]);
            } else {
                res.add((byte) 0x00);
            }

            if (i + 2 < inpbuf.length) {
                res.add(inpbuf[i + 2]);
            } else {
                res.add((byte) 0x00);
            }
        }
        byte[] outbuf = new byte[res.size()];
        for (i = 0; i < res.size(); i++) {
            outbuf[i] = res.get(i);
        }
        return outbuf;
    }

    /**
     * ARGB888 编码
     *
     * @param inpbuf 输入
     * @return 编码后数据
     */
    private static byte[] EncodeV10_4(byte[] inpbuf) {
        List<Byte> res = new ArrayList<>();
        int count;
        int i;

        // The first pixel's bytes are held in val and color1 to color3 while the run grows. Each
        // run emits a count byte plus the four bytes of its last pixel, five bytes per run.
        for (i = 0; i < inpbuf.length; i += 4) {
            int val = inpbuf[i];
            int color1 = inpbuf[i + 1];
            int color2 = inpbuf[i + 2];
            int color3 = inpbuf[i + 3];
            /* Don't try to compress 1 pixel */
            for (count = 1; count < 127; ) {
                if (i + 4 >= inpbuf.length ||
                        val != inpbuf[i + 4] || color1 != inpbuf[i + 5]
                        || color2 != inpbuf[i + 6] || color3 != inpbuf[i + 7]) {
                    break;
                }
                count++;
                if (count < 0) {
                    System.out.println("压缩错误");
                }

                i += 4;
            }
            res.add((byte) (count & 0xFF));
            res.add(inpbuf[i]);
            res.add(inpbuf[i + 1]);
            res.add(inpbuf[i + 2]);
            res.add(inpbuf[i + 3]);
        }
        byte[] outbuf = new byte[res.size()];
        for (i = 0; i < res.size(); i++) {
            outbuf[i] = res.get(i);
        }

        return outbuf;
    }

    public static byte[] EncodeV11(byte[] inpbuf, int pixformat) {
        if (pixformat == 4) {
            return EncodeV11_4(inpbuf);
        } else {
            return EncodeV10_2(inpbuf);
        }
    }

    private static byte[] EncodeV11_4(byte[] inpbuf) {
        List<Byte> res = new ArrayList<>();
        int count;
        int i;

        for (i = 0; i < inpbuf.length; i += 4) {
            int val = inpbuf[i];
            int color1 = inpbuf[i + 1];
            int color2 = inpbuf[i + 2];
            int color3 = inpbuf[i + 3];
            /* Don't try to compress 1 pixel */
            for (count = 1; count <= 127; ) {
                if (i + 4 >= inpbuf.length ||
                        val != inpbuf[i + 4] || color1 != inpbuf[i + 5]
                        || color2 != inpbuf[i + 6] || color3 != inpbuf[i + 7]) {
                    break;
                }
                count++;
                i += 4;
            }

            // A lone pixel gets header 0x00, and a run sets 0x80 over count minus one. Example:
            // three equal pixels give 0x82; the longest run of 128 gives 0xFF.
            byte hRunCount = (byte) ((count - 1) & 0xFF);
            if (hRunCount > 0) {
                hRunCount = (byte) (hRunCount | 0x80);
            }

            res.add((byte) (hRunCount & 0xFF));
            res.add(inpbuf[i]);
            res.add(inpbuf[i + 1]);
            res.add(inpbuf[i + 2]);
            res.add(inpbuf[i + 3]);
        }
        byte[] outbuf = new byte[res.size()];
        for (i = 0; i < res.size(); i++) {
            outbuf[i] = res.get(i);
        }

        return outbuf;
    }

    /**
     * A run of three or more equal bytes becomes its length (up to 127, high bit clear) plus the
     * byte. Anything else becomes a literal block: header 0x80 | length, then the raw bytes.
     */
    public static byte[] EncodeV20_1(byte[] inpbuf) {
        List<Integer> res = new ArrayList<>();
        int i = 0;
        while (i < inpbuf.length) {
            int val = inpbuf[i];
            // A lone final byte becomes a one-byte repeat block, so the look-ahead below never
            // reads past the end.
            if (i == inpbuf.length - 1) {
                res.add(0x01);
                res.add(val & 0xff);
                break;
            }
            // A repeat starts only when judgeSame finds three equal bytes at i, so pairs stay
            // literal. Example: 05 05 05 07 08 becomes 03 05, then 82 07 08.
            if (val == inpbuf[i + 1] && judgeSame(inpbuf, i, 3)) {
                int j = 1;
                for (j = 1; j < 127; j++) {
                    if (i + j >= inpbuf.length) {
                        break;
                    }
                    if (inpbuf[i + j] != val) {
                        break;
                    }
                }
                res.add(j & 0x7f);
                res.add(val & 0xff);
                i += j;
            } else {
                int j;
                // The literal block grows until a three-byte run begins at i + j, the input ends,
                // or 127 bytes are taken. Since j is at least 1, i always advances.
                for (j = 1; j < 127; j++) {
                    if (i + j >= inpbuf.length) {
                        break;
                    }
                    if (judgeSame(inpbuf, i + j, 3)) {
                        break;
                    }
                }
                if (j == 0) {
                    System.out.print("");
                }
                res.add((j & 0x7f) | 0x80);
                for (int k = 0; k < j; k++) {
                    res.add(inpbuf[i + k] & 0xff);
                }
                i += j;
            }
        }
        byte[] outbuf = new byte[res.size()];
        int k = 0;
        for (i = 0; i < res.size(); i++) {
            // writeInt8 keeps the low eight bits of each Integer, turning the list into the final
            // byte array.
            ByteUtil.writeInt8(outbuf, k++, res.get(i));
        }
        return outbuf;
    }

    /**
     * True when num bytes from start all exist and are equal; a byte past the end counts as a
     * mismatch. When num is 1 or less, it returns true without reading.
     */
    public static boolean judgeSame(byte[] buf, int start, int num) {
        boolean same = true;
        for (int j = 0; j < num - 1; j++) {
            if (start + j + 1 >= buf.length) {
                same = false;
                break;
            }
            if (buf[start + j] != buf[start + j + 1]) {
                same = false;
                break;
            }
        }
        return same;
    }
}
