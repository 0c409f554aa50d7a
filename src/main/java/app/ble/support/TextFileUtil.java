/*
 * Reads text files in a charset detected from their bytes, and writes text in chosen encodings.
 * Detection feeds the file to UniversalDetector, and a missing guess or certain single-byte
 * guesses become GBK. readFileText then decodes the whole file line by line with that charset
 * name. Each writer opens a new stream, so earlier content is replaced.
 */
package app.ble.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.mozilla.universalchardet.UniversalDetector;

public class TextFileUtil {

    public static String detectFileEncoding(String filePath)
            throws IOException {
        byte[] bytes = new byte[4096];
        UniversalDetector detector = new UniversalDetector(null);
        FileInputStream fis = new FileInputStream(filePath);
        int nread;
        // Feeds chunks of up to 4096 bytes until end of file or until the detector has decided.
        while ((nread = fis.read(bytes)) > 0 && !detector.isDone()) {
            detector.handleData(bytes, 0, nread);
        }
        detector.dataEnd();
        String encoding = detector.getDetectedCharset();
        detector.reset();
        fis.close();
        // 附加规则
        if (encoding == null || encoding.equals("IBM855") || encoding.equals("WINDOWS-1252")) {
            // A null result, meaning no guess, is read as GBK, as are the IBM855 and WINDOWS-1252
            // guesses.
            encoding = "gbk";
        }
        return encoding;
    }

    public static String readFileText(String filePath) {
        StringBuilder content = new StringBuilder("");
        try {
            String txtFileEncoding = TextFileUtil.detectFileEncoding(filePath);
            System.out.println("文件的编码格式为：" + txtFileEncoding);
            // 使用文件的编码格式读取文件内容
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, txtFileEncoding);
            BufferedReader br = new BufferedReader(isr);
            // The counter puts a separator before every line but the first, so there is no
            // trailing separator. For example, "a\r\nb\n" gives "a", then the platform separator,
            // then "b".
            int lineNumber = 1;
            // 读一整行
            String line = null;
            while ((line = br.readLine()) != null) {
                if (lineNumber++ != 1) {
                    content.append(System.lineSeparator());
                }
                content.append(line);
            }
            br.close();
        } catch (Exception e) {
            // Errors are printed rather than thrown. The caller gets the text gathered so far,
            // which is empty if detection or opening failed.
            e.printStackTrace();
            System.err.println("读取文件:" + filePath + "失败!");
        }
        return content.toString();
    }

    /**
     * Reads the file with its detected charset, as readFileText does.
     */
    public static String readText(String filePath) {
        return readFileText(filePath);
    }

    public static void writeText(String filePath, String content) throws IOException {
        writeTextWithCharset(filePath, content, "utf-8");
    }

    /**
     * Writes content in the named Java charset; "Unicode" gives UTF-16 big-endian after the
     * byte-order mark FE FF.
     */
    public static void writeTextWithCharset(String filePath, String content, String charSet)
            throws IOException {
        // try-with-resources closes and flushes the writer even when write throws.
        // FileOutputStream truncates an existing file.
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(filePath), charSet)) {
            out.write(content);
        }
    }

    public static void writeUnicodeFile(String filePath, String content, String charSet) throws IOException {
        File file = new File(filePath);
        file.createNewFile();
        // In Java, "UNICODELITTLE" writes UTF-16 little-endian after the byte-order mark FF FE.
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UNICODELITTLE");
        out.write(content);
        out.flush();
        out.close();
    }

    public static void writeUtf8File(String filePath, String content) throws IOException {
        File file = new File(filePath);
        // The file is deleted and then recreated, so it is written from empty. Java's "utf-8"
        // writes no byte-order mark.
        file.delete();
        //创建新文件
        file.createNewFile();
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        out.write(content);
        out.flush();
        out.close();
    }
}
