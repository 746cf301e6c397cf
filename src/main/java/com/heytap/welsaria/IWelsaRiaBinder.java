/*
 * Binder contract through which other apps reach the push service, with three calls that share one
 * parcel layout: the interface token, an int presence flag followed by the Bundle when it is 1,
 * then the callback's binder. Proxy.call writes that layout for every code, and Stub.onTransact
 * reads it once before choosing the method by code, so a layout change for one call must be made
 * for all three.
 */
package com.heytap.welsaria;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The push service's binder for other apps (what aidl would generate): send reports a message
 * event, register asks for a token and request deletes it; each answers through the callback.
 */
public interface IWelsaRiaBinder extends IInterface {
    String DESCRIPTOR = "com.heytap.welsaria.IWelsaRiaBinder";
    int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 1;
    /**
     * The three codes must stay consecutive, because onTransact accepts the range from send to
     * request; for example FIRST_CALL_TRANSACTION is 1, so codes 1 to 3 are handled.
     */
    int TRANSACTION_request = IBinder.FIRST_CALL_TRANSACTION + 2;

    void send(Bundle bundle, ICallback callback) throws RemoteException;

    void register(Bundle bundle, ICallback callback) throws RemoteException;

    void request(Bundle bundle, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWelsaRiaBinder {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWelsaRiaBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWelsaRiaBinder ? (IWelsaRiaBinder) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code goes to Binder, which serves system transactions such as interface
            // queries.
            if (code < TRANSACTION_send || code > TRANSACTION_request) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            // A callback in the same process comes back as the local Stub, and a null binder gives
            // a null callback, so the methods get null when the caller passed none.
            ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
            if (code == TRANSACTION_send) {
                send(bundle, callback);
            } else if (code == TRANSACTION_register) {
                register(bundle, callback);
            } else {
                request(bundle, callback);
            }
            // Reached only when the method returned normally; the methods return nothing, so the
            // reply carries just the no-exception marker.
            reply.writeNoException();
            return true;
        }
    }

    class Proxy implements IWelsaRiaBinder {
        public final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        public void call(int code, Bundle bundle, ICallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // Written last, after the Bundle, matching the read order in onTransact.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                // Flags 0 make the call synchronous, so it blocks until the service's onTransact
                // returns.
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                // The parcels are recycled even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void send(Bundle bundle, ICallback callback) throws RemoteException {
            call(TRANSACTION_send, bundle, callback);
        }

        @Override
        public void register(Bundle bundle, ICallback callback) throws RemoteException {
            call(TRANSACTION_register, bundle, callback);
        }

        @Override
        public void request(Bundle bundle, ICallback callback) throws RemoteException {
            call(TRANSACTION_request, bundle, callback);
        }
    }
}
