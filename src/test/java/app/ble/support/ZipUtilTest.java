package app.ble.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The makers unpack a template, write into it and zip the folder back; the entries must come
 * back at the same relative paths with the same bytes.
 */
public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zippedFolderUnzipsToSameFiles() throws Exception {
        File src = tmp.newFolder("eBook");
        new File(src, "assets").mkdirs();
        byte[] pages = "a.txt,b.txt".getBytes(StandardCharsets.UTF_8);
        byte[] app = {1, 2, 3, 0, (byte) 0xFF};
        Files.write(new File(src, "assets/pages.txt").toPath(), pages);
        Files.write(new File(src, "app.bin").toPath(), app);
        String zipPath = new File(tmp.getRoot(), "ebook.bin").getPath();

        ZipUtil.zip(src.getPath(), zipPath);
        File out = tmp.newFolder("out");

        assertTrue(ZipUtil.unzip(zipPath, out.getPath()));
        assertArrayEquals(pages, Files.readAllBytes(new File(out, "assets/pages.txt").toPath()));
        assertArrayEquals(app, Files.readAllBytes(new File(out, "app.bin").toPath()));
    }
}
