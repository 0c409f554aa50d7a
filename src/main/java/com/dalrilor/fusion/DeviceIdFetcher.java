/*
 * Binds to a device ID service named by an explicit package and class. It wraps the returned
 * binder in a DeviceIdProxy and hands the identifier string to an OaidCallback. The callback is
 * stored before binding and reused when the connection arrives. The proxy, kept in
 * deviceIdService, is shared between fetchDeviceId and the connection.
 */
package com.dalrilor.fusion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DeviceIdFetcher {
    public IdProvider deviceIdService;
    public Context context;
    public OaidHelper.OaidCallback callback;


    public DeviceIdFetcher(Context context) {
        this.context = context;

    }

    public void fetchDeviceId(OaidHelper.OaidCallback callback) {
        this.callback = callback;
        Intent intent = new Intent();
        intent.setClassName(
                "com.zui.deviceidservice",
                "com.zui.deviceidservice.DeviceidService");
        // If the bind request fails, for example when no such service is installed, the method
        // returns quietly and the callback is never invoked.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            return;
        }

        // The proxy comes only from onServiceConnected. When none is held yet, this call returns
        // and onServiceConnected calls back.
        if (deviceIdService != null) {
            String token = deviceIdService.getOaid();

            if (callback != null) {
                callback.onOaid(token);
            }
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // getOaid yields null when the transaction fails, and that null is passed to the
            // callback unchanged.
            deviceIdService = new DeviceIdProxy(service);
            if (callback != null) {
                callback.onOaid(deviceIdService.getOaid());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

}
