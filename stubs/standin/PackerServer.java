package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the remote quick-app packer that KcbActivityMi8Pro and PicsActivityMi8Pro upload
 * to (their "url" extra). It takes the packed folder as the multipart field "file", reads its
 * config.json, takes its own quick-app project named by "basepath" from the projects folder
 * (stubs/standin/packer), adds the uploaded files, applies each of "replaces" (in the file at
 * "path", "key" becomes "value") and answers the result as an .rpk (a zip). A project it does not
 * hold, or an upload without config.json, is refused with an error status.
 */
public class PackerServer extends NanoHTTPD {
    public final File projects;

    public PackerServer(int port, File projects) {
        super("127.0.0.1", port);
        this.projects = projects;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            if (files.get("file") == null) {
                return refuse(Response.Status.BAD_REQUEST, "no file uploaded");
            }
            Map<String, byte[]> uploaded = unzip(Files.readAllBytes(new File(files.get("file")).toPath()));
            byte[] configBytes = uploaded.remove("config.json");
            if (configBytes == null) {
                return refuse(Response.Status.BAD_REQUEST, "config.json missing");
            }
            JSONObject config = JSON.parseObject(decode(configBytes));
            String basepath = config.getString("basepath");
            if (basepath == null || basepath.contains("..") || !new File(projects, basepath).isDirectory()) {
                return refuse(Response.Status.NOT_FOUND, "no project " + basepath);
            }
            Map<String, byte[]> rpk = new TreeMap<>();
            read(new File(projects, basepath), "", rpk);
            rpk.putAll(uploaded);
            for (Object o : config.getJSONArray("replaces")) {
                JSONObject replace = (JSONObject) o;
                String path = replace.getString("path");
                if (!rpk.containsKey(path)) {
                    return refuse(Response.Status.BAD_REQUEST, "no file " + path);
                }
                String text = new String(rpk.get(path), StandardCharsets.UTF_8)
                        .replace(replace.getString("key"), replace.getString("value"));
                rpk.put(path, text.getBytes(StandardCharsets.UTF_8));
            }
            byte[] zip = zip(rpk);
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(zip), zip.length);
        } catch (Exception e) {
            return refuse(Response.Status.INTERNAL_ERROR, e.toString());
        }
    }

    private static Response refuse(Response.Status status, String message) {
        return newFixedLengthResponse(status, MIME_PLAINTEXT, message);
    }

    /**
     * The app writes config.json as UTF-16 after a byte-order mark; text without one is UTF-8.
     */
    private static String decode(byte[] b) {
        if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void read(File dir, String prefix, Map<String, byte[]> out) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                read(f, prefix + f.getName() + "/", out);
            } else {
                out.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static Map<String, byte[]> unzip(byte[] data) throws IOException {
        Map<String, byte[]> out = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (!e.isDirectory()) {
                    out.put(e.getName(), in.readAllBytes());
                }
            }
        }
        return out;
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                out.putNextEntry(new ZipEntry(f.getKey()));
                out.write(f.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
