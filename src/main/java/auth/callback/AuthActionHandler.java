/*
 * Turns the result of an authorization callback into calls on the waiting AuthListener. handle
 * reads the result code from the intent. A code of -1 (the value of Activity.RESULT_OK) has its
 * result bundle checked by checkAuthJsonDataValid and, if it passes, sent on to UiListenerManager
 * as an action_login intent. A code of 0 calls onCancel, and anything else reports an error. Every
 * error goes out as an ErrorInfo with code -6.
 */
package auth.callback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import listener.AuthListener;
import listener.ErrorInfo;
import logging.SdkLog;
import manager.UiListenerManager;

public class AuthActionHandler implements ActionHandler {

    /**
     * 检查返回数据有效性
     *
     * openid和access_token都不为空，或者proxy_code不为空且proxy_expires_in不为0时数据有效
     *
     * @param data 授权回调返回的Bundle数据
     * @return 数据是否有效
     */
    public static boolean checkAuthJsonDataValid(Bundle data) {
        // Any failure inside, such as malformed JSON in key_response or a null data bundle, is
        // caught and logged, so the method answers false rather than throwing.
        try {
            String responseStr = data.getString("key_response");

            if (!TextUtils.isEmpty(responseStr)) {
                JSONObject response = new JSONObject(responseStr);
                // optString gives an empty string and optLong gives 0 for a missing key, so absent
                // fields fail the checks below instead of throwing. For example
                // {"proxy_code":"c","proxy_expires_in":7200} passes by the second branch, while
                // {"openid":"u"} alone fails both.
                String openid = response.optString("openid");
                String token = response.optString("access_token");
                String proxyCode = response.optString("proxy_code");
                long proxyExpire = response.optLong("proxy_expires_in");

                if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(token)) {
                    SdkLog.info("AuthActionHandler", "--checkAuthJsonDataValid--openid and token not empty, setResult ACTIVITY_OK");
                    return true;
                } else if (!TextUtils.isEmpty(proxyCode) && proxyExpire != 0L) {
                    SdkLog.info("AuthActionHandler", "--checkAuthJsonDataValid--proxy_code and proxy_expires_in are valid");
                    return true;
                } else {
                    SdkLog.warn("AuthActionHandler", "--checkAuthJsonDataValid--openid or token is empty, setResult ACTIVITY_CANCEL");
                    return false;
                }
            }
        } catch (Exception e) {
            SdkLog.error("AuthActionHandler", "--checkAuthJsonDataValid--parse response failed");
            SdkLog.exception("AuthActionHandler", "--checkAuthJsonDataValid--parse response exception", e);
        }

        // Reached when key_response is missing or empty, or after a parse failure.
        return false;
    }

    @Override
    public void handle(Intent intent, Bundle uriData) {
        AuthListener listener = UiListenerManager.getInstance().getListener(11101);
        // Without a listener there is no one to report to, so it only logs and returns.
        if (listener == null) {
            SdkLog.error("AuthActionHandler", "handleActionAuth listener is null");
            return;
        }

        if (intent == null) {
            SdkLog.error("AuthActionHandler", "handleActionAuth intent null");
            listener.onError(new ErrorInfo(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aintent\u6570\u636e\u4e3a\u7a7a",
                    "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aintent\u6570\u636e\u4e3a\u7a7a"));
            return;
        }

        // Integer.MIN_VALUE is the default, so a missing result code lands in the default branch
        // and is reported as an error.
        int resultCode = intent.getIntExtra("key_auth_result_code", Integer.MIN_VALUE);
        SdkLog.info("AuthActionHandler", "handleActionAuth resultCode: " + resultCode);

        switch (resultCode) {
            case -1: {
                Bundle data = intent.getBundleExtra("key_auth_result_data");
                if (data == null) {
                    SdkLog.error("AuthActionHandler", "handleActionAuth resultOk but data is null");
                    listener.onError(new ErrorInfo(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u4e3a\u7a7a",
                            "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u4e3a\u7a7a"));
                } else if (! checkAuthJsonDataValid(data)) {
                    SdkLog.error("AuthActionHandler", "handleActionAuth resultOk but data is invalid");
                    listener.onError(new ErrorInfo(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u89e3\u6790\u5f02\u5e38",
                            "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u89e3\u6790\u5f02\u5e38"));
                } else {
                    // Copies every entry of the result bundle, including key_response, onto a new
                    // intent tagged with action_login, then hands that intent and the listener to
                    // UiListenerManager.
                    Intent newIntent = new Intent();
                    newIntent.putExtra("key_action", "action_login");
                    newIntent.putExtras(data);
                    UiListenerManager.getInstance().handleResultData(newIntent, listener);
                }
                break;
            }
            case 0:
                listener.onCancel();
                break;
            default:
                listener.onError(new ErrorInfo(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aresultCode=" + resultCode,
                        "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aresultCode=" + resultCode));
                break;
        }
    }
}
