/*
 * Queries and updates the MAC value a server keeps for a user, sending HTTP requests through
 * FileTransferClient. Each call signs its parameters with an MD5 token built from the values and
 * signSalt, then reads the integer "code" from the JSON reply. Any failure, including an
 * exception, ends in a null return, so callers must check for null.
 */
package app.ble.support;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class MacApi {
    public static final String signSalt = "SIGN_SALT_PLACEHOLDER";

    public static final String baseUrl = System.getProperty("watchface.macUrl", "https://api.example:9083/watchface/my/");

    public static String fetchUserMac(String user) {
        try {
            // The token is the hash of user followed by signSalt, so the server must concatenate
            // in the same order to match it.
            String token = Md5Utils.md5String(user + signSalt);
            Map<String, String> params = new HashMap<>();
            params.put("user", user);
            params.put("token", token);

            String url = baseUrl + "queryMac";

            FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
            boolean result = new FileTransferClient().requestWithParams(url, params, httpResult);

            // A false result or a missing body skips parsing and falls through to the null return.
            if (result && httpResult.text != null) {
                if (JSON.parseObject(httpResult.text).getIntValue("code") == 0) {
                    // Only code 0 yields the "data" string; any other code returns null.
                    return JSON.parseObject(httpResult.text).getString("data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String updateUserMac(String user, String mac) {
        try {
            // The token covers both user and mac, with the salt after each, so a different mac
            // gives a different token.
            String token = Md5Utils.md5String(user + signSalt + mac + signSalt);
            Map<String, String> params = new HashMap<>();
            params.put("user", user);
            params.put("mac", mac);
            params.put("token", token);

            String url = baseUrl + "updateMac";

            FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
            boolean result = new FileTransferClient().requestWithParams(url, params, httpResult);

            if (result && httpResult.text != null) {
                if (JSON.parseObject(httpResult.text).getIntValue("code") == 0) {
                    return "success";
                } else if (JSON.parseObject(httpResult.text).getIntValue("code") == 1) {
                    return JSON.parseObject(httpResult.text).getString("msg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
