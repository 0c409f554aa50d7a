package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the community server that the preview and resource screens download from, serving
 * one folder on 127.0.0.1:
 * - any file under the folder by its path: a project's review zip, resource file and font zip at
 *   the URLs that a ProjectInfo names (PreviewActivity checks their MD5 itself);
 * - the resource look-up that resource.download.ResourceApi calls, from resource/&lt;id&gt;/:
 *   info.json (title, detail), an optional image.png, and one file per version in versions/.
 *   GET resource/info?id=, resource/versions?id= answer {"code":0,"data":...} or a code and msg;
 *   GET resource/download?id=&lt;id&gt;/&lt;version file&gt; sends the version's bytes.
 */
public class PreviewServer extends NanoHTTPD {
    public final File root;

    public PreviewServer(File root) {
        super("127.0.0.1", 0);
        this.root = root;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String id = session.getParms().get("id");
        try {
            if ("/resource/info".equals(uri)) {
                return info(id);
            } else if ("/resource/versions".equals(uri)) {
                return versions(id);
            } else if ("/resource/download".equals(uri)) {
                int slash = id.lastIndexOf('/');
                return file(new File(root, "resource/" + id.substring(0, slash) + "/versions/" + id.substring(slash + 1)));
            }
            return file(new File(root, uri));
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    public Response info(String id) throws IOException {
        File dir = new File(root, "resource/" + id);
        File info = new File(dir, "info.json");
        if (!info.isFile()) {
            return answer(404, "资源不存在", null);
        }
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
        if (new File(dir, "image.png").isFile()) {
            data.put("imageUrl", url() + "resource/" + id + "/image.png");
        }
        return answer(0, "", data);
    }

    public Response versions(String id) {
        File[] files = new File(root, "resource/" + id + "/versions").listFiles();
        if (files == null) {
            return answer(404, "资源不存在", null);
        }
        Arrays.sort(files);
        JSONArray data = new JSONArray();
        for (File f : files) {
            JSONObject version = new JSONObject();
            version.put("title", f.getName());
            version.put("detail", f.length() + " B");
            version.put("resourceId", id + "/" + f.getName());
            data.add(version);
        }
        return answer(0, "", data);
    }

    public Response answer(int code, String msg, Object data) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toJSONString());
    }

    public Response file(File f) throws IOException {
        if (!f.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
    }
}
