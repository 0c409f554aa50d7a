/*
 * Bridges the host's custom-ad adapter API to the ad SDK. init starts the SDK once with the app id
 * from params, guarded by the static isInitialized flag. getAdsByType maps the host's numeric ad
 * type to a new loader. setPersonalAd and setPrivacyConfig share the personalAd and privacyConfig
 * fields, and each saves a fresh AdConfig to the SDK. Once a privacy config has been given, a
 * later personal-ad change re-sends the whole privacy config rather than a config carrying only
 * the personal flag.
 */
package com.zenvero.uniad;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zenvero.advista.sdk.AdConfig;
import com.zenvero.advista.sdk.AdvistaSdk;
import com.zenvero.advista.sdk.InitListener;

import io.dcloud.api.custom.UniAdCustomAdapter;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import org.json.JSONObject;

public class AdvistaCustomAdapter extends UniAdCustomAdapter {

    /**
     * Static, so it is shared by every adapter instance. It is set only in the SDK's success
     * callback, so init calls made before that callback fires each start the SDK again.
     */
    public static boolean isInitialized = false;

    @Override
    public String getSDKVersion() {
        // Reports the SDK's own version string to the host.
        return AdvistaSdk.geVersion();
    }

    @Override
    public int getAdapterVersion() {
        // The adapter's own version number, separate from the SDK version.
        return 1; // 自定义版本号，用于维护版本更新
    }

    @Override
    public void init(Context context, JSONObject params) {
        //广告平台的参数信息
        String appId = params.optString("appid");
        // optString returns an empty string when the "appid" key is missing, so a missing key and
        // an empty value both fail here with code -1.
        if (TextUtils.isEmpty(appId)) {
            onInitFail(-1, "appId is empty");
            return;
        }
        if (!isInitialized) {
            // The application context is passed because the SDK init takes an Application.
            AdvistaSdk.getInstance().init(appId, (Application) context.getApplicationContext(), new InitListener() {
                @Override
                public void onInitSuccess() {
                    isInitialized = true;
                    AdvistaCustomAdapter.this.onInitSuccess();
                }

                @Override
                public void onInitFailed(int errorCode, String errorMessage) {
                    isInitialized = false;
                    onInitFail(errorCode, errorMessage);
                }
            });
        } else {
            // When already initialised, success is reported at once and the SDK is not called
            // again.
            onInitSuccess();
        }
    }

    @Override
    public UniAdCustomBaseLoader getAdsByType(int adType) {
        // Any type code outside 1, 4, 9 and 15 returns null.
        UniAdCustomBaseLoader loader = null;
        // 1 开屏，4 信息流，9 激励视频，15 插屏
        switch (adType) {
            case 1:
                loader = new AdvistaCustomSplashLoader();
                break;
            case 9:
                loader = new AdvistaCustomRewardLoader();
                break;
            case 15:
                loader = new AdvistaCustomInterstitialLoader();
                break;
            case 4:
                loader = new AdvistaCustomNativeLoader();
                break;
        }
        return loader;
    }


    /**
     * Personalised ads stay allowed until the host calls setPersonalAd.
     */
    private boolean personalAd = true;
    /** The last privacy config given, which a later setPersonalAd keeps. */
    private UniAdPrivacyConfig privacyConfig;

    @Override
    public void setPersonalAd(boolean personalAd) {
        //是否允许个性化广告
        this.personalAd = personalAd;
        // Once a privacy config is stored, the full config is rebuilt instead, so the privacy
        // flags are not replaced by defaults. The new personalAd value is already in the field
        // when setAdvistaConfig reads it.
        if (null != privacyConfig) {
            setAdvistaConfig(privacyConfig);
            return;
        }
        try {
            // Before any privacy config, this AdConfig overrides only isUsePersonalRecommend;
            // every other method keeps AdConfig's own default.
            AdvistaSdk.getInstance().saveCustomParams(new AdConfig() {
                @Override
                public boolean isUsePersonalRecommend() {
                    // Here personalAd is the method parameter, captured when the config is built,
                    // not the field.
                    return personalAd;
                }
            });
        } catch (Exception e) {
            // Exceptions from saving are printed and swallowed, so the host is told nothing.
            e.printStackTrace();
        }
    }


    @Override
    public void setPrivacyConfig(UniAdPrivacyConfig uniAdPrivacyConfig) {
        // A null config is ignored by setAdvistaConfig, and the previously stored config stays in
        // place.
        setAdvistaConfig(uniAdPrivacyConfig);
    }


    private void setAdvistaConfig(final UniAdPrivacyConfig uniAdPrivacyConfig) {
        if (null == uniAdPrivacyConfig) return;
        // The config is stored before it is saved, so setPersonalAd reuses it even if
        // saveCustomParams throws.
        privacyConfig = uniAdPrivacyConfig;
        //用户设置
        try {
            // Each getter reads the host config live whenever the SDK calls it, so changes the
            // host makes inside that object show through.
            AdvistaSdk.getInstance().saveCustomParams(new AdConfig() {
                @Override
                public boolean isCanGetAndroidId() {
                    return uniAdPrivacyConfig.isCanGetAndroidId();
                }

                @Override
                public boolean isCanGetImei() {
                    // The SDK's IMEI permission follows the host's phone-state permission, and its
                    // geo permission (below) follows location.
                    return uniAdPrivacyConfig.isCanUsePhoneState();
                }
                @Override
                public boolean isCanGetOaid() {
                    return uniAdPrivacyConfig.isCanGetOAID();
                }

                @Override
                public boolean isCanGetAppList() {
                    return uniAdPrivacyConfig.isCanGetInstallAppList();
                }

                @Override
                public boolean isCanGetMac() {
                    return uniAdPrivacyConfig.isCanGetMacAddress();
                }

                @Override
                public boolean isCanGetGeo() {
                    return uniAdPrivacyConfig.isCanUseLocation();
                }

                @Override
                public boolean isCanGetWifiState() {
                    return uniAdPrivacyConfig.isCanUseWifiState();
                }

                @Override
                public boolean isUsePersonalRecommend() {
                    // This reads the adapter's field at call time, so a later setPersonalAd is
                    // seen even through this saved config.
                    return personalAd;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
