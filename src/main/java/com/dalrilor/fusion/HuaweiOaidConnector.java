package com.dalrilor.fusion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class HuaweiOaidConnector {

    public Context context;
    /**
     * Capacity 1 hands the binder from the connection callback to the thread blocked in fetchOaid;
     * a second put before the take would block.
     */
    public final LinkedBlockingQueue<IBinder> connectionQueue = new LinkedBlockingQueue<>(1);
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                connectionQueue.put(service);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public HuaweiOaidConnector(Context context) {
        this.context = context;
    }

    public void fetchOaid(OaidHelper.OaidCallback callback) {
        // 仅检查 com.huawei.hwid 是否已安装，结果不影响后续绑定
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Binding runs whether or not the package lookup above succeeded.
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // take() waits with no timeout until onServiceConnected runs, which is delivered
                // on the main thread, so fetchOaid must not run on the main thread.
                IBinder binder = connectionQueue.take();
                OpenDeviceIdProxy idService = new OpenDeviceIdProxy(binder);
                String oaid = idService.getOaid();
                idService.isLimitAdTrackingEnabled();
                if (callback != null)
                    callback.onOaidReceived(oaid);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                // Reached only when binding succeeded; it unbinds whether or not the read worked.
                context.unbindService(serviceConnection);
            }
        }
    }

}
