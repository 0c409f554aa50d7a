/*
 * Serves files from basePath over HTTP. serve logs each request URI and passes the session to
 * fileResp. fileResp maps the URI onto basePath, checks that the result stays inside it, and
 * returns either the whole file in one fixed-length response or a 404.
 */
package com.evdalio.ble.design.http;

import fi.iki.elonen.NanoHTTPD;

import app.ble.support.BytesFileWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class HttpServer extends NanoHTTPD {

    private String basePath;

    public HttpServer(int port, String basePath) {
        super(port);
        this.basePath = basePath;
    }

    // Only serve files that resolve to a location below basePath
    private boolean isInsideBase(File file) {
        try {
            // Both paths are made canonical so that ".." segments and symbolic links are resolved
            // before the prefix test. With base /data/www, a request for /../x resolves to /data/x
            // and is refused.
            String base = new File(String.valueOf(basePath)).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private Response fileResp(IHTTPSession session) {
        String path = session.getUri();
        File file = new File(basePath + path);
        if (file.exists() && isInsideBase(file)) {
            byte[] bytes = BytesFileWriter.readBytes(basePath + path);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            String mime;
            // The content type comes only from the suffix of the request path, and any suffix not
            // listed here is sent as octet-stream.
            if (path.endsWith(".html")) {
                mime = "text/html;charset=utf-8";
            } else if (path.endsWith(".js")) {
                mime = "application/javascript";
            } else if (path.endsWith(".json")) {
                mime = "application/json";
            } else if (path.endsWith(".txt")) {
                mime = "text/html";
            } else {
                mime = "application/octet-stream";
            }
            return newFixedLengthResponse(Response.Status.OK, mime, byteArrayInputStream,  bytes.length);
        } else {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, null, null, 0);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        System.out.println("收到请求：" + path);
        return fileResp(session);
    }
}
