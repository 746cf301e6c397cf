/*
 * Carries the result of a notification permission request back across processes through one binder
 * interface with two one-way calls. Proxy funnels both calls through call, which writes the
 * interface token and, only for onFailure, the code and then the message. Stub.onTransact checks
 * the token and reads the arguments back in that same order before invoking the app's
 * implementation. asInterface returns the local Stub when the binder lives in the same process,
 * and a Proxy otherwise.
 */
package com.dratefen.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder an app hands to the notification permission screen, to hear whether the user granted
 * the permission: onSuccess, or onFailure with the result code and a message.
 */
public interface INotifiPermissionCallback extends IInterface {
    String DESCRIPTOR = "com.dratefen.aidl.INotifiPermissionCallback";

    void onSuccess() throws RemoteException;

    void onFailure(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements INotifiPermissionCallback {
        static final int TRANSACTION_onSuccess = FIRST_CALL_TRANSACTION;
        /**
         * Codes follow FIRST_CALL_TRANSACTION in declaration order, and both sides must agree on
         * them.
         */
        static final int TRANSACTION_onFailure = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INotifiPermissionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INotifiPermissionCallback) {
                return (INotifiPermissionCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read before the string because call writes them in that order;
                    // swapping the reads would misread the parcel.
                    int failureCode = data.readInt();
                    onFailure(failureCode, data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements INotifiPermissionCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                // Passes a dummy code and a null message that call skips because withArgs is
                // false, so the parcel holds only the token.
                call(TRANSACTION_onSuccess, 0, null, false);
            }

            @Override
            public void onFailure(int code, String message) throws RemoteException {
                call(TRANSACTION_onFailure, code, message, true);
            }

            private void call(int transaction, int code, String message, boolean withArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withArgs) {
                        data.writeInt(code);
                        data.writeString(message);
                    }
                    // One-way with no reply parcel: the caller does not wait for the app's
                    // callback to run, and the Stub writes no reply for these codes.
                    remote.transact(transaction, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
