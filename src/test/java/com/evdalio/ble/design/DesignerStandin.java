/*
 * Writes into a folder the files a ConfigServer serves to the designer screens: engine archives,
 * one face's base, preview and package archives, and two JSON configs. Every zip is built in
 * memory and then written to disk. The configs embed server.url(), so the server is created before
 * they are written, and the engine8 archive nests a zip inside its zip.
 */
package com.evdalio.ble.design;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ConfigServer;

/**
 * The config and engine server for the designers, filled with the plainest working files: each
 * engine an index.html and what the Java side reads, one Band 7 face ("wf1") with its preview and
 * package template. Launcher starts it with -Dstandin=com.evdalio.ble.design.DesignerStandin.
 */
public class DesignerStandin {

    /**
     * Launcher entry: serves a fresh temp folder and returns only the URL, leaving the server
     * running.
     */
    public static String start() throws IOException {
        return start(Files.createTempDirectory("designer").toFile()).url();
    }

    public static ConfigServer start(File dir) throws IOException {
        ConfigServer server = new ConfigServer(dir);
        String url = server.url();
        // One 8 x 8 PNG is reused for every image entry.
        byte[] png = png(8, 8, 0xFF2040C0);
        write(dir, "engine7.zip", zip("index.html", "<html><canvas id=\"canvas\"></canvas></html>".getBytes(StandardCharsets.UTF_8)));
        write(dir, "wf1.zip", zip("assets/bg.png", png));
        write(dir, "wf1_view.zip", zip("wf1.png", png));
        write(dir, "wf1_pg.zip", zip(
                "watchface/192x490_s_l66/index.js", "var color = 'COLOR1';".getBytes(StandardCharsets.UTF_8),
                "app.json", "{\"app\":{\"appId\":1},\"i18n\":{\"en-US\":{\"appName\":\"wf1\"}}}".getBytes(StandardCharsets.UTF_8)));
        write(dir, "engine8.zip", zip(
                "mi8wf/index.html", "<html><canvas id=\"canvas\"></canvas></html>".getBytes(StandardCharsets.UTF_8),
                "mi8wf/mi8wf.zip", zip("pg1/images/bg.png", png)));
        // The face config gives, for the engine and for wf1's base, preview and package archives,
        // a url on this server and a file name.
        write(dir, "config/json/wf_make_mi7", ("{\"engine\":{\"url\":\"" + url + "engine7.zip\",\"name\":\"engine7.zip\"},"
                + "\"wfs\":{\"wf1\":{\"url\":\"" + url + "wf1.zip\",\"name\":\"wf1.zip\",\"viewurl\":\"" + url
                + "wf1_view.zip\",\"viewname\":\"wf1_view.zip\",\"pgurl\":\"" + url + "wf1_pg.zip\",\"pgname\":\"wf1_pg.zip\"}}}")
                .getBytes(StandardCharsets.UTF_8));
        write(dir, "config/json/wf_make_mi8", ("{\"engine\":{\"url\":\"" + url + "engine8.zip\",\"name\":\"engine8.zip\","
                + "\"useWangPan\":\"0\"},\"wfs\":{}}").getBytes(StandardCharsets.UTF_8));
        return server;
    }

    /**
     * Fills every pixel with one ARGB colour; PNG is lossless, so the quality value 100 has no
     * effect.
     */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Entries given as name, bytes, name, bytes, ...
     */
    private static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed before toByteArray so the zip's central directory is already
        // written.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Steps by two; an odd number of arguments indexes past the end and throws.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static void write(File dir, String name, byte[] bytes) throws IOException {
        File file = new File(dir, name);
        // Creates parent folders such as config/json first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
