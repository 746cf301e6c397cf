/*
 * Defines the Binder callback through which the market side returns a batch result made of a code,
 * a message and a list of AppInfo. A caller in another process gets a Proxy from asInterface. The
 * Proxy packs the three values into a Parcel and sends them. The receiving Stub's onTransact reads
 * them back in the same order and calls its own onBatchResult. A process-wide default
 * implementation, kept in Proxy.sDefaultImpl, receives the call instead when transact returns
 * false and a default has been set.
 */
package com.heytap.market.external.download.api.batchDownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 市场端回调
 */
public interface AidlBatchDownloadCallback extends IInterface {
    /**
     * 结果回调
     */
    public void onBatchResult(
            int code,
            java.lang.String message,
            List<AppInfo> appData) throws RemoteException;

    //默认实现类：提供默认实现
    public static class DefaultImpl implements AidlBatchDownloadCallback {

        /**
         * Does nothing, so a result routed to this default implementation is dropped.
         */
        public void onBatchResult(int code, String message, List<AppInfo> appData)
                throws RemoteException {
        }

        /**
         * Returns null because no Binder backs this object.
         */
        public IBinder asBinder() {
            return null;
        }
    }

    //实际实现类：onTransact 将远程调用分发到 onBatchResult
    //asInterface：将 IBinder 转换为接口，远程时返回代理
    public static abstract class Stub extends Binder
            implements AidlBatchDownloadCallback {
        /**
         * Interface token that Proxy writes first and onTransact checks. Both sides must use the
         * same string, or enforceInterface throws.
         */
        public static final String DESCRIPTOR = "com.heytap.market.external.download.api.batchDownload.AidlBatchDownloadCallback";
        /**
         * The interface has one method, so it takes the first user transaction code. Proxy and
         * onTransact must agree on this value.
         */
        public static final int TRANSACTION_onBatchResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
         * itself within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AidlBatchDownloadCallback asInterface(IBinder obj) {
            // A null binder yields a null callback, not a Proxy.
            if ((obj == null)) {
                return null;
            }

            // This is non-null only when the binder lives in this process and was attached with
            // DESCRIPTOR. The object is then used directly, without copying through a Parcel.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof AidlBatchDownloadCallback))) {
                return ((AidlBatchDownloadCallback) iin);
            }
            // Otherwise the binder belongs to another process, so calls are marshalled through a
            // Proxy.
            return new AidlBatchDownloadCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onBatchResult: {
                    // Rejects a call whose interface token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Arguments are read in the exact order Proxy.onBatchResult writes them: int,
                    // then string, then typed list.
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    java.util.List<AppInfo> _arg2;
                    // Builds a new list whose elements are recreated through AppInfo.CREATOR.
                    _arg2 = data.createTypedArrayList(AppInfo.CREATOR);
                    this.onBatchResult(_arg0, _arg1, _arg2);
                    // Marks the reply as successful, so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }

                default: {
                    // Other codes go to Binder's own handling, which returns false for codes it
                    // does not know. The calling Proxy may then fall back to the default
                    // implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements AidlBatchDownloadCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onBatchResult(int code, String message, List<AppInfo> appData) throws RemoteException {
                // Both parcels come from the framework pool. They are returned in the finally
                // block on success, on fallback and on exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(message);
                    _data.writeTypedList(appData);
                    // Flag 0 makes this a blocking two-way call: the thread waits until the remote
                    // onTransact finishes.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onBatchResult, _data, _reply, 0);
                    // False means the remote side did not handle the code. Only then, and only if
                    // a default is set, is the call redirected to the default.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onBatchResult(code, message, appData);
                        return;
                    }
                    // Rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy of this interface in the process and installed through
             * setDefaultImpl.
             */
            public static AidlBatchDownloadCallback sDefaultImpl;
        }

        public static boolean setDefaultImpl(AidlBatchDownloadCallback impl) {
            // Once a default is stored, any further call throws. A null argument stores nothing
            // and returns false, so a later call can still install a default.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static AidlBatchDownloadCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
