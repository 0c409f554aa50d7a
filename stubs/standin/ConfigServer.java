package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the designers' config and engine server, the "baseUrl" that the JS side hands to
 * DesignActivity and DesignActivityMi8: it serves the files of a folder on 127.0.0.1, the config
 * JSON at config/json/wf_make_mi7 and config/json/wf_make_mi8 and the zips that it names.
 * Anything else, or a path that leaves the folder, is a 404.
 */
public class ConfigServer extends NanoHTTPD {

    private final File root;

    /**
     * Starts serving root on a free port.
     */
    public ConfigServer(File root) throws IOException {
        super("127.0.0.1", 0);
        this.root = root.getCanonicalFile();
        start(SOCKET_READ_TIMEOUT, true);
    }

    /**
     * The base URL, ending with "/", that the config paths and zip names are appended to.
     */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            File file = new File(root, session.getUri()).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String mime = file.getName().endsWith(".zip") ? "application/zip" : "application/json";
            return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
