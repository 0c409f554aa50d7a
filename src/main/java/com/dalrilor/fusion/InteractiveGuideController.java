/*
 * Drives a guide overlay on a landing page and fires an interactive trigger on a handle created in
 * the constructor. setupCallbacks registers a one-shot listener that gives the created landing
 * page a GuideCallback. The page then calls onContainerReady, which attaches the handle and adds
 * the overlay. Triggers come from clicks on the image or mask, from link clicks, or automatically
 * at one configured stage, and each one sets triggered. Pause, resume and exit use triggered,
 * lastPauseTime and exitCount to remove the overlay and to re-trigger on a quick return.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrilor.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.prefab.ScopeExpressContainer;
import com.dalrilor.fusion.asnp.adn.ad.widget.activity.ASNPLandingPageActivity;

public class InteractiveGuideController {
    public final Context context;
    /**
     * Passed to the handle's reporter in attachView. Set it beforehand, since a later reassignment
     * does not reach the reporter.
     */
    public ExposureHandler eventTracker;
    public final InteractiveConfig.Guide guideConfig;
    /**
     * Created with the invoke type. Every trigger path acts only when the handle is an
     * InteractiveHandle, and reporting is wired only when it is a TrackableHandle.
     */
    public final OptimizeHandle interactiveView;
    public FrameLayout overlayLayout;
    public AdTarget adView;
    public GuideCallback guideCallback;
    /**
     * Stage values compared with the config's auto-trigger stage: 0 when the guide image view is
     * built, 1 when the image loads, 2 when the page finishes loading.
     */
    public final int STAGE_VIEW_BUILT = 0;
    public final int STAGE_IMAGE_LOADED = 1;
    public final int STAGE_PAGE_LOADED = 2;
    /**
     * Only ever incremented, so the close limit counts exits over the controller's whole lifetime.
     */
    public int exitCount = 0;
    /**
     * Set by any trigger or link open. It gates overlay removal on pause and exit and the
     * re-trigger on resume, and it is cleared on each exit.
     */
    public boolean triggered = false;
    /**
     * Time of the last pause after a trigger, in milliseconds. 0 means no pause is pending, and
     * every resume resets it to 0.
     */
    public long lastPauseTime = 0L;

    public InteractiveGuideController(Context context, InteractiveConfig.Guide guideConfig) {
        this.context = context;
        this.guideConfig = guideConfig;
        this.interactiveView = OptimizeFactory.create(context, "invoke", false);
    }

    public final ImageView loadImageView(String url) {
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        imageView.setLayoutParams(params);
        // Stage 0 fires as soon as the view is built, before the image has loaded. A failed load
        // never reaches stage 1.
        triggerIfEligible(STAGE_VIEW_BUILT);
        AdImageLoader.with(context).load(url).listener(new ImageLoadListener() {
            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onLoadSuccess() {
                triggerIfEligible(STAGE_IMAGE_LOADED);
            }
        }).into(imageView);
        // Tapping the image triggers regardless of the auto-trigger settings.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactiveView instanceof InteractiveHandle) {
                    triggered = true;
                    InteractiveHandle interactiveImpl = (InteractiveHandle) interactiveView;
                    interactiveImpl.trigger(ExposureHandler.ClickEvent.LANDING_PAGE_INTERACTIVE_TRIGGER);
                }
            }
        });
        return imageView;
    }

    public void setupCallbacks() {
        // Registered before guideCallback is built. The listener reads the field only when a page
        // is created, so setupCallbacks must run before that page starts.
        SdkRuntime.getInstance().getLandingPageMonitor().register(new LandingPageActivityListener());
        guideCallback = new GuideCallback() {
            @Override
            public void onLinkClicked(Context context, String url, boolean fromGuide) {
                if (fromGuide) {
                    if (interactiveView instanceof InteractiveHandle) {
                        triggered = true;
                        InteractiveHandle interactive = (InteractiveHandle) interactiveView;
                        interactive.openLandingPage(context, url);
                    }
                } else {
                    if (interactiveView instanceof InteractiveHandle) {
                        triggered = true;
                        InteractiveHandle interactive = (InteractiveHandle) interactiveView;
                        interactive.openLandingPage(context, url);
                    }
                }
            }

            @Override
            public void onContainerReady(FrameLayout overlay) {
                // attachView binds adView and the tracker to the handle before addOverlay can fire
                // the stage-0 trigger through loadImageView.
                attachView(overlay);

                addOverlay(overlay);
            }

            @Override
            public void onPageResumed() {
                if (triggered) {
                    // A return re-triggers only after a recorded pause, with the back-trigger
                    // switch on, within the configured interval. With an interval of 3000, a
                    // return 2000 ms after the pause triggers and one 4000 ms after does not.
                    if (lastPauseTime > 0 &&
                            guideConfig.getBackTriggerSwitch() == 1 &&
                            System.currentTimeMillis() - lastPauseTime < guideConfig.getBackTriggerInterval()) {
                        if (interactiveView instanceof InteractiveHandle) {
                            InteractiveHandle interactive = (InteractiveHandle) interactiveView;
                            interactive.trigger(ExposureHandler.ClickEvent.LANDING_PAGE_INTERACTIVE_TRIGGER);
                        }
                    }
                }
                // Reset on every resume, so a following exit passes onPageExit's pause check and
                // is counted.
                lastPauseTime = 0L;
            }

            @Override
            public void onPageCreated() {

            }

            @Override
            public void onPageLoaded() {
                triggerIfEligible(STAGE_PAGE_LOADED);
            }

            @Override
            public void onPagePaused() {
                // A pause before any trigger leaves both the overlay and lastPauseTime untouched.
                if (triggered) {
                    removeOverlay();
                    lastPauseTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onPageExit() {
                // Counts an exit only after a trigger with no pause left pending. With the close
                // limit on, the overlay is removed once exitCount reaches getCloseLimitCount;
                // limit 3 removes it on the third counted exit. Otherwise every counted exit
                // removes it.
                if (triggered && lastPauseTime <= 0) {
                    exitCount += 1;
                    if (guideConfig != null && guideConfig.getCloseLimitSwitch() == 1) {
                        if (exitCount >= guideConfig.getCloseLimitCount()) {
                            removeOverlay();
                        }
                    } else {
                        removeOverlay();
                    }
                }
                // Cleared even when the exit was not counted, so the next exit needs a fresh
                // trigger.
                triggered = false;
            }
        };
    }

    public final void triggerIfEligible(int guideState) {
        if (!isEligibleAt(guideState)) {
            return;
        }
        if (interactiveView instanceof InteractiveHandle) {
            triggered = true;
            InteractiveHandle interactive = (InteractiveHandle) interactiveView;
            interactive.trigger(ExposureHandler.ClickEvent.LANDING_PAGE_INTERACTIVE_TRIGGER);
        }
    }

    public final void attachView(FrameLayout parent) {
        interactiveView.setListener(null);
        interactiveView.attach(parent, null);
        interactiveView.bindTarget(adView);
        // The event tracker reaches the handle only through its reporter, and only when the handle
        // is trackable.
        if (interactiveView instanceof TrackableHandle) {
            TrackableHandle interactive = (TrackableHandle) interactiveView;
            interactive.getReporter().setExposureHandler(eventTracker);
        }
    }

    public void setAdView(AdTarget target, Object animator) {
        // Only express targets are stored. Any other target leaves adView as it was.
        if (target instanceof ExpressTarget) {
            adView = target;
        }
    }

    public void setEventTracker(ExposureHandler tracker) {
        this.eventTracker = tracker;
    }

    // Auto trigger applies only when enabled and configured for the given stage
    public final boolean isEligibleAt(int guideState) {
        if (guideConfig == null) {
            return false;
        }
        if (guideConfig.getAutoTriggerSwitch() != 1) {
            return false;
        }
        // For example, switch 1 with stage 2 fires only from onPageLoaded, never from an image
        // load.
        if (guideConfig.getAutoTriggerStage() != guideState) {
            return false;
        }
        return true;
    }

    public final void addOverlay(FrameLayout parent) {
        // Without a guide image URL no overlay is built. That also means no stage-0 or stage-1
        // auto trigger and no mask click.
        if (!TextUtils.isEmpty(guideConfig.getGuideImageUrl())) {
            overlayLayout = new FrameLayout(context);
            // A semi-transparent black mask fills the container, with 30 dp side padding around
            // the centred guide image.
            overlayLayout.setBackgroundColor(Color.parseColor("#66000000"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int padding30 = UiUtils.Dimens.dp2px(context, 30.0F);
            overlayLayout.setLayoutParams(params);
            overlayLayout.setPadding(padding30, 0, padding30, 0);
            ImageView imageView = loadImageView(guideConfig.getGuideImageUrl());
            overlayLayout.addView(imageView);
            // Mask clicks trigger only when the mask click switch is 1; otherwise only the image
            // itself reacts.
            if (guideConfig.getMaskClickSwitch() == 1) {
                overlayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (interactiveView instanceof InteractiveHandle) {
                            triggered = true;
                            InteractiveHandle interactive = (InteractiveHandle) interactiveView;
                            interactive.trigger(ExposureHandler.ClickEvent.LANDING_PAGE_INTERACTIVE_TRIGGER);
                        }
                    }
                });
            }
            // With a null parent the overlay is still built, and its stage-0 trigger has already
            // fired, but nothing is shown.
            if (parent != null) {
                parent.addView(overlayLayout);
            }
        }
    }

    public final void removeOverlay() {
        // Acts on the most recent overlay only, since each addOverlay call replaces the reference.
        ScopeExpressContainer.ViewHelper.removeFromParent(overlayLayout);
    }

    /**
     * Implemented in setupCallbacks and handed to the landing page activity. The activity reports
     * link clicks, container readiness and lifecycle events through it.
     */
    public interface GuideCallback {
        void onLinkClicked(Context context, String url, boolean fromGuide);

        void onContainerReady(FrameLayout parent);

        void onPageLoaded();

        void onPagePaused();

        void onPageResumed();

        void onPageCreated();

        void onPageExit();
    }

    public class LandingPageActivityListener extends LandingPageLifecycleCallback {
        public LandingPageActivityListener() {
        }

        @Override
        public void onLandingPageCreated(ASNPLandingPageActivity landingPageActivity) {
            super.onLandingPageCreated(landingPageActivity);
            if (landingPageActivity != null) {
                landingPageActivity.setGuideCallback(guideCallback);
            }
            // Unregistering here makes the listener serve a single landing page.
            SdkRuntime.getInstance().getLandingPageMonitor().unregister(this);
        }
    }
}
