/*
 * Little-endian integer reads and writes on byte arrays, byte copying and comparison, whole-file
 * reading and writing, and extraction of a UTF-8 name from a packed buffer. Readers build unsigned
 * values from the bytes at index, index + 1 and onward, and writers store the low byte first.
 * getWfName uses readInt16, readInt32 and readBytes to follow an offset when the inline name field
 * starts with four 0xff bytes.
 */
package com.evdalio.mi8wf.pack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ByteUtil {
    public static int readInt8(byte[] data, int index) {
        return (0xff & data[index]);
    }

    public static int readInt16(byte[] data, int index) {
        // Example: bytes 34 12 at index give 0x1234.
        return (0xff & data[index]) + ((0xff & data[index + 1]) << 8);
    }

    public static int readInt24(byte[] data, int index) {
        return (0xff & data[index]) + ((0xff & data[index + 1]) << 8) + ((0xff & data[index + 2]) << 16);
    }

    public static int readInt32(byte[] arr, int index) {
        // The fourth byte lands in the sign bit, so values of 0x80000000 and above come back
        // negative.
        return (0xff & arr[index]) + ((0xff & arr[index + 1]) << 8) + ((0xff & arr[index + 2]) << 16) + ((0xff & arr[index + 3]) << 24);
    }

    public static byte[] readBytes(byte[] data, int index, int count) {
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            result[i] = data[index + i];
        }
        return result;
    }

    public static void writeInt8(byte[] data, int index, int value) {
        data[index] = (byte) (value & 0xff);
    }

    /**
     * Bits above the written width are dropped. Example: value 0x12345 stores 45 23.
     */
    public static void writeInt16(byte[] data, int index, int value) {
        data[index] = (byte) (value & 0xff);
        data[index + 1] = (byte) ((value >> 8) & 0xff);
    }

    public static void writeInt24(byte[] data, int index, int value) {
        data[index] = (byte) (value & 0xff);
        data[index + 1] = (byte) ((value >> 8) & 0xff);
        data[index + 2] = (byte) ((value >> 16) & 0xff);
    }

    public static void writeInt32(byte[] data, int index, int value) {
        data[index] = (byte) (value & 0xff);
        data[index + 1] = (byte) ((value >> 8) & 0xff);
        data[index + 2] = (byte) ((value >> 16) & 0xff);
        data[index + 3] = (byte) ((value >> 24) & 0xff);
    }

    public static void writeBytes(byte[] data, int index, byte[] value) {
        for (int i = 0; i < value.length; i++) {
            data[index + i] = value[i];
        }
    }
    public static void writeByteArray(byte[] data, int index, byte[] value) {
        for (int i = 0; i < value.length; i++) {
            data[index + i] = value[i];
        }
    }

    public static String asciiToString(byte[] arr) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            // Casting a byte to char sign-extends, so bytes 0x80 and above become characters from
            // U+FF80 upward.
            sb.append((char) (arr[i]));
        }
        return sb.toString();
    }

    /**
     * Unlike the other helpers, this is an instance method, and it returns null if the charset is
     * unsupported.
     */
    public byte[] strToBytes(String str) {
        try {
            return str.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] readFile(String res) throws IOException {
        return Files.readAllBytes(new File(res).toPath());
    }

    /**
     * Creates any missing parent directories first. IOExceptions are printed rather than thrown,
     * and the stream is closed in finally even when the write fails.
     */
    public static void writeFile(String res, byte[] fileBuf) {
        File file = null;
        OutputStream os = null;
        try {
            file = new File(res);
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            os.write(fileBuf, 0, fileBuf.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps the low eight bits of each char, so "12" becomes 0x31 0x32.
     */
    public static byte[] strNumToBytes(String num) {
        byte[] res = new byte[num.length()];
        for (int i = 0; i < num.length(); i++) {
            res[i] = (byte) (num.charAt(i));
        }
        return res;
    }

    public static boolean compare(byte[] arr1, byte[] arr2) {
        if (arr1.length != arr2.length) return false;
        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i] != arr2[i]) return false;

        }
        return true;
    }

    public static String getWfName(byte[] data){
        try {
            byte[] nameBuf = null;
            List<Byte> nameList= new ArrayList<>();
            // Collects at most 60 bytes starting at offset 104 and stops at the first zero byte.
            for (int i = 0; i < 60;i++){
                if(data[104+i]==0) break;
                nameList.add(data[104+i]);
            }
            nameBuf = new byte[nameList.size()];
            for (int i = 0; i < nameList.size();i++){
                nameBuf[i] = nameList.get(i);
            }

            // When the first four name bytes are all 0xff, the text is read elsewhere. A 32-bit
            // offset at 116 points to a block whose 16-bit values at +8 and +12 give the text
            // start (counted from block + 20) and its length. A name shorter than four bytes
            // throws here and ends in the empty string.
            if((nameBuf[0]&0xff)==0xff&&(nameBuf[1]&0xff)==0xff&&(nameBuf[2]&0xff)==0xff&&(nameBuf[3]&0xff)==0xff){
                int extPos= readInt32(data,116);
                int pos= readInt16(data,extPos+8)+extPos+20;
                int len= readInt16(data,extPos+12);
                byte[] infoBuf= readBytes(data,pos,len);
                return new String(infoBuf,"UTF-8");
            }else {
                return new String(nameBuf,"UTF-8");
            }

        } catch (Exception e) {
            // Any failure, including offsets outside data, yields the empty string.
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        writeByteArray(c, 0, a);
        writeByteArray(c, a.length, b);
        return c;
    }

    /**
     * Returns buf itself when it already holds size bytes. Otherwise it returns a zero-padded copy
     * of length size, so it never shrinks.
     */
    public static byte[] autoIncress(byte[] buf, int size) {
        if (buf.length < size) {
            byte[] res = new byte[size];
            for (int i = 0; i < buf.length; i++) {
                res[i] = buf[i];
            }
            buf = res;
        }
        return buf;
    }
}
