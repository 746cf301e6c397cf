/*
 * Binder contract for delivering a Response back to a caller, in both directions: a callback
 * object extends Stub to receive calls, and Proxy sends onResponse across processes. Both sides
 * share one wire layout: the interface token, an int presence flag, then the Response fields when
 * the flag is 1.
 */
package com.heytap.welsaria;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's callback for a push service request, across processes (what aidl would generate).
 */
public interface ICallback extends IInterface {
    String DESCRIPTOR = "com.heytap.welsaria.ICallback";
    int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION;

    void onResponse(Response response) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICallback ? (ICallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResponse) {
                // Throws SecurityException if the caller wrote a different interface token.
                data.enforceInterface(DESCRIPTOR);
                // A zero flag maps to a null Response, matching Proxy.onResponse, which writes 0
                // for null.
                onResponse(data.readInt() != 0 ? Response.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            // Unknown codes fall through to Binder, which handles the system transactions.
            return super.onTransact(code, data, reply, flags);
        }
    }

    class Proxy implements ICallback {
        public final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onResponse(Response response) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (response != null) {
                    data.writeInt(1);
                    response.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                remote.transact(TRANSACTION_onResponse, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
