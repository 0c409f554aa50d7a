/*
 * Loads one native ad through the SDK and delivers it to the host as a single-item list. load
 * validates the activity and the slot id, and loadNativeAd builds a sized request on the UI
 * thread. onAdLoaded wraps the ad in an AdvistaCustomNativeAd, and every later SDK event is routed
 * to that wrapper rather than to this loader. So exposure, click, close, skip and errors reach the
 * host through the wrapper's own callbacks.
 */
package com.zenvero.uniad;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.sdk.AdvistaSdk;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;

import java.util.Collections;

public class AdvistaCustomNativeLoader extends UniAdCustomNativeAdLoader {
    private TemplateAd nativeExpressAd;
    /**
     * The wrapper for the latest loaded ad. Every event callback checks it for null, because none
     * exists until onAdLoaded runs with a non-null ad.
     */
    private AdvistaCustomNativeAd customNativeAd;
    private boolean isReady = false;

    private void loadNativeAd(Activity activity, UniAdSlot slot) {
        try {
            activity.runOnUiThread(() -> {
                // The slot size is taken as pixels and converted to dp for the request.
                int width = Utils.px2dp(activity, slot.getWidth());
                int height = Utils.px2dp(activity, slot.getHeight());
                AdLoadParams adLoadParams = new AdLoadParams.Builder()
                        .setSposId(slot.getSlotId())
                        .setWidth(width)
                        .setHeight(height)
                        .build();
                // Unlike the other loaders, the request carries the width and height but no user
                // id.
                AdvistaSdk.getInstance().loadNativeAd(activity, adLoadParams, new AdListener() {
                    @Override
                    public void onLoadError(int errorCode, String errorMsg) {
                        onLoadFail(errorCode, errorMsg);
                    }

                    @Override
                    public void onAdLoaded(TemplateAd info) {
                        if (null != info) {
                            nativeExpressAd = info;
                            // Each load creates a new wrapper, and later events go to it rather
                            // than to any earlier one.
                            customNativeAd = new AdvistaCustomNativeAd(info);
                            // 1 为竞价类型
                            if (getBidType() == 1) {
                                //需要根据具体的媒体平台获取对应参数值设置差价
                                setBidPrice(info.getAdControllerProxy().getECPM());
                            }
                            //加载成功回调
                            onLoadSuccess(Collections.singletonList(customNativeAd));
                        }
                    }

                    @Override
                    public void onAdExposureFailed(int errorCode, String errorMsg) {
                        if (null != customNativeAd) {
                            // Exposure failures and show errors both reach the host as the
                            // wrapper's show error.
                            customNativeAd.onShowError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (null != customNativeAd) {
                            customNativeAd.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (null != customNativeAd) {
                            // Closes are reported with an empty reason string.
                            customNativeAd.onAdClosed("");
                        }
                    }

                    @Override
                    public void onAdExposure() {
                        if (null != customNativeAd) {
                            customNativeAd.onAdShow();
                        }
                    }

                    @Override
                    public void onShowError(int errorCode, String errorMsg) {
                        if (null != customNativeAd) {
                            customNativeAd.onShowError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onAdSkipped() {
                        if (null != customNativeAd) {
                            // A skip is reported to the host as a close with an empty reason, the
                            // same as onAdClosed.
                            customNativeAd.onAdClosed("");
                        }
                    }

                    @Override
                    public void onResourceReady() {
                        isReady = true;
                        if (null != customNativeAd) {
                            // Render success can reach the host both from here and from the
                            // wrapper's render, if the ad is already ready when render is called.
                            customNativeAd.onRenderSuccess();
                        }
                    }
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void load(Activity activity, UniAdSlot slot) {
        try {
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                // Same checks as the other loaders: the activity first, then the slot id, each
                // failing with code 0.
                onLoadFail(0, "activity is null");
            } else if (TextUtils.isEmpty(slot.getSlotId())) {
                onLoadFail(0, "Advista appId or unitId is empty.");
            } else {
                loadNativeAd(activity, slot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
