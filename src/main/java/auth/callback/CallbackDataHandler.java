/*
 * Parses the data URI of an incoming callback intent and dispatches it to the handler that matches
 * its action parameter. handleCallbackData wraps doHandleIntentData so that any exception from
 * parsing or from a handler is logged instead of reaching the caller. A null intent, an empty URI,
 * unparsed parameters, or a missing or unknown action each end processing quietly.
 */
package auth.callback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import logging.SdkLog;
import util.UrlUtil;

public class CallbackDataHandler {

    public static void handleCallbackData(Intent intent) {
        try {
            doHandleIntentData(intent);
        } catch (Exception e) {
            SdkLog.exception("CallbackDataHandler", "handleCallbackData exception: ", e);
        }
    }

    /**
     * 具体解析回调数据
     * @param intent 回调的intent
     */
    public static void doHandleIntentData(Intent intent) {
        SdkLog.info("CallbackDataHandler", "doHandleIntentData--start");
        if (intent == null) {
            SdkLog.warn("CallbackDataHandler", "doHandleIntentData intent null");
            return;
        }

        Uri uri = null;
        try {
            uri = intent.getData();
        } catch (Exception e) {
            SdkLog.exception("CallbackDataHandler", "onCreate exception: ", e);
        }
        SdkLog.debug("CallbackDataHandler", "doHandleIntentData uri: " + uri);

        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            SdkLog.warn("CallbackDataHandler", "doHandleIntentData uri invalid");
            return;
        }

        String uriFullStr = uri.toString();
        // Parameters are read from the text after the first '#'. With no '#', indexOf gives -1 and
        // the whole URI string is parsed. For example "a#action=action_auth&x=1" yields
        // "action=action_auth&x=1".
        String uriData = uriFullStr.substring(uriFullStr.indexOf("#") + 1);
        Bundle bundle = UrlUtil.parseParams(uriData);
        if (bundle == null) {
            SdkLog.warn("CallbackDataHandler", "doHandleIntentData bundle is null");
            return;
        }

        String action = bundle.getString("action");
        SdkLog.info("CallbackDataHandler", "doHandleIntentData action: " + action);

        if (action == null) {
            return;
        }

        ActionHandler handler = ActionHandlerFactory.getHandler(action);
        if (handler != null) {
            SdkLog.debug("CallbackDataHandler", "doHandleIntentData: " + handler);
            // The handler gets both the original intent, for its extras, and the parsed
            // parameters.
            handler.handle(intent, bundle);
        }
    }
}
