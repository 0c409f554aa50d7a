package com.zenvero.advista.mob.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.ad.listener.RewardAdListener;
import com.zenvero.advista.mob.ad.listener.RewardInfo;
import com.zenvero.advista.mob.view.BaseAdView;
import com.zenvero.advista.sdk.AdLoadParams;

/**
 * Stand-in for the Advista ad SDK's ad controller (no registry serves the SDK; an ad service is not
 * rebuilt). It works one placeholder ad: the ad is shown (exposed) when its view reaches a window;
 * a tap on it is a click; its corner button closes it (a splash's skips it). A splash closes by
 * itself after SPLASH_MILLIS. A rewarded video "plays" for REWARD_VIDEO_MILLIS from its exposure
 * and reports the end of play and the reward only when it was shown to that end; closed before,
 * it reports no reward. Shown again once closed, it reports a show error.
 */
public class AdControllerProxy {
    static final long SPLASH_MILLIS = 5000L;
    static final long REWARD_VIDEO_MILLIS = 15000L;
    /** Error code of a show of an ad that was already closed. */
    public static final int AD_CLOSED = 4001;

    private final int kind;
    private final AdListener listener;
    private final BaseAdView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeUp = this::onTimeUp;
    private boolean shown;
    private boolean done;

    AdControllerProxy(Context context, int kind, AdLoadParams params, AdListener listener) {
        this.kind = kind;
        this.listener = listener;
        view = new BaseAdView(context, params.getSposId(), kind == TemplateAd.SPLASH ? "Skip" : "Close");
        float density = context.getResources().getDisplayMetrics().density;
        if (params.getWidth() > 0 && params.getHeight() > 0) {
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (params.getWidth() * density),
                    (int) (params.getHeight() * density)));
        }
        view.setOnClickListener(v -> listener.onAdClicked());
        view.closeButton.setOnClickListener(v -> close());
        view.onShown = this::onShown;
    }

    /** A placeholder carries no price. */
    public int getECPM() {
        return 0;
    }

    public boolean isReady() {
        return !done;
    }

    public BaseAdView getAdView() {
        return view;
    }

    /** Shows the ad over the whole of the activity's content. */
    public void showAd(Activity activity) {
        showAd((ViewGroup) activity.findViewById(android.R.id.content));
    }

    public void showAd(ViewGroup container) {
        if (done) {
            listener.onShowError(AD_CLOSED, "the ad was closed");
            return;
        }
        if (view.getParent() != null) return;
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void destroyAd() {
        done = true;
        handler.removeCallbacks(timeUp);
        removeView();
    }

    private void onShown() {
        if (shown || done) return;
        shown = true;
        listener.onAdExposure();
        if (kind == TemplateAd.SPLASH) {
            handler.postDelayed(timeUp, SPLASH_MILLIS);
        } else if (kind == TemplateAd.REWARD_VIDEO) {
            handler.postDelayed(timeUp, REWARD_VIDEO_MILLIS);
        }
    }

    private void onTimeUp() {
        if (kind == TemplateAd.SPLASH) {
            destroyAd();
            listener.onAdClosed();
        } else {
            RewardAdListener rewardListener = (RewardAdListener) listener;
            rewardListener.onVideoPlayEnd();
            rewardListener.onRewardVerify(new RewardInfo());
        }
    }

    private void close() {
        destroyAd();
        if (kind == TemplateAd.SPLASH) {
            listener.onAdSkipped();
        } else {
            listener.onAdClosed();
        }
    }

    private void removeView() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
    }
}
