package com.dalrilor.fusion;

import android.content.Context;

import com.dalrilor.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.prefab.ScopeExpressContainer;

/**
 * Contract for a rendered ad scope view: visibility, click and exposure listeners, its express
 * root and release.
 */
public interface AdScopeView {
    void setAdVisible(boolean isVisible);
    void setExpressRoot(ScopeExpressContainer scopeExpressContainer);
    ScopeExpressContainer getExpressRoot();
    void setClickListener(AdClick.AdInteraction adInteraction);
    void release();
    void setScopeViewID(String s);
    String getScopeViewID();
    void setClickable(boolean b);
    void setExposureListener(AdSlot.AdSlotConfig adSlotConfig);
    int getLayer();
    void setCallback(ScopeCallback scopeCallback);
    Context getContext();
    /**
     * Reports a token on success or a message on failure.
     */
    interface ScopeCallback{
        void onResult(String token);
        void onFailure(String msg);
    }
}
