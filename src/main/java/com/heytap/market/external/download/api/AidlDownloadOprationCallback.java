/*
 * Sends one operation result, an int code and a text description, across a binder from one process
 * to another. Stub is the receiving side: it decodes transaction 1 and calls the implementor's
 * onOperationResult. asInterface gives callers either the local object itself or an
 * OperationCallbackProxy, which writes the same two values into a Parcel in the same order. A
 * static default implementation, set at most once, takes calls that the remote binder returns
 * false for.
 */
package com.heytap.market.external.download.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlDownloadOprationCallback extends IInterface {
    void onOperationResult(int result, String desc) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so it has no binder that could be sent to
     * another process.
     */
    class OperationCallbackEmptyImpl implements AidlDownloadOprationCallback {
        @Override // com.heytap.market.external.download.api.AidlDownloadOprationCallback
        public void onOperationResult(int result, String desc) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public abstract class Stub extends Binder implements AidlDownloadOprationCallback {
        public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlDownloadOprationCallback";
        public static final int TRANSACTION_onOperationResult = 1;

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface on this binder return this
            // object, so asInterface in the same process skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlDownloadOprationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or one that is registered for a different interface,
            // is wrapped in a proxy.
            if (iin == null || !(iin instanceof AidlDownloadOprationCallback)) {
                return new OperationCallbackProxy(obj);
            }
            return (AidlDownloadOprationCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes other than 1 go to Binder's default handling, except the descriptor query,
            // which is answered with DESCRIPTOR.
            if (code != TRANSACTION_onOperationResult) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Checks the token that the proxy wrote with writeInterfaceToken, then reads the int
            // and the string in the proxy's write order.
            data.enforceInterface(DESCRIPTOR);
            onOperationResult(data.readInt(), data.readString());
            reply.writeNoException();
            return true;
        }

        public static class OperationCallbackProxy implements AidlDownloadOprationCallback {
            public IBinder remote;
            public static AidlDownloadOprationCallback sDefaultImpl;

            public OperationCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.heytap.market.external.download.api.AidlDownloadOprationCallback
            public void onOperationResult(int result, String desc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(desc);
                    // Flag 0 makes the call wait for the reply. If transact returns false and a
                    // default is set, that local object gets the call; otherwise readException
                    // rethrows any exception the remote side wrote.
                    if (this.remote.transact(Stub.TRANSACTION_onOperationResult, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    sDefaultImpl.onOperationResult(result, desc);
                } finally {
                    // The pooled parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null value is kept. Null returns false and leaves the slot empty, and
         * any call after the slot is set throws. The slot is static and shared by every proxy.
         */
        public static boolean setDefaultImpl(AidlDownloadOprationCallback impl) {
            if (OperationCallbackProxy.sDefaultImpl == null) {
                if (impl != null) {
                    OperationCallbackProxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static AidlDownloadOprationCallback getDefaultImpl() {
            return OperationCallbackProxy.sDefaultImpl;
        }
    }
}
