package com.dalrilor.fusion;

import android.content.Context;

import com.opos.mobae.base.api.MobAEManager;
import com.opos.mobae.base.api.params.ClientTokenSupportHelper;
import com.opos.mobae.base.api.params.InitConfig;
import com.opos.mobae.dp.api.DpManager;
import com.opos.mobae.dp.api.params.IOpenDpListener;
import com.opos.mobae.dp.api.params.OpenDpRequest;
import com.opos.mobae.dp.api.params.OpenDpResult;

public class MobAeHelper {

    // 检测当前环境是否可引用 MobAE SDK 类
    public boolean isSdkAvailable() {
        try {
            // A missing class throws ClassNotFoundException; a LinkageError is an Error and is not
            // caught here.
            Class.forName("com.opos.mobae.base.api.MobAEManager");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void initSdk(Context context, boolean enableDebug) {
        InitConfig initConfig = new InitConfig.Builder()
                .build();
        // The application context is passed, so a given Activity is not held by the SDK.
        MobAEManager.getInstance().init(context.getApplicationContext(), initConfig);
    }

    /**
     * Any exception yields null, so callers must handle null.
     */
    public String getClientTokenInfo() {
        try {
            ClientTokenSupportHelper builder = new ClientTokenSupportHelper();
            return builder.putClientTokenSupportInfo(DpManager.getInstance().getClientTokenSupportInfo()).build();
        } catch (Exception e) {
            return null; // MobAE 调用失败，返回 null
        }
    }

    public void openDeepLink(String deepLinkUrl, String tokenInfo, String reqId, final DeepLinkCallback callback) {
        try {
            OpenDpRequest dpRequest = new OpenDpRequest.Builder()
                    .setDeepLinkUrl(deepLinkUrl)
                    .setTokenInfo(tokenInfo)
                    .setReqId(reqId)
                    .build();

            IOpenDpListener listener = new IOpenDpListener() {
                public void a(OpenDpResult result) {
                    // A null result calls neither callback.
                    if (result != null) {
                        // Code 0 counts as success; every other code is a failure.
                        if (result.getCode() == 0) {
                            //回传成功
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            //处理失败业务逻辑
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                }
            };
            DpManager.getInstance().openDeepLink(dpRequest, listener);
        } catch (Exception e) {
            // Failures while building or dispatching the request call onFailure on the caller's
            // thread.
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
