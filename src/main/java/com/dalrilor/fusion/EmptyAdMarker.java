/*
 * Marker for an empty ad. All instances compare equal and share one hash code, so INSTANCE can
 * stand for any of them.
 */
package com.dalrilor.fusion;

/**
 * 空广告标记
 */
public final class EmptyAdMarker extends AdMarker {
    public static final EmptyAdMarker INSTANCE = new EmptyAdMarker();

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EmptyAdMarker;
    }

    @Override
    public int hashCode() {
        return EmptyAdMarker.class.hashCode();
    }
}
