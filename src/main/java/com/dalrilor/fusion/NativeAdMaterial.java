package com.dalrilor.fusion;

/**
 * Read-only display material of one native ad.
 */
public interface NativeAdMaterial {

    String getElements();

    String getIconUrl();

    String getTitle();

    String getImageUrl();

    boolean isVideo();

}
