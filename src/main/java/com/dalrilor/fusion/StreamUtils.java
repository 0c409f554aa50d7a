/*
 * Reads InputStreams into byte arrays or strings, using UTF-8 unless told otherwise, and copies
 * streams through 8 KB buffers. The read and copy methods never close the input stream, so callers
 * close it, for example with closeQuietly.
 */
package com.dalrilor.fusion;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * InputStream/OutputStream 读取与复制工具：
 */
public abstract class StreamUtils {

    public static String readToString(InputStream inputStream) throws IOException {
        return readToStringWithCharset(inputStream, "UTF-8");
    }

    /**
     * 使用指定字符集读取输入流到字符串。
     */
    public static String readToStringWithCharset(InputStream inputStream, String charsetName) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException.
        return new String(readAllBytes(inputStream), charsetName);
    }

    /**
     * A null argument is ignored, and any exception from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    /**
     * 将输入流复制到输出流。
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024 * 8];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
            // Output is flushed after each chunk of up to 8 KB, not just once at the end.
            out.flush();
        }
    }

    /**
     * 使用缓冲区读取输入流为字节数组。
     */
    public static byte[] readBytesBuffered(InputStream in) throws IOException {
        // Adds a buffering layer over the caller's stream, which is not closed here.
        BufferedInputStream bis = new BufferedInputStream(in);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 8];
        int count;
        while ((count = bis.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
        }
        return baos.toByteArray();
    }

    /**
     * 读取输入流的所有字节。
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copyStream(in, baos);
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
        // written.
        baos.close();
        return baos.toByteArray();
    }
}
