/*
 * Extends the express ad view for video. It hands a stored video listener to each VideoTarget it
 * creates and forwards play, pause, attach and detach events to a ViewEventListener. When the ad
 * is ready, it reports an event and notifies a ReadyListener. Listeners are plain fields read when
 * events occur, except adListener, which is read when a target is created.
 */
package com.dalrilor.fusion;

import android.content.Context;

public class VideoAdView extends ExpressAdView {
    /**
     * Created once with the view and returned by getInteractionListener, so every caller shares
     * this instance.
     */
    public final AdEventListener interactionListener = new AdEventListener();
    public VideoTarget.Listener adListener;
    public ViewEventListener statusListener;
    public ReadyListener endCallback;

    public VideoAdView(Context context, AdFlow.AdObject flow, AdSlotConfig config, AdSlot.Info slot) {
        super(context, flow, config, slot);
    }

    public void setAdListener(VideoTarget.Listener listener) {
        this.adListener = listener;
    }

    public void setStatusListener(ViewEventListener listener) {
        this.statusListener = listener;
    }

    public void setEndCallback(ReadyListener callback) {
        this.endCallback = callback;
    }

    @Override
    public AdTarget createTarget(String event, int ttl, AdResponse.NativeInfo payload, String endpoint) {
        AdTarget target = super.createTarget(event, ttl, payload, endpoint);
        if (target instanceof VideoTarget) {
            VideoTarget videoTarget = (VideoTarget) target;
            // Call setAdListener before targets are created, since a listener set later does not
            // reach existing targets.
            videoTarget.setListener(adListener);
        }
        return target;
    }

    @Override
    public AdEvent createEventListener() {
        return new VideoPlayListener();
    }

    public void releaseResource() {
        // Does nothing when no inherited playback controller exists.
        if (playbackController != null) {
            playbackController.release();
        }
    }

    public AdStateListener getInteractionListener() {
        return interactionListener;
    }

    public class VideoPlayListener extends AdEventHub.DefaultListener implements VideoEventListener {
        public VideoPlayListener() {
            super();
        }

        @Override
        public void onVideoStart(AdSession session) {
            if (statusListener != null) {
                statusListener.onPlay();
            }
        }

        @Override
        public void onVideoPause(AdSession session) {
            if (statusListener != null) {
                statusListener.onPause();
            }
        }

        @Override
        public void onVideoAttached(AdSession session) {
            if (statusListener != null) {
                statusListener.onViewAttached();
            }
        }

        @Override
        public void onVideoDetached(AdSession session) {
            if (statusListener != null) {
                statusListener.onViewDetached();
            }
        }
    }

    public class AdEventListener implements AdStateListener {
        public AdEventListener() {
        }

        @Override
        public void onAdLoaded(LoadedAd loadedAd) {
            // Expects a NativeLoadedAd. Any other LoadedAd throws ClassCastException at this cast.
            onSpecificAdLoaded((NativeLoadedAd) loadedAd);
        }

        public void onSpecificAdLoaded(NativeLoadedAd nativeAd) {

        }

        @Override
        public void onAdReady(AdSession session) {
            // The ready event is reported first, through the inherited reporter with slot info and
            // request id, and only then does endCallback run.
            eventReporter.onAdEvent(session, slotInfo, getRequestId());
            if (endCallback != null) {
                endCallback.onReady();
            }
        }
    }
}
