/*
 * Checks text round trips through TextFileUtil: a GBK book read and rewritten as a UTF-16 dic, a
 * UTF-8 script edited in place, and a UTF-8 file written without being queued for deletion at JVM
 * exit.
 */
package app.ble.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

/**
 * The Band 8 Pro e-book maker reads the book and the UTF-8 template script with readText, writes
 * the script back with writeText and the book as the "Unicode" dic.
 */
public class TextFileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gbkBookBecomesUtf16DicWithByteOrderMark() throws Exception {
        String book = "第一章 晨读\n今天天气晴朗，我们在公园里散步，看见两只小鸟。";
        File txt = tmp.newFile("book.txt");
        // No byte-order mark is written, so readText must detect GBK by itself for the dic to
        // match.
        Files.write(txt.toPath(), book.getBytes(Charset.forName("GBK")));
        String dic = new File(tmp.getRoot(), "dic").getPath();

        TextFileUtil.writeTextWithCharset(dic, TextFileUtil.readText(txt.getPath()), "Unicode");

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Java's "Unicode" charset encodes big-endian with a leading FE FF mark, so the expected
        // bytes are that mark followed by the UTF-16BE text.
        expected.write(new byte[]{(byte) 0xFE, (byte) 0xFF});
        expected.write(book.getBytes(StandardCharsets.UTF_16BE));
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(dic).toPath()));
    }

    @Test
    public void utf8ScriptKeepsItsChineseLiteral() throws Exception {
        File lua = tmp.newFile("main1.lua");
        Files.write(lua.toPath(),
                "local txtFileName = '小米创业思考.txt'\nreturn txtFileName".getBytes(StandardCharsets.UTF_8));

        String news = TextFileUtil.readText(lua.getPath())
                .replace("local txtFileName = '小米创业思考.txt'", "local txtFileName = '随笔.txt'");
        TextFileUtil.writeText(lua.getPath(), news);

        // writeText ends each line but the last with the platform separator, so the newline read
        // in comes out as System.lineSeparator() and nothing trails the last line.
        assertEquals("local txtFileName = '随笔.txt'" + System.lineSeparator() + "return txtFileName",
                new String(Files.readAllBytes(lua.toPath()), StandardCharsets.UTF_8));
    }

    /** The designer's index.js outlives the run: it is not left to the JVM to delete at exit. */
    @Test
    public void utf8FileStaysAfterExit() throws Exception {
        File js = new File(tmp.getRoot(), "index.js");
        TextFileUtil.writeUtf8File(js.getPath(), "console.log('晨读')");

        // File.deleteOnExit records paths in this set, read through reflection; get is passed null
        // because the field is static.
        Field files = Class.forName("java.io.DeleteOnExitHook").getDeclaredField("files");
        files.setAccessible(true);
        assertFalse(((Collection<?>) files.get(null)).contains(js.getPath()));
    }
}
