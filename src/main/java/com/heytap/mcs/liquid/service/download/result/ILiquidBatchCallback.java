/*
 * Binder callback through which the batch service reports the requests that failed. The Proxy
 * writes the list of SeedingRequestResult with writeTypedList and sends transaction
 * TRANSACTION_onFailed. The Stub rebuilds the list with createTypedArrayList and then calls
 * onFailed. Both ends must agree on DESCRIPTOR and on the parcel form of SeedingRequestResult.
 */
package com.heytap.mcs.liquid.service.download.result;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.heytap.mcs.liquid.model.SeedingRequestResult;

import java.util.List;

/**
 * Binder callback that hands the caller of a batch the requests that could not be shown.
 */
public interface ILiquidBatchCallback extends IInterface {
    String DESCRIPTOR = "com.heytap.mcs.liquid.service.download.result.ILiquidBatchCallback";

    void onFailed(List<SeedingRequestResult> results) throws RemoteException;

    abstract class Stub extends Binder implements ILiquidBatchCallback {
        static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when one is registered in this process, a Proxy otherwise, and
         * null for a null binder.
         */
        public static ILiquidBatchCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILiquidBatchCallback) {
                return (ILiquidBatchCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onFailed) {
                data.enforceInterface(DESCRIPTOR);
                // Rebuilds each element through SeedingRequestResult.CREATOR; a list sent as null
                // arrives as null, and an empty list arrives as an empty list.
                onFailed(data.createTypedArrayList(SeedingRequestResult.CREATOR));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILiquidBatchCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFailed(List<SeedingRequestResult> results) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written as length -1; each element is preceded by a presence
                    // flag and followed by its own fields.
                    data.writeTypedList(results);
                    // Two-way call: the caller waits until onFailed has returned on the other
                    // side.
                    remote.transact(TRANSACTION_onFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so an exception from transact still frees both parcels.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
