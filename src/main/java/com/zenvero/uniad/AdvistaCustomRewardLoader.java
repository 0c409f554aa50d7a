/*
 * Loads a rewarded video through the SDK and relays its events to the host's reward loader
 * callbacks. load checks the activity and the slot id, then loadRewardAd posts the request to the
 * UI thread with the slot id, user id and slot extra. A successful load stores the TemplateAd in
 * rewardAd; show, isReady and destroy all act through it. Beyond the events shared with the
 * interstitial loader, the end of playback and reward verification are forwarded too.
 */
package com.zenvero.uniad;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.mob.ad.listener.RewardAdListener;
import com.zenvero.advista.mob.ad.listener.RewardInfo;
import com.zenvero.advista.sdk.AdLoadParams;
import com.zenvero.advista.sdk.AdvistaSdk;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;

public class AdvistaCustomRewardLoader extends UniAdCustomRewardLoader {
    /**
     * Set only when onAdLoaded receives a non-null ad, and never cleared here.
     */
    private TemplateAd rewardAd;
    private boolean isReady = false;


    /**
     * 核心代码执行区
     *
     * @param activity
     * @param slot
     */

    private void loadRewardAd(Activity activity, UniAdSlot slot) {
        try {
            activity.runOnUiThread(() -> {
                // The slot's extra value is passed through unchanged as the request's extra info.
                AdLoadParams adLoadParams = new AdLoadParams.Builder()
                        .setSposId(slot.getSlotId())
                        .setUserId(slot.getUserId())
                        .setExtraInfo(slot.getExtra())
                        .build();
                AdvistaSdk.getInstance().loadRewardVideoAd(activity, adLoadParams, new RewardAdListener() {
                    @Override
                    public void onLoadError(int errorCode, String errorMsg) {
                        onLoadFail(errorCode, errorMsg);
                    }

                    @Override
                    public void onAdLoaded(TemplateAd ad) {
                        // A null ad produces neither a success nor a failure callback.
                        if (null != ad) {
                            try {
                                rewardAd = ad;
                                // 1 为竞价类型
                                if (getBidType() == 1) {
                                    //需要根据具体的媒体平台获取对应参数值设置差价
                                    setBidPrice(ad.getAdControllerProxy().getECPM());
                                }
                                // On a bidding slot (bid type 1), the bid price is set from the
                                // eCPM before success is reported.
                                onLoadSuccess();
                            } catch (Exception e) {
                                // If reading the eCPM throws, the host gets no load result at all.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Exposure failures and show errors reach the host as a play error.
                    @Override
                    public void onAdExposureFailed(int errorCode, String errorMsg) {
                        onAdPlayError(errorCode, errorMsg);
                    }

                    @Override
                    public void onAdClicked() {
                        AdvistaCustomRewardLoader.this.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        AdvistaCustomRewardLoader.this.onAdClosed();
                    }

                    @Override
                    public void onAdExposure() {
                        // The SDK's exposure is reported to the host as the ad being shown.
                        onAdShow();
                    }

                    @Override
                    public void onShowError(int errorCode, String errorMsg) {
                        onAdPlayError(errorCode, errorMsg);
                    }

                    @Override
                    public void onAdSkipped() {
                        // A skip goes to the host's skip callback and is kept separate from close.
                        onAdSkip();
                    }

                    @Override
                    public void onResourceReady() {
                        isReady = true;
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        // The end of playback is reported separately from the reward itself.
                        onAdPlayEnd();
                    }

                    @Override
                    public void onRewardVerify(RewardInfo rewardInfo) {
                        // The host is told a reward was earned, but the RewardInfo details are not
                        // passed on.
                        onReward();
                    }
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 展示激励视频广告
     *
     * @param activity
     */
    @Override
    public void show(Activity activity) {
        try {
            // A finishing or destroyed activity makes show return without any callback to the
            // host.
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) return;
            if (null != rewardAd) {
                // Shown in the given activity through the controller proxy. Nothing happens if no
                // ad has loaded yet.
                rewardAd.getAdControllerProxy().showAd(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReady() {
        // True as soon as an ad object exists, whether or not onResourceReady has fired.
        return null != rewardAd;
    }

    /**
     * 主动释放资源，用户判断为不再使用时，调用此方法，告诉 adn 释放资源
     * 如果 adn 本身不支持此操作，可不管
     */
    @Override
    public void destroy() {
        try {
            if (null != rewardAd) {
                // rewardAd is not cleared afterwards, so isReady still returns true after destroy.
                rewardAd.getAdControllerProxy().destroyAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load(Activity activity, UniAdSlot slot) {
        try {
            // An activity that is null, finishing or destroyed fails the load with code 0 before
            // the slot id is read.
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                onLoadFail(0, "activity is null");
            } else if (TextUtils.isEmpty(slot.getSlotId())) {
                onLoadFail(0, "Advista appId or unitId is empty.");
            } else {
                loadRewardAd(activity, slot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
