/*
 * Static helpers shared by the writer classes: a process-wide device type with equality checks,
 * string and list emptiness tests, hex and byte conversions, file reading, recursive directory
 * clearing and an MD5 hex digest. DEVICE_TYPE is shared static state, so every caller that
 * branches on the device sees whatever value was last assigned to it. The hex helpers match each
 * other: bytesToHex emits two uppercase digits per byte and hexToByteArray reads such pairs back.
 */
package com.evdalio.mi8wf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.List;

public class BaseUtil {

    public static boolean IMG_DEBUG = false;

    public static final String DEVICE_TYPE_MI8 = "mi8";
    public static final String DEVICE_TYPE_MI8PRO = "mi8pro";
    public static final String DEVICE_TYPE_WATCH5 = "P62";
    public static final String DEVICE_TYPE_WATCH4 = "O62";
    public static final String DEVICE_TYPE_WATCH3 = "ws3";
    public static final String DEVICE_TYPE_N67 = "N67";
    public static final String DEVICE_TYPE_P67 = "P67";
    public static final String DEVICE_TYPE_N66 = "N66";
    public static final String DEVICE_TYPE_O66 = "o66";
    public static final String DEVICE_TYPE_Q66 = "q66";
    public static final String DEVICE_TYPE_MI7PRO = "mi7pro";
    public static final String DEVICE_TYPE_RW4 = "rw4";
    public static final String DEVICE_TYPE_RW5 = "o65";
    public static final String DEVICE_TYPE_RW6 = "p65";
    public static final String DEVICE_TYPE_WATCH4_SPORT = "ws4s";
    /**
     * Starts as the mi8 value and can be reassigned, and the isMi8, isMi8Pro and isWatch3 checks
     * compare against its current value with case-sensitive equals, so it must not be null.
     */
    public static String DEVICE_TYPE = DEVICE_TYPE_MI8;
    public static String DEVICE_TYPE_DETAIL = "";

    public static boolean isMi8() {
        return DEVICE_TYPE.equals(DEVICE_TYPE_MI8);
    }

    public static boolean isMi8Pro() {
        return DEVICE_TYPE.equals(DEVICE_TYPE_MI8PRO);
    }

    public static boolean isWatch3() {
        return DEVICE_TYPE.equals(DEVICE_TYPE_WATCH3);
    }

    /**
     * 判断字符串不为空且不为null且长度大于0
     *
     * @param s 字符串
     * @return 不为null且长度大于0为true, 否则为false
     */
    public static boolean notEmpty(String s) {
        return (null != s) && (!"".equals(s));
    }

    /**
     * 判断字符串为空或者为null
     *
     * @param s 字符串
     * @return 为null或者为空字符串为true, 否则为false
     */
    public static boolean isEmpty(String s) {
        return (null == s) || ("".equals(s));
    }

    /**
     * digitCount is a width in hex digits. Shorter results are left-padded with zeros, e.g. (255,
     * 4) gives "00FF". Longer results come back unshortened, e.g. (-1, 2) gives "FFFFFFFF".
     */
    public static String intToHex(int val, int digitCount) {
        String hex = Integer.toHexString(val).toUpperCase();
        if (hex.length() < digitCount) {
            // Zeros are prepended and the last digitCount characters are kept, so digitCount must
            // not exceed the padding length plus the hex length, or substring gets a negative
            // start index.
            String hexStr1 = "000000000000000000000000000000000000000000000000000000000";
            hexStr1 += hex;
            hex = hexStr1.substring(hexStr1.length() - digitCount, hexStr1.length());
        }
        return hex;
    }

    public static byte toUnsignByte(byte n) {
        return (byte) (n & 0xff);
    }

    /**
     * Keeps only the low 8 bits, e.g. -1 gives 255 and 300 gives 44; the 16- and 24-bit versions
     * below work the same way, e.g. -1 gives 65535 and 16777215.
     */
    public static int toUnsignInt8(int n) {
        return n & 0xff;
    }

    public static int toUnsignInt16(int n) {
        return n & 0xffff;
    }

    public static int toUnsignInt24(int n) {
        return n & 0xffffff;
    }

    public static int toUnsignInt32(int n) {
        return n & 0xffffffff;
    }

    public static boolean notEmpty(List list) {
        return list != null && list.size() > 0;
    }

    public static String join(String separator, List<String> strList) {
        // A null or empty list gives an empty string, and the separator goes only between items,
        // e.g. "," with [a, b, c] gives "a,b,c".
        String res = "";
        if (notEmpty(strList)) {
            for (int i = 0; i < strList.size(); i++) {
                res += strList.get(i);
                if (i != strList.size() - 1) {
                    res += separator;
                }

            }
        }
        return res;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexStr = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255 so each byte gives at most two
            // digits, e.g. -1 gives "FF" rather than "FFFFFFFF", and 10 gives "A" padded to "0A".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            hex = hex.toUpperCase();
            if (hex.length() < 2) {
                hexStr.append(0);
            }
            hexStr.append(hex);
        }
        return hexStr.toString();
    }

    public static byte hexToByte(String inHex) {
        // The pair is parsed as an int and the cast keeps its low 8 bits, so "FF" gives the byte
        // -1.
        return (byte) Integer.parseInt(inHex, 16);
    }

    public static byte[] hexToByteArray(String inHex) {
        int hexlen = inHex.length();
        byte[] result;
        // An odd-length string gets a leading "0" so it splits into whole pairs, e.g. "ABC"
        // becomes "0ABC" and yields the two bytes 0x0A and 0xBC.
        if (hexlen % 2 == 1) {
            hexlen++;
            result = new byte[(hexlen / 2)];
            inHex = "0" + inHex;
        } else {
            result = new byte[(hexlen / 2)];
        }
        int j = 0;
        for (int i = 0; i < hexlen; i += 2) {
            result[j] = hexToByte(inHex.substring(i, i + 2));
            j++;
        }
        return result;
    }

    public static byte[] fileToBytes(String path) {
        // Returns null when the file is missing or reading fails, because errors are only printed.
        byte[] content = null;
        FileInputStream fis = null;
        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            content = new byte[fis.available()];
            fis.read(content);
        } catch (FileNotFoundException e) {
            System.err.print("file not find!");
        } catch (IOException e) {
            e.printStackTrace();
            System.err.print("Field To Read File " + path);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public static String fileToString(String path) throws UnsupportedEncodingException {
        byte[] bytes = fileToBytes(path);
        // When the read fails, fileToBytes returns null and this constructor then throws.
        return new String(bytes, "UTF-8");
    }

    /**
     * Empties a directory without removing it: files are deleted, and subdirectories are emptied
     * recursively and then removed through delFolder. Returns false for a missing path or a plain
     * file, and true only if at least one subdirectory was met.
     */
    public static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 删除文件夹及其内容
     *
     * @param path 文件夹目录
     */
    public static void delFolder(String path) {
        try {
            // The contents are removed first because File.delete does not remove a non-empty
            // directory.
            delAllFile(path);
            File myFilePath = new File(path);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the 16-byte MD5 digest as 32 uppercase hex digits through bytesToHex, or null if
     * hashing throws.
     */
    public static String getMD5(byte[] content) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(content);
            byte[] d = md5.digest();
            return bytesToHex(d);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String leftZero4(int i) {
        // Adding 10000 and dropping the first character pads to four digits, e.g. 7 gives "10007"
        // and then "0007"; this holds for 0 through 9999.
        return String.valueOf(i + 10000).substring(1);
    }

}
