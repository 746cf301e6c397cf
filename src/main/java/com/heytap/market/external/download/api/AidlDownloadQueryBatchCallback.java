/*
 * Delivers a batch query result across a binder: an int code, a description and a map from string
 * keys to ZendaLioInfo values. The proxy writes the map as a count, then one entry per key: the
 * key, a 0/1 presence flag and, when the flag is 1, the info from its writeToParcel.
 * Stub.onTransact reads that same layout back through readMapEntry into a new HashMap before it
 * calls the implementor. A count of -1 stands for a null map. A static default implementation, set
 * at most once, takes calls that the remote binder returns false for.
 */
package com.heytap.market.external.download.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Callback that returns a batch result as a map of ZendaLioInfo by string key. The map may
 * be null, and each value may be null.
 */
public interface AidlDownloadQueryBatchCallback extends IInterface {
    void onBatchQueryResult(int result, String desc, Map<String, ZendaLioInfo> infos) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so it cannot be sent to another process.
     */
    class BatchQueryCallbackEmptyImpl implements AidlDownloadQueryBatchCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.heytap.market.external.download.api.AidlDownloadQueryBatchCallback
        public void onBatchQueryResult(int result, String desc, Map<String, ZendaLioInfo> infos) throws RemoteException {
        }
    }

    public abstract class Stub extends Binder implements AidlDownloadQueryBatchCallback {
        public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlDownloadQueryBatchCallback";
        public static final int TRANSACTION_onBatchQueryResult = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface in the same process get this object
            // back and skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlDownloadQueryBatchCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or one for another interface, is wrapped in a
            // BatchQueryCallbackProxy.
            if (iin == null || !(iin instanceof AidlDownloadQueryBatchCallback)) {
                return new BatchQueryCallbackProxy(obj);
            }
            return (AidlDownloadQueryBatchCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only code 1 carries a result, and the descriptor query is answered with DESCRIPTOR.
            // Other codes fall through to Binder.
            if (code != TRANSACTION_onBatchQueryResult) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The reads below must follow the proxy's write order exactly: int, string, count,
            // then the entries.
            data.enforceInterface(DESCRIPTOR);
            int _arg0 = data.readInt();
            String _arg1 = data.readString();
            // a negative size marks a null map
            int size = data.readInt();
            Map<String, ZendaLioInfo> _arg2 = size < 0 ? null : new HashMap<>();
            // IntStream.range with an end below its start is empty, so a null map never reaches
            // readMapEntry. For a size of 2 the loop runs for i = 0 and 1, and each pass takes one
            // key, one flag and an optional info.
            IntStream.range(0, size).forEach(i -> readMapEntry(data, _arg2, i));
            onBatchQueryResult(_arg0, _arg1, _arg2);
            reply.writeNoException();
            return true;
        }

        public static class BatchQueryCallbackProxy implements AidlDownloadQueryBatchCallback {
            public IBinder remote;
            public static AidlDownloadQueryBatchCallback sDefaultImpl;

            public BatchQueryCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.heytap.market.external.download.api.AidlDownloadQueryBatchCallback
            public void onBatchQueryResult(int result, String desc, Map<String, ZendaLioInfo> infos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(desc);
                    if (infos == null) {
                        // Any negative count is read back as null, so an empty map (count 0) still
                        // arrives as an empty map and not as null.
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(infos.size());
                        // Entries go out in the map's own iteration order. The receiver rebuilds
                        // them by key, so the order has no effect on the result.
                        infos.forEach((key, value) -> writeMapEntry(_data, key, value));
                    }
                    // Flag 0 waits for the reply. If transact returns false and a default is set,
                    // the default gets the original map; otherwise readException rethrows any
                    // exception the remote side wrote.
                    if (this.remote.transact(Stub.TRANSACTION_onBatchQueryResult, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    sDefaultImpl.onBatchQueryResult(result, desc, infos);
                } finally {
                    // The pooled parcels are released even when transact or writing throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // writes the key, a presence flag and, if present, the info
            public static void writeMapEntry(Parcel _data, String key, ZendaLioInfo value) {
                _data.writeString(key);
                if (value != null) {
                    _data.writeInt(1);
                    value.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
            }
        }

        public static void readMapEntry(Parcel data, Map infos, int index) {
            // Java evaluates the arguments left to right, so the key is read before the flag and
            // the info, which matches writeMapEntry. If a key arrives twice, the later value
            // replaces the earlier one.
            infos.put(data.readString(), data.readInt() != 0 ? ZendaLioInfo.CREATOR.createFromParcel(data) : null);
        }

        /**
         * Only the first non-null value is stored. Null returns false, and any call after the slot
         * is set throws. The slot is static and shared by all proxies.
         */
        public static boolean setDefaultImpl(AidlDownloadQueryBatchCallback impl) {
            if (BatchQueryCallbackProxy.sDefaultImpl == null) {
                if (impl != null) {
                    BatchQueryCallbackProxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static AidlDownloadQueryBatchCallback getDefaultImpl() {
            return BatchQueryCallbackProxy.sDefaultImpl;
        }
    }
}
