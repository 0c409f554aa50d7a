package io.dcloud.api.custom.base;

/**
 * Stand-in for the DCloud uni-ad runtime's privacy settings (no registry serves the runtime): what
 * the app lets an ad network read, as the runtime hands it to a custom adapter.
 */
public class UniAdPrivacyConfig {
    private final boolean canGetAndroidId;
    private final boolean canUsePhoneState;
    private final boolean canGetOAID;
    private final boolean canGetInstallAppList;
    private final boolean canGetMacAddress;
    private final boolean canUseLocation;
    private final boolean canUseWifiState;

    public UniAdPrivacyConfig(boolean canGetAndroidId, boolean canUsePhoneState, boolean canGetOAID,
                              boolean canGetInstallAppList, boolean canGetMacAddress,
                              boolean canUseLocation, boolean canUseWifiState) {
        this.canGetAndroidId = canGetAndroidId;
        this.canUsePhoneState = canUsePhoneState;
        this.canGetOAID = canGetOAID;
        this.canGetInstallAppList = canGetInstallAppList;
        this.canGetMacAddress = canGetMacAddress;
        this.canUseLocation = canUseLocation;
        this.canUseWifiState = canUseWifiState;
    }

    public boolean isCanGetAndroidId() {
        return canGetAndroidId;
    }

    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    public boolean isCanGetOAID() {
        return canGetOAID;
    }

    public boolean isCanGetInstallAppList() {
        return canGetInstallAppList;
    }

    public boolean isCanGetMacAddress() {
        return canGetMacAddress;
    }

    public boolean isCanUseLocation() {
        return canUseLocation;
    }

    public boolean isCanUseWifiState() {
        return canUseWifiState;
    }
}
