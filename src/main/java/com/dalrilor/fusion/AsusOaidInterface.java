/*
 * Binder client for a remote OAID service. asInterface turns an IBinder into an AsusOaidInterface:
 * it returns the local implementation when queryLocalInterface finds one, and otherwise wraps the
 * binder in OaidProxy. Each proxy call writes the interface token into a pooled Parcel, sends a
 * numbered transaction and reads the reply. When transact returns false and a static default
 * implementation is set, the call is delegated to that default instead.
 */
package com.dalrilor.fusion;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AsusOaidInterface extends IInterface {
    String getOAID() throws RemoteException;

    boolean isSupport() throws RemoteException;

    abstract class OaidStub extends Binder implements AsusOaidInterface {

        public static AsusOaidInterface getDefaultImpl() {
            return OaidStub.OaidProxy.sDefaultImpl;
        }

        /**
         * A null binder yields null, so callers must check the result before calling through it.
         */
        public static AsusOaidInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                return (iInterface != null && iInterface instanceof AsusOaidInterface) ? (AsusOaidInterface) iInterface : new OaidStub.OaidProxy(obj);
            }
        }

        public static class OaidProxy implements AsusOaidInterface {

            /**
             * Static fallback shared by all proxies. It is consulted only when transact returns
             * false and this field is non-null.
             */
            public static AsusOaidInterface sDefaultImpl;

            public IBinder remote;

            public OaidProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOAID() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    // Transaction number 3 is sent for getOAID, while isSupport sends 1.
                    boolean _status = remote.transact(3, data, reply, 0);
                    if (!_status && OaidStub.getDefaultImpl() != null) {
                        result = OaidStub.getDefaultImpl().getOAID();
                        return result;
                    } else {
                        // readException rethrows any exception the remote side wrote into the
                        // reply. It must come before readString so the reply is read from the
                        // right position.
                        reply.readException();
                        result = reply.readString();
                    }
                } finally {
                    // Both parcels come from Parcel.obtain, so they are recycled in finally even
                    // when transact or the fallback throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isSupport() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    boolean _status = remote.transact(1, data, reply, 0);
                    if (!_status && OaidStub.getDefaultImpl() != null) {
                        result = OaidStub.getDefaultImpl().isSupport();
                        return result;
                    } else {
                        reply.readException();
                        // The boolean arrives as an int, and any non-zero value means true.
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
