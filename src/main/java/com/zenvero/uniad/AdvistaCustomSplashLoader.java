/*
 * Loads a splash ad through the SDK and shows it inside a container view supplied by the host.
 * load checks the activity and the slot id, then loadSplashAd posts a request carrying only the
 * slot id to the UI thread. onAdLoaded stores the result in splashAd, and show, isReady and
 * destroy all use that field. SDK events are forwarded to the host's splash callbacks, with
 * exposure failures and show errors both sent as play errors.
 */
package com.zenvero.uniad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.sdk.AdvistaSdk;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;

public class AdvistaCustomSplashLoader extends UniAdCustomSplashLoader {
    private static final String TAG = "AdvistaCustomSplashLoader";
    /**
     * Overwritten by every load callback, even when the ad passed in is null.
     */
    private TemplateAd splashAd;
    private boolean isReady = false;


    /**
     * 核心代码执行区
     *
     * @param activity
     * @param slotId
     */

    private void loadSplashAd(Activity activity, String slotId) {
        try {
            activity.runOnUiThread(() -> {
                // A splash request carries only the position id, with no user id or size.
                AdLoadParams adLoadParams = new AdLoadParams.Builder()
                        .setSposId(slotId)
                        .build();
                AdvistaSdk.getInstance().loadSplashAd(activity, adLoadParams, new AdListener() {
                    @Override
                    public void onLoadError(int errorCode, String errorMsg) {
                        onLoadFail(errorCode, errorMsg);
                    }

                    @Override
                    public void onAdLoaded(TemplateAd ad) {
                        try {
                            // The result is assigned before the null check, so a null result
                            // clears any earlier ad, and the host hears nothing for it.
                            splashAd = ad;
                            if (null != splashAd) {
                                isReady = true;
                                // 1 为竞价类型
                                if (getBidType() == 1) {
                                    //需要根据具体的媒体平台获取对应参数值设置差价
                                    setBidPrice(ad.getAdControllerProxy().getECPM());
                                }
                                onLoadSuccess();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Exposure failures and show errors reach the host as a play error.
                    @Override
                    public void onAdExposureFailed(int errorCode, String errorMsg) {
                        onAdPlayError(errorCode, errorMsg);
                    }

                    @Override
                    public void onAdClicked() {
                        AdvistaCustomSplashLoader.this.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        AdvistaCustomSplashLoader.this.onAdClosed();
                    }

                    @Override
                    public void onAdExposure() {
                        // The SDK's exposure is forwarded to the host as the splash being shown.
                        onAdShow();
                    }

                    @Override
                    public void onShowError(int errorCode, String errorMsg) {
                        onAdPlayError(errorCode, errorMsg);
                    }

                    @Override
                    public void onAdSkipped() {
                        // A skip goes to the host's skip callback, separate from close.
                        onAdSkip();
                    }

                    @Override
                    public void onResourceReady() {
                        isReady = true;
                    }
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 在容器中展示开屏广告
     *
     * @param container
     */
    @Override
    public void show(ViewGroup container) {
        try {
            // Both the ad and the container are required; otherwise nothing is shown and nothing
            // is reported.
            if (splashAd != null && container != null) {
                // Unlike the activity-based loaders, the splash is shown inside the container view
                // the host passes in.
                splashAd.getAdControllerProxy().showAd(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // True once a non-null ad has loaded. The isReady field is not consulted.
        return null != splashAd;
    }

    /**
     * 主动释放资源，用户判断为不再使用时，调用此方法，告诉 adn 释放资源
     * 如果 adn 本身不支持此操作，可不管
     */
    @Override
    public void destroy() {
        try {
            if (splashAd != null) {
                // splashAd is not cleared afterwards, so isReady stays true after destroy.
                splashAd.getAdControllerProxy().destroyAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void load(Activity activity, UniAdSlot slot) {
        try {
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                onLoadFail(0, "activity is null");
            } else if (TextUtils.isEmpty(slot.getSlotId())) {
                onLoadFail(0, "Advista appId or unitId is empty.");
            } else {
                // Only the slot id is passed on to the request.
                loadSplashAd(activity, slot.getSlotId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
