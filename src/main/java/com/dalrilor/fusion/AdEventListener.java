/*
 * Callback contract with one method for a loaded AdObject and one for an event key with its
 * request config and provider id.
 */
package com.dalrilor.fusion;

import ad.data.AdObject;
import request.RequestConfig;

public interface AdEventListener {
    void onAdLoaded(AdObject adObject);

    void onAdEvent(AdEventKey adEventKey, RequestConfig requestConfig, String providerId);
}
