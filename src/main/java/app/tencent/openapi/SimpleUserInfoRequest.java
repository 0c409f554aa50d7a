/*
 * Sends two asynchronous GET requests through HttpUtils, each with the parameters createParams
 * builds. One goes to the m_me path and one to user/get_simple_userinfo, and each reply goes to
 * the caller's ResultListener.
 */
package app.tencent.openapi;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import util.ContextHolder;

import listener.ResultListener;

import api.BaseRequest;

import auth.AuthToken;

import auth.AuthSession;

public class SimpleUserInfoRequest  extends BaseRequest {

    public static final String ME_PATH = "oauth2.0/m_me";

	public SimpleUserInfoRequest(Context context, AuthToken qqToken) {
		super(qqToken);
	}
	
	/**
	 * Also hands an AuthSession to BaseRequest along with the token.
	 */
	public SimpleUserInfoRequest(Context context, AuthSession session, AuthToken qqToken) {
		super(session, qqToken);
	}
	
	public void requestMe(ResultListener listener){
	    Bundle bundle = createParams();

        BaseRequest.ListenerWrapper listenerWrap = new BaseRequest.ListenerWrapper(listener);
        // Passes a relative path rather than a full URL, unlike MeRequest.
        HttpUtils.requestAsync(token, ContextHolder.getContext(), ME_PATH, bundle, "GET", listenerWrap);
	}

    public void requestSimpleUserInfo(ResultListener listener){
        Bundle bundle = createParams();

        BaseRequest.ListenerWrapper listenerWrap = new BaseRequest.ListenerWrapper(listener);
        // Works like requestMe but adds no parameters beyond createParams.
        HttpUtils.requestAsync(token, ContextHolder.getContext(), "user/get_simple_userinfo", bundle, "GET", listenerWrap);
    }
}
