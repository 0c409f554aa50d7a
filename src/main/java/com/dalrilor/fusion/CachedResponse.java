/*
 * Immutable holder of a cached ad response that exposes its id, metadata, payload bytes, source
 * and cacheable flag through the CacheSource getters.
 */
package com.dalrilor.fusion;

public class CachedResponse implements CacheSource {
    public final String adId;
    public final ResponseMeta meta;
    public final byte[] payload;
    public final ResponseSource source;
    public final boolean cacheable;

    public CachedResponse(String adId, ResponseMeta meta, byte[] payload, ResponseSource source, boolean cacheable) {
        this.adId = adId;
        this.meta = meta;
        this.payload = payload;
        this.source = source;
        this.cacheable = cacheable;
    }

    public CachedResponse(String adId, CacheSource response) {
        // Copies metadata, source and cacheable flag from another CacheSource under a new id, but
        // keeps an empty payload in place of the other's bytes.
        this(adId, response.getMeta(), new byte[0], response.getSource(), response.isCacheable());
    }

    @Override
    public String getAdId() {
        return this.adId;
    }

    @Override
    public ResponseMeta getMeta() {
        return this.meta;
    }

    @Override
    public byte[] getPayload() {
        // Returns the stored array itself, so a caller that changes it changes this object's
        // payload.
        return this.payload;
    }

    @Override
    public ResponseSource getSource() {
        return this.source;
    }

    @Override
    public boolean isCacheable() {
        return this.cacheable;
    }
}
