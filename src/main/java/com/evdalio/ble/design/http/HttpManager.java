/*
 * Keeps one file server running on port PORT_DEFAULT. start builds and starts the server only
 * while no instance exists. stop halts it and clears the instance, so a later start can serve a
 * different base path.
 */
package com.evdalio.ble.design.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpManager {
    static HttpManager instance;
    Map<String, String> dataMap = new HashMap<>();
    HttpServer httpServer;
    public static int PORT_DEFAULT = 13302;

    public static HttpManager getInstance() {
        return instance;
    }

    private HttpManager(String basePath) {
        httpServer = new HttpServer(PORT_DEFAULT, basePath);
        try {
            httpServer.start();
        } catch (IOException e) {
            // A failed start is only printed. instance is still assigned, so further start calls
            // do nothing until stop is called.
            e.printStackTrace();
        }
    }

    public static void start(String basePath) {
        if(instance == null) {
            instance = new HttpManager(basePath);
        }
    }

    public static void stop() {
        if(instance != null) {
            instance.httpServer.stop();
            instance = null;
        }
    }
}
