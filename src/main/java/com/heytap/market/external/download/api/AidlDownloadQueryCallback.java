/*
 * Delivers one query result across a binder: an int code, a description and a single ZendaLioInfo
 * that may be null. The info travels as a 0/1 presence flag followed, when the flag is 1, by what
 * its writeToParcel writes. onTransact reads the flag and either rebuilds the object through
 * ZendaLioInfo.CREATOR or passes null. asInterface returns the local Stub object or a
 * QueryCallbackProxy. A static default implementation, set at most once, takes calls that the
 * remote binder returns false for.
 */
package com.heytap.market.external.download.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlDownloadQueryCallback extends IInterface {
    void onQueryResult(int result, String desc, ZendaLioInfo info) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to send across
     * processes.
     */
    class QueryCallbackEmptyImpl implements AidlDownloadQueryCallback {
        @Override // com.heytap.market.external.download.api.AidlDownloadQueryCallback
        public void onQueryResult(int result, String desc, ZendaLioInfo info) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public abstract class Stub extends Binder implements AidlDownloadQueryCallback {
        public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlDownloadQueryCallback";
        public static final int TRANSACTION_onQueryResult = 1;

        public Stub() {
            // With this registration, queryLocalInterface in the same process returns this object
            // and no proxy is made.
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlDownloadQueryCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or one for another interface, is wrapped in a proxy.
            if (iin == null || !(iin instanceof AidlDownloadQueryCallback)) {
                return new QueryCallbackProxy(obj);
            }
            return (AidlDownloadQueryCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any code other than 1 goes to Binder's default handling, except the descriptor
            // query, which is answered here.
            if (code != TRANSACTION_onQueryResult) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            int _arg0 = data.readInt();
            String _arg1 = data.readString();
            // A nonzero flag means an info follows. A flag of 0 gives null, and nothing more is
            // read.
            ZendaLioInfo _arg2 = data.readInt() != 0 ? ZendaLioInfo.CREATOR.createFromParcel(data) : null;
            onQueryResult(_arg0, _arg1, _arg2);
            reply.writeNoException();
            return true;
        }

        public static class QueryCallbackProxy implements AidlDownloadQueryCallback {
            public IBinder remote;
            public static AidlDownloadQueryCallback sDefaultImpl;

            public QueryCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.heytap.market.external.download.api.AidlDownloadQueryCallback
            public void onQueryResult(int result, String desc, ZendaLioInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(desc);
                    // The flag has to come before the info's fields so that the reader knows
                    // whether to call CREATOR at all.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 waits for the reply. On a false return with a default set, the call
                    // goes to the default; otherwise readException rethrows any exception the
                    // remote side reported.
                    if (this.remote.transact(Stub.TRANSACTION_onQueryResult, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        sDefaultImpl.onQueryResult(result, desc, info);
                    }
                } finally {
                    // The pooled parcels are released even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null value is stored. Null returns false, and any call after the slot
         * is set throws IllegalStateException. The slot is static, so it is shared by every
         * QueryCallbackProxy.
         */
        public static boolean setDefaultImpl(AidlDownloadQueryCallback impl) {
            if (QueryCallbackProxy.sDefaultImpl == null) {
                if (impl != null) {
                    QueryCallbackProxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static AidlDownloadQueryCallback getDefaultImpl() {
            return QueryCallbackProxy.sDefaultImpl;
        }
    }
}
