/*
 * Client side of a binder call to the speech assistant. asInterface turns an IBinder into an
 * ISpeechAssistantApi, returning the local object when the binder lives in this process and
 * otherwise a Proxy that marshals synthesize into a Parcel transaction.
 */
package com.heytap.speechassist.engine.api;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the speech assistant's service: synthesize speaks a text and reports its
 * progress to the listener.
 */
public interface ISpeechAssistantApi extends IInterface {

    void synthesize(String text, ITtsListener listener) throws RemoteException;

    /**
     * This Stub does not extend Binder and has no onTransact, so it can only wrap a remote service
     * and cannot serve calls itself.
     */
    abstract class Stub {
        public static final String DESCRIPTOR = "com.heytap.speechassist.engine.api.ISpeechAssistantApi";
        public static final int TRANSACTION_synthesize = 1;

        public static ISpeechAssistantApi asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof ISpeechAssistantApi) {
                return (ISpeechAssistantApi) iInterface;
            }
            return new Proxy(iBinder);
        }

        public static class Proxy implements ISpeechAssistantApi {
            public final IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void synthesize(String text, ITtsListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    // A null listener is sent as a null binder, so the service receives no
                    // listener.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 make the call synchronous, so this thread blocks until the service
                    // replies.
                    this.mRemote.transact(TRANSACTION_synthesize, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
