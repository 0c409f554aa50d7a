package app.ble.support;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's contents (entry names relative to the folder, '/'-separated, files only) and
 * unzips archives into a folder, creating the sub-folders the entries need. An entry whose name
 * leads outside the folder fails the unzip.
 */
public class ZipUtil {

    /**
     * Returns false instead of throwing when data is null or reading or writing fails. Bytes
     * that are not a zip at all hold no entries, so nothing is written and it returns true.
     */
    public static boolean unzip(byte[] data, String dir) {
        try {
            extract(new ByteArrayInputStream(data), dir, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean unzip(String zipPath, String dir) {
        return unzip(BytesFileWriter.readBytes(zipPath), dir);
    }

    /**
     * Extracts only the folder named entry (entries under "entry/") into dir, keeping their full
     * names, so it lands as dir/entry.
     */
    public static void unzipEntry(String zipPath, String dir, String entry) throws IOException {
        try (InputStream in = new FileInputStream(zipPath)) {
            extract(in, dir, entry + "/");
        }
    }

    public static void zip(String folder, String zipPath) throws IOException {
        zipDir(folder, new FileOutputStream(zipPath));
    }

    /**
     * Writes the zip to out and closes it.
     */
    public static void zipDir(String folder, OutputStream out) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            addFiles(zos, new File(folder), "");
        }
    }

    private static void addFiles(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("not a folder: " + dir);
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                addFiles(zos, child, name + "/");
            } else {
                zos.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(child)) {
                    copy(in, zos);
                }
                zos.closeEntry();
            }
        }
    }

    private static void extract(InputStream in, String dir, String prefix) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (prefix != null && !entry.getName().startsWith(prefix)) {
                    continue;
                }
                File target = new File(dir, entry.getName());
                if (!(target.getCanonicalPath() + File.separator).startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside " + dir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zin, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
