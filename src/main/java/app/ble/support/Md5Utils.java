package app.ble.support;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 digests as 32 lower-case hex digits: MacApi sends them as request tokens and
 * PreviewActivity compares them with the MD5s in the project JSON.
 */
public class Md5Utils {

    /**
     * Digest of the UTF-8 bytes of text.
     */
    public static String md5String(String text) {
        return hex(newDigest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Digest of the file's contents, or null if it cannot be read, which never equals an
     * expected MD5.
     */
    public static String md5OfFile(String path) {
        MessageDigest md = newDigest();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return hex(md.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        return ByteHexDump.toHex(digest).toLowerCase(Locale.ROOT);
    }
}
