/*
 * Binder plumbing for a one-method callback. On the calling side, onResult goes through a Proxy
 * that parcels the int code and sends transaction TRANSACTION_onResult. On the receiving side,
 * Stub.onTransact unpacks the code and calls the real onResult. The DESCRIPTOR string ties the two
 * ends together and must be identical on both.
 */
package com.heytap.mcs.liquid.service.download.result;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that hands a caller the result code of its association query.
 */
public interface IDrasaRelCallback extends IInterface {
    String DESCRIPTOR = "com.heytap.mcs.liquid.service.download.result.IDrasaRelCallback";

    void onResult(int code) throws RemoteException;

    abstract class Stub extends Binder implements IDrasaRelCallback {
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, so calls skip parceling;
         * otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static IDrasaRelCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrasaRelCallback) {
                return (IDrasaRelCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder implements, and the reply is
            // DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onResult) {
                // Rejects a parcel whose interface token is not DESCRIPTOR by throwing
                // SecurityException.
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readInt());
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDrasaRelCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    // Flag 0 makes a two-way call: the caller blocks until the receiver returns,
                    // and readException rethrows an exception the receiver sent back.
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, including when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
