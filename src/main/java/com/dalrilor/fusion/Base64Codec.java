package com.dalrilor.fusion;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Codec implements ByteCodec {
    /**
     * The holder builds the single instance when it is first loaded.
     */
    public abstract static class InstanceHolder {
        public static Base64Codec instance = new Base64Codec();

        public static Base64Codec getInstance() {
            return instance;
        }
    }

    public Base64Codec() {
        // Rejects every construction after the first; during the holder's own initialisation
        // instance is still null, so that call passes.
        if (Base64Codec.InstanceHolder.getInstance() != null) {
            throw new RuntimeException("Singleton ...");
        }
    }

    public static Base64Codec getInstance() {     // 获取该单例对象
        return Base64Codec.InstanceHolder.getInstance();
    }
    
    /**
     * NO_WRAP output has no line breaks; an encoding error is logged and yields null.
     */
    @Override
    public byte[] encode(byte[] src) {
        byte[] bytes = null;
        try {
            bytes = Base64.encode(src, Base64.NO_WRAP);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return bytes;
    }

    @Override
    public byte[] decode(byte[] codeBytes) {
        try {
            return Base64.decode(codeBytes, Base64.NO_WRAP);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        return null;
    }

    public static byte[] decodeToBytes(String pSource) {
        try {
            return Base64.decode(pSource, Base64.NO_WRAP);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * Null, empty or malformed input yields "" rather than null; bytes become text with the
     * platform default charset.
     */
    public static String decodeToString(String pSource) {
        String result = "";
        if (!TextUtils.isEmpty(pSource)) {
            try {
                byte[] bt = Base64.decode(pSource, Base64.NO_WRAP);
                result = new String(bt);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return result;
    }

    /**
     * Uses the platform default charset; for example "abc" becomes "YWJj". Null or empty input
     * yields "".
     */
    public static String encodeString(String pSource) {
        String result = "";
        if (!TextUtils.isEmpty(pSource)) {
            try {
                result = Base64.encodeToString(pSource.getBytes(), Base64.NO_WRAP);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return result;
    }

    /**
     * Null input or a decode error yields "".
     */
    public static String decodeBytesToString(byte[] pSource) {
        String result = "";
        if (pSource != null) {
            try {
                byte[] bt = Base64.decode(pSource, Base64.NO_WRAP);
                result = new String(bt);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return result;
    }

    /**
     * Null input yields "" rather than null.
     */
    public static String encodeBytesToString(byte[] pSource) {
        String result = "";
        if (pSource != null) {
            try {
                result = Base64.encodeToString(pSource, Base64.NO_WRAP);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return result;
    }
}
