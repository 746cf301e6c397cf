/*
 * Sends a single int state notification across processes over Binder. Stub.asInterface returns an
 * in-process implementation directly or wraps a remote binder in Proxy2. Proxy2 writes the
 * descriptor token and the int, then sends transaction code 1. On the receiving side,
 * Stub.onTransact checks the token, reads the int and calls onSdkStateChanged. A process-wide
 * fallback, settable once, handles calls the remote side does not.
 */
package com.heytap.speechassist.engine.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISDKStateChangeListener extends IInterface {
    void onSdkStateChanged(int state) throws RemoteException;

    public static abstract class Stub extends Binder implements ISDKStateChangeListener {
        public static final String DESCRIPTOR = "com.heytap.speechassist.engine.api.ISDKStateChangeListener";
        public static final int TRANSACTION_onSdkStateChanged = 1;

        public Stub() {
            attachInterface(this, "com.heytap.speechassist.engine.api.ISDKStateChangeListener");
        }

        /**
         * Returns null for a null binder. An in-process implementation is returned as is, so calls
         * skip parceling; anything else is wrapped in a new Proxy2.
         */
        public static ISDKStateChangeListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.speechassist.engine.api.ISDKStateChangeListener");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISDKStateChangeListener)) {
                return new Proxy2(iBinder);
            }
            return (ISDKStateChangeListener) queryLocalInterface;
        }

        public static ISDKStateChangeListener getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        /**
         * Returns false and changes nothing when impl is null or a fallback is already installed.
         */
        public static boolean setDefaultImpl(ISDKStateChangeListener impl) {
            if (Proxy2.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy2.sDefaultImpl = impl;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is the only method. INTERFACE_TRANSACTION replies with the descriptor, and
            // other codes go to Binder's own handling.
            if (code != 1) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.heytap.speechassist.engine.api.ISDKStateChangeListener");
                return true;
            }
            // Throws if the token written by the proxy before the int does not match this
            // descriptor.
            data.enforceInterface("com.heytap.speechassist.engine.api.ISDKStateChangeListener");
            onSdkStateChanged(data.readInt());
            reply.writeNoException();
            return true;
        }

        public static class Proxy2 implements ISDKStateChangeListener {
            public static ISDKStateChangeListener sDefaultImpl;
            public IBinder mRemote;

            public Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return "com.heytap.speechassist.engine.api.ISDKStateChangeListener";
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.heytap.speechassist.engine.api.ISDKStateChangeListener
            public void onSdkStateChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISDKStateChangeListener");
                    data.writeInt(state);
                    // If transact returns false and a fallback exists, the call goes to the
                    // fallback locally. Otherwise any exception written by the remote side is
                    // rethrown by readException.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        sDefaultImpl.onSdkStateChanged(state);
                    }
                } finally {
                    // Recycling in finally releases both parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A no-op listener with no binder, for places that need a listener but want no notifications.
     */
    class Default implements ISDKStateChangeListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.heytap.speechassist.engine.api.ISDKStateChangeListener
        public void onSdkStateChanged(int state) throws RemoteException {}
    }
}
