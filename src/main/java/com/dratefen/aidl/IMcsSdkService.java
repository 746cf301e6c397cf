/*
 * Defines a one-method binder interface and its two sides: Stub, which the service extends to
 * receive process calls, and Proxy, which writes the bundle into a parcel for a remote binder.
 * asInterface picks between them. A caller in the service's own process gets the Stub itself and
 * skips parceling, while a caller elsewhere goes through Proxy and the binder driver.
 */
package com.dratefen.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The push SDK's binder to the MCS service: one call that hands over a bundle of the app's request.
 */
public interface IMcsSdkService extends IInterface {
    String DESCRIPTOR = "com.dratefen.aidl.IMcsSdkService";

    void process(Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IMcsSdkService {
        static final int TRANSACTION_process = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMcsSdkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMcsSdkService) {
                return (IMcsSdkService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_process) {
                // Checks the token that Proxy writes first, so a parcel from another interface
                // fails here instead of being misread.
                data.enforceInterface(DESCRIPTOR);
                // The leading int is a null marker that matches Proxy: 0 delivers null, and any
                // other value is followed by the bundle's contents.
                process(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IMcsSdkService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * One-way, as the SDK fires requests without waiting for the service.
             */
            @Override
            public void process(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // No reply parcel is passed, because the one-way flag makes the call return at
                    // once; nothing the service throws comes back to the caller.
                    remote.transact(TRANSACTION_process, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel goes back even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
