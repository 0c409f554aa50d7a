/*
 * Reads the app.json entry from a zip-format app package and turns its "app" object into an id or
 * an AppInfo. Each parse reads the whole file into memory and walks the entry names with a
 * ZipInputStream. It then reads the matching entry's text through a ZipFile opened on the same
 * path. The lines of app.json are joined without separators before fastjson parses them.
 */
package app.ble.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdalio.ble.device.AppInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AppPackageParser {
    public static int readAppId(String source) throws IOException {
        byte[] bytes = readFileBytes(source);
        ZipFile zFile = new ZipFile(source); //创建zip文件对象
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes); //创建字节数输入流
        Charset utf8 = Charset.forName("utf-8");
        ZipInputStream zin = new ZipInputStream(bais, utf8);
        ZipEntry ze;
        String jsonString = "";
        boolean getAppJson = false;
        while ((ze = zin.getNextEntry()) != null && !getAppJson) {
            // ZipEntry's string form is its name, so only an entry named exactly app.json at the
            // archive root matches, not one inside a folder.
            if (ze.toString().equals("app.json")) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(zFile.getInputStream(ze)));
                String line;
                while ((line = reader.readLine()) != null) {
                    //一行一行的读取
                    jsonString += line;
                }
                reader.close();
                getAppJson = true;
            }
        }
        zin.closeEntry();
        zFile.close();

        System.out.println(jsonString);
        JSONObject jsonObject = JSON.parseObject(jsonString);
        // The id is read from the nested app object, so {"app":{"appId":12}} gives 12.
        return jsonObject.getJSONObject("app").getInteger("appId");
    }

    public static AppInfo parseAppInfo(String source) throws IOException {
        byte[] bytes = readFileBytes(source);
        ZipFile zFile = new ZipFile(source); //创建zip文件对象
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes); //创建字节数输入流
        Charset utf8 = Charset.forName("utf-8");
        ZipInputStream zin = new ZipInputStream(bais, utf8);
        ZipEntry ze;
        String jsonString = "";
        boolean getAppJson = false;
        while ((ze = zin.getNextEntry()) != null && !getAppJson) {
            if (ze.toString().equals("app.json")) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(zFile.getInputStream(ze)));
                String line;
                while ((line = reader.readLine()) != null) {
                    //一行一行的读取
                    jsonString += line;
                }
                reader.close();
                getAppJson = true;
            }
        }
        zin.closeEntry();
        zFile.close();

        // The joined JSON text is echoed to standard output before it is parsed.
        System.out.println(jsonString);
        JSONObject jsonObject = JSON.parseObject(jsonString);
        String appName = jsonObject.getJSONObject("app").getString("appName");
        String appType = jsonObject.getJSONObject("app").getString("appType");
        int appId = jsonObject.getJSONObject("app").getInteger("appId");

        String version = "";

        // The version block is optional. If it or its name is absent, any exception is swallowed
        // and resourceId stays the empty string.
        try {
            version = jsonObject.getJSONObject("app").getJSONObject("version").getString("name");
        } catch (Exception e) {
        }
        // Mapping: appName becomes title, appId becomes type, appType becomes detail and
        // version.name becomes resourceId.
        AppInfo appInfo = new AppInfo();
        appInfo.title = appName;
        appInfo.type = appId;
        appInfo.resourceId = version;
        appInfo.detail = appType;
        return appInfo;
    }

    /**
     * Reads the file in one call, sized by available(). If the file cannot be opened or read, it
     * prints the error and returns null. The stream is closed whenever it was opened.
     */
    public static byte[] readFileBytes(String source) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(source);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
