/*
 * Client-side stub that reads one string from a remote binder by hand-marshalling a call with
 * transaction code 1 under a fixed interface token.
 */
package com.dalrilor.fusion;

import android.os.IBinder;
import android.os.Parcel;

public class DeviceIdProxy implements IdProvider {

    public IBinder binder;

    public DeviceIdProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public String getOaid() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            binder.transact(1, data, reply, 0);
            // readException rethrows any exception the remote side wrote. That exception, like any
            // other failure, is caught below, logged, and turns into a null result.
            reply.readException();
            return reply.readString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return null;
    }


}
