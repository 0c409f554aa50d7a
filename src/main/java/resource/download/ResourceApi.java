package resource.download;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdalio.ble.device.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.ble.support.FileTransferClient;
import app.ble.support.ToastUtils;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * Client of the resource server: looks a resource up by id, lists its versions and downloads one.
 * Each call blocks, so callers run it off the main thread; the user's token goes along as the
 * "token" header. A failure is shown to the user as a toast and returns null or false. The
 * server's address is the setting watchface.resourceUrl.
 */
public class ResourceApi {

    public static String baseUrl() {
        return System.getProperty("watchface.resourceUrl", "https://api.example:9083/");
    }

    /**
     * The resource's title, detail and image URL, or null.
     */
    public static AppInfo queryResourceInfo(Activity activity, String token, String resId) {
        JSONObject answer = query(activity, token, "resource/info?id=", resId);
        return answer == null ? null : answer.getObject("data", AppInfo.class);
    }

    /**
     * One entry a version: its title, detail, and the resourceId that downloadFile takes; or
     * null.
     */
    public static List<AppInfo> queryResourceVersions(Activity activity, String token, String resId) {
        JSONObject answer = query(activity, token, "resource/versions?id=", resId);
        return answer == null ? null : answer.getJSONArray("data").toJavaList(AppInfo.class);
    }

    /**
     * Writes the version's bytes to path; true when they were received.
     */
    public static boolean downloadFile(Activity activity, String token, String resId, String path) {
        FileTransferClient.HttpResult result = get(token, "resource/download?id=", resId);
        if (!result.success) {
            ToastUtils.showToast(activity, "资源下载失败");
            return false;
        }
        FileTransferClient.saveBytes(result.data, path);
        return true;
    }

    /**
     * The answer when its code is 0, else null after showing its msg.
     */
    public static JSONObject query(Activity activity, String token, String path, String resId) {
        FileTransferClient.HttpResult result = get(token, path, resId);
        JSONObject answer = result.success ? JSON.parseObject(result.text) : null;
        if (answer == null || answer.getIntValue("code") != 0) {
            ToastUtils.showToast(activity, answer == null ? "资源查询失败" : answer.getString("msg"));
            return null;
        }
        return answer;
    }

    public static FileTransferClient.HttpResult get(String token, String path, String resId) {
        FileTransferClient.HttpResult result = new FileTransferClient.HttpResult();
        try {
            Header[] headers = {new BasicHeader("token", token == null ? "" : token)};
            new FileTransferClient().fetchWithHeaders(baseUrl() + path + URLEncoder.encode(resId, "UTF-8"), headers, result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
