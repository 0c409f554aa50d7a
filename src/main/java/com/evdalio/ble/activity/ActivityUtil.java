/*
 * Keeps static session state (dev flag, openId, token, base URL, cached remote config) that setD
 * fills and the HTTP checks read. checkWfId takes a watch-face id from the package bytes and
 * queries up to three endpoints through FileTransferClient to reach a yes/no answer. checkTk asks
 * the server about the stored token. encode RSA-encrypts text into hex with the embedded public
 * key and backs getAndroidID. The remaining helpers launch another app by explicit intent, store a
 * MAC in Globals and report dark mode as "1" or "0".
 */
package com.evdalio.ble.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdalio.ble.EBookActivityMi8Pro;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.mi8wf.util.BaseUtil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;

import globals.Globals;
import app.ble.support.FileTransferClient;

public class ActivityUtil {

    public static void setD(Activity activity, String isDev, String openId, String tk, String baseUrl) {
        try {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Only "1" or "2" set isD; any other value, null included, clears it.
            isD = "1".equals(isDev) || "2".equals(isDev);
            ActivityUtil.openId = openId;
            ActivityUtil.tk = tk;
            ActivityUtil.baseUrl = baseUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote config, fetched on first need by checkWfId and reused after that; it stays null when
     * the fetch fails, so the next call fetches again.
     */
    public static JSONObject configJson;

    /**
     * Returns false only when the config cannot be loaded, or when the check-id response has a
     * nonzero code. It returns true when baseUrl or model is empty, the config's flag for the
     * model is false, the recommend list is non-empty, or the check-id request fails or returns no
     * body.
     */
    public static boolean checkWfId(String model, byte[] zipBytes) {
        long wfid = getWfId(zipBytes);
        boolean isDonation = false;
        if (StringUtils.isNotEmpty(baseUrl) && StringUtils.isNotEmpty(model)) {
            isDonation = true;
        }
        if (!isDonation) {
            return true;
        }
        if (configJson == null) {
            FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
            boolean b = new FileTransferClient().fetch(baseUrl + "config/json/configs_wf_install", httpResult);
            if (b) {
                if (httpResult.text != null) {
                    configJson = JSON.parseObject(httpResult.text);
                }
            }

        }
        if (configJson != null) {
            if (!configJson.getBoolean(model)) {
                return true;
            }
            // The "url" template gets #{model} replaced by the resolved model id and #{id} by the
            // watch-face id, e.g. id 123 turns ".../#{id}" into ".../123".
            String URL_MODEL_ID = configJson.getString("url")
                    .replace("#{model}", DeviceConnection.resolveModelId(model)).replace("#{id}", wfid + "");
            int recommend = 0;
            if (StringUtils.isNotEmpty(URL_MODEL_ID)) {
                FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
                boolean b = new FileTransferClient().fetch(URL_MODEL_ID, httpResult);
                if (b) {
                    if (httpResult.text != null) {
                        JSONObject jsonObject = JSON.parseObject(httpResult.text);
                        if (jsonObject.containsKey("data")) {
                            if (jsonObject.getJSONObject("data").containsKey("recommend_list")) {
                                // recommend holds the number of list entries; a failed fetch or
                                // missing keys leave it 0, which falls through to the check-id
                                // request.
                                recommend = jsonObject.getJSONObject("data").getJSONArray("recommend_list").size();
                            }
                        }
                    }
                }
            } else {
                // An empty template forces recommend to 1, so the method returns true.
                recommend = 1;
            }
            if (recommend != 0) {
                return true;
            }
            // This URL uses the raw model string, not the resolved model id used above.
            URL_MODEL_ID = baseUrl + "watchface/checkId/" + model + "/" + wfid;
            FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
            boolean yuan = new FileTransferClient().fetch(URL_MODEL_ID, httpResult);
            if (!yuan) {
                return true;
            }
            // A missing body counts the same as code 0.
            if (httpResult.text == null || JSON.parseObject(httpResult.text).getIntValue("code") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the token is non-empty, the request succeeds, and the response body
     * has code 0. Every other outcome gives false.
     */
    public static boolean checkTk() {
        if (StringUtils.isEmpty(ActivityUtil.tk)) {
            return false;
        }
        FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
        boolean yuan = new FileTransferClient().fetch(baseUrl + "member/is/donationApp/" + ActivityUtil.tk, httpResult);
        if (!yuan) {
            return false;
        }
        if (httpResult.text != null) {
            if (JSON.parseObject(httpResult.text).getIntValue("code") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the id from bytes 40 to 51, appending each non-zero byte as a char and skipping zeros
     * wherever they fall, e.g. '1','2',0,'3' gives 123. The buffer must hold at least 52 bytes,
     * and the kept bytes must form a number that Long.parseLong accepts.
     */
    private static long getWfId(byte[] buffer) {
        String wfNumStr = "";
        for (int i = 40; i < 52; i++) {
            if (buffer[i] != 0) {
                wfNumStr += (char) buffer[i];
            }
        }

        return Long.parseLong(wfNumStr);
    }


    /**
     * Returns "1" after starting the given package's MainActivity in a new task, with url as
     * ACTION_VIEW data. Returns "" when isAppInstalled reports the package is missing.
     */
    public static String openMitanApp(Activity activity, String url) {
        boolean mitanIsInstall = EBookActivityMi8Pro.isAppInstalled(activity.getApplicationContext(), "com.bandbbs.mobileapp");
        if (mitanIsInstall) {
            Intent intent = new Intent();
            intent.setClassName("com.bandbbs.mobileapp", "com.bandbbs.mobileapp.MainActivity");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return "1";
        }
        return "";
    }

    public static void setC(String mac) {
        Globals.mac = mac;
    }

    /**
     * Encrypts the UTF-8 bytes with RSA/ECB/PKCS1Padding under publicKey and hex-encodes the
     * result. null input, or any listed crypto exception, yields "". That includes input longer
     * than one RSA block allows.
     */
    public static String encode(String content){
        if (content == null){
            return "";
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePublic(new X509EncodedKeySpec(publicKey)));
            byte[] encrypt = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return BaseUtil.bytesToHex(encrypt);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();

        }
        return "";

    }

    /**
     * Returns the device's ANDROID_ID passed through encode, or "" if reading or encrypting fails.
     */
    public static String getAndroidID(Activity activity) {
        try {
            return encode(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static boolean isD = false;
    public static String openId = "";
    public static String tk = "";
    public static String baseUrl = "";
    /**
     * X.509 DER public key bytes, parsed from hex once when the class loads and used by encode.
     */
    public final static byte[] publicKey = BaseUtil.hexToByteArray("305C300D06092A864886F70D0101010500034B003048024100ADB8FA1B53DE4FB503463266CB78AC0D9C8565BE8A6A00223B89172B03D88F2404811A0191B044A4DD4A0BDA4A186826D1F10888AEDFF388A1DEE2A998CBA6110203010001");

    /**
     * Runs encode without an Android context. PKCS#1 v1.5 padding is random, so the printed hex
     * differs on each run.
     */
    public static void main(String[] args) {
        String emncrpt = encode("62b36b9268c53666");
        System.out.println(emncrpt);
    }

    /**
     * Masks uiMode to its night bits, so "1" means night mode is on; both "not night" and
     * "undefined" give "0".
     */
    public static String isDarkThemeEnabled(Activity activity) {
        return (activity.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ?
                "1" : "0";
    }
}
