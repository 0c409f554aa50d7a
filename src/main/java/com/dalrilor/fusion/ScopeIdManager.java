/*
 * Keeps a device scope id in shared preferences. getScopeId returns the stored value; when it is
 * missing or empty, generateScopeId hashes device identifiers, the IP and the current time, saves
 * the result under "scopeID" and returns it.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.text.TextUtils;

public abstract class ScopeIdManager {
    public static String generateScopeId(Context context) {
        String deviceId = DeviceIdUtil.getDeviceId();
        String deviceSn = DeviceIdUtil.getDeviceSn();
        String imei = DeviceIdUtil.getImei();
        String oaid = DeviceIdUtil.getOaid();
        String androidId = DeviceIdUtil.getAndroidId();
        String ip = DeviceIdUtil.getIp();
        // The timestamp makes every generated id differ, so the id stays stable only because later
        // reads find the stored one; any null identifier is joined as the text "null".
        String tsLong = "" + System.currentTimeMillis();
        String content = deviceId + deviceSn + imei + oaid + androidId + ip + tsLong;
        String scopeId = HashUtil.hash(content);
        SharedPrefs.putString(
                context,
                SharedPrefs.getDefaultName(),
                "scopeID",
                scopeId
        );
        return scopeId;
    }
    public static String getScopeId(Context context) {
        String scopeId = SharedPrefs.getString(
                context,
                SharedPrefs.getDefaultName(),
                "scopeID",
                null

        );
        if (TextUtils.isEmpty(scopeId)){
            return generateScopeId(context);
        }
        return scopeId;
    }
}
