package com.zenvero.advista.sdk;

/**
 * Stand-in for the Advista ad SDK's privacy settings (no registry serves the SDK): the app
 * overrides the answers it wants to change; every other one keeps the default here, which allows.
 */
public class AdConfig {
    public boolean isUsePersonalRecommend() {
        return true;
    }

    public boolean isCanGetAndroidId() {
        return true;
    }

    public boolean isCanGetImei() {
        return true;
    }

    public boolean isCanGetOaid() {
        return true;
    }

    public boolean isCanGetAppList() {
        return true;
    }

    public boolean isCanGetMac() {
        return true;
    }

    public boolean isCanGetGeo() {
        return true;
    }

    public boolean isCanGetWifiState() {
        return true;
    }
}
