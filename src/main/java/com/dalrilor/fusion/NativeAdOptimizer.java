/*
 * Sets up optimize frames around a native ad view on the main thread and drives their lifecycle.
 * bindView posts the creation of the view, slide and touch frames at once, and posts the area
 * frame after the area rule's delay. Each frame is enabled by its own flag or rule and gets an
 * optimize handle wired to the settings, the target and the frame listener. Those values and the
 * weak view reference are read when the posted tasks run, so bindTarget and setFrameListener take
 * effect only if called before then.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dalrilor.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.opt.AreaOptimizeFrame;
import com.dalrilor.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.opt.BaseOptimizeFrame;
import com.dalrilor.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.opt.SlideOptimizeFrame;
import com.dalrilor.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.opt.TouchOptimizeFrame;

import java.lang.ref.WeakReference;

public class NativeAdOptimizer {

    /**
     * Handles and the touch frame are built with the application context, while the other frames
     * use the bound view's context.
     */
    public final Context appContext;
    /**
     * Main-looper handler; frames are created, paused and resumed through it, except
     * releaseSlideFrame, which runs on the caller's thread.
     */
    public final Handler handler;
    public final OptimizeConfig.Settings adData;
    public BaseOptimizeFrame areaFrame;
    /**
     * Attached to the view held by viewRef, not to the view passed to bindView.
     */
    public BaseOptimizeFrame runningFrame;
    public BaseOptimizeFrame slideFrame;
    public BaseOptimizeFrame touchFrame;

    public ExposureHandler frameListener;
    public AdTarget adEventHandler;
    /**
     * Weak reference to the close-listener view; once it is cleared, no view frame is created.
     */
    public WeakReference viewRef;

    public NativeAdOptimizer(Context context, OptimizeConfig.Settings adData) {
        this.appContext = context.getApplicationContext();
        this.adData = adData;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Zero when there are no settings or no area rule, so the area frame is then posted without
     * delay.
     */
    public final long getAdDelay() {
        if (adData == null || adData.getAreaRule() == null) {
            return 0;
        }
        return adData.getAreaRule().getDelay();
    }

    public BaseOptimizeFrame createAreaFrame(Context context) {
        OptimizeRules.AreaRule areaRule = adData.getAreaRule();
        // Null unless the area rule exists and its flag is on.
        if (areaRule != null && FlagUtil.isOn(areaRule.getFlag())) {
            return new AreaOptimizeFrame(context, adData);
        }
        return null;
    }

    public void bindView(final View view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = view.getContext();
                // Checked when the task runs, so null settings abort every frame this task would
                // create.
                if (context == null || adData == null) {
                    return;
                }
                // Only view groups get these frames; the delayed area task below does not make
                // this check.
                if (!(view instanceof ViewGroup)) {
                    return;
                }
                runningFrame = createViewFrame(context);
                if (runningFrame != null) {
                    // The view frame and the area frame both load handles under the id "opt",
                    // while slide and touch use their own ids.
                    loadOptimizeFrame("opt", runningFrame);
                    runningFrame.start();
                }
                slideFrame = createSlideFrame(context);
                if (slideFrame != null) {
                    loadOptimizeFrame("opts", slideFrame);
                    slideFrame.attachView(view);
                    slideFrame.start();
                }
                touchFrame = createTouchFrame();
                if (touchFrame != null) {
                    loadOptimizeFrame("optt", touchFrame);
                    touchFrame.attachView(view);
                    touchFrame.start();
                }
            }
        });

        // Runs getAdDelay milliseconds later; a rule delay of 500 posts the area frame half a
        // second after the others.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = view.getContext();
                if (context == null || adData == null) {
                    return;
                }
                areaFrame = createAreaFrame(context);
                if (areaFrame != null) {
                    loadOptimizeFrame("opt", areaFrame);
                    areaFrame.attachView(view);
                    areaFrame.start();
                }
            }
        }, getAdDelay());
    }

    /**
     * The target is stored only if it is an ExpressTarget, and the view only if the target is also
     * an AdCloseListener and the object is a View; any other case leaves the earlier values in
     * place.
     */
    public void bindTarget(AdTarget adTarget, Object view) {
        if (adTarget instanceof ExpressTarget) {
            adEventHandler = adTarget;
        }
        if ((adTarget instanceof AdCloseListener) && (view instanceof View)) {
            viewRef = new WeakReference((View) view);
        }
    }

    public void setFrameListener(ExposureHandler exposureHandler) {
        this.frameListener = exposureHandler;
    }

    /**
     * If the factory returns no handle, the frame is left without one. Otherwise the handle is
     * configured, attached to the frame, pointed at the current target and, when it owns a
     * listener holder, at the current frame listener, and then set on the frame.
     */
    public final void loadOptimizeFrame(String id, BaseOptimizeFrame frame) {
        OptimizeHandle optimizeHandle = OptimizeFactory.create(appContext, id, false);
        if (optimizeHandle != null) {
            optimizeHandle.setConfig(adData);
            optimizeHandle.attach(frame, null);
            optimizeHandle.setTarget(adEventHandler);
            if (optimizeHandle instanceof FrameOwner) {
                FrameOwner frameOwner = (FrameOwner) optimizeHandle;
                frameOwner.getListenerHolder().setListener(frameListener);
            }
            frame.setHandle(optimizeHandle);
        }
    }

    public BaseOptimizeFrame createTouchFrame() {
        // A touch frame is built when either the screen flag or the click flag is on, and it is
        // told which of the two are active.
        boolean scrEff = FlagUtil.isOn(adData.getScreenFlag());
        boolean clkEff = FlagUtil.isOn(adData.getClickFlag());
        if (scrEff || clkEff) {
            return new TouchOptimizeFrame(appContext, adData, scrEff, clkEff);
        }
        return null;
    }

    public BaseOptimizeFrame createViewFrame(Context context) {
        // Needs both the view flag and a referenced view that is still alive; otherwise no frame
        // is made.
        if (FlagUtil.isOn(adData.getViewFlag())) {
            BaseOptimizeFrame baseOptimizeFrame = new BaseOptimizeFrame(context, adData);
            if (viewRef != null && viewRef.get() != null) {
                baseOptimizeFrame.attachView((View) viewRef.get());
                return baseOptimizeFrame;
            }
        }
        return null;
    }

    public BaseOptimizeFrame createSlideFrame(Context context) {
        OptimizeRules.SlideRule slideRule = adData.getSlideRule();
        if (slideRule != null && FlagUtil.isOn(slideRule.getFlag())) {
            return new SlideOptimizeFrame(context, adData);
        }
        return null;
    }

    /**
     * Only the area and slide frames are paused here, yet resumeFrames resumes all four.
     */
    public void pauseFrames() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (areaFrame != null) {
                    areaFrame.pause();
                }
                if (slideFrame != null) {
                    slideFrame.pause();
                }
            }
        });
    }

    /**
     * Not posted to the handler, so it runs on the caller's thread, unlike pause and resume.
     */
    public void releaseSlideFrame() {
        if (slideFrame != null) {
            slideFrame.release();
        }
    }

    public void resumeFrames() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (slideFrame != null) {
                    slideFrame.resume();
                }
                if (areaFrame != null) {
                    areaFrame.resume();
                }
                if (runningFrame != null) {
                    runningFrame.resume();
                }
                if (touchFrame != null) {
                    touchFrame.resume();
                }
            }
        });
    }
}
