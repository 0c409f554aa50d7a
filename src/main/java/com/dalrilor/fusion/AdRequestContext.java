/*
 * Accessor contract for the Android context, slot config, request config and ad response, with a
 * factory that builds the default implementation from those four values.
 */
package com.dalrilor.fusion;

import android.content.Context;

import ad.data.AdObject;
import request.RequestConfig;

public interface AdRequestContext {
    Context getContext();

    AdSlotConfig getAdSlot();

    RequestConfig getConfig();

    AdObject getAdResponse();

    public abstract class AdRequestContextFactory {
        public static AdRequestContext create(Context context, AdObject adResponse, AdSlotConfig adSlot, RequestConfig config) {
            return new DefaultRequestContext(context, adResponse, adSlot, config);
        }
    }
}
