/*
 * Sends a GET request to the QQ Open API "me" endpoint with the token BaseRequest holds, and
 * reports the reply to a ResultListener without blocking.
 */
package app.tencent.openapi;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import util.ContextHolder;

import listener.ResultListener;

import auth.AuthToken;

import api.BaseRequest;

public class MeRequest extends BaseRequest{

    public static final String ME_URL = "https://openmobile.qq.com/oauth2.0/me";

	public MeRequest(Context context, AuthToken qqToken) {
		super(qqToken);
	}

    public void requestMe(ResultListener listener){
        Bundle bundle = createParams();
        // Added after createParams, so it joins the base parameters. The value is sent as the
        // string "1".
        bundle.putString("unionid", "1");
        BaseRequest.ListenerWrapper listenerWrap = new BaseRequest.ListenerWrapper(listener);
        // Returns at once; the result reaches the caller later through the wrapper.
        HttpUtils.requestAsync(token, ContextHolder.getContext(),
                ME_URL, bundle, "GET", listenerWrap);
    }
}
