/*
 * Defines the Binder service through which a client asks the market side to start a batch
 * download. The client passes a BatchDownloadRequest and an AidlBatchDownloadCallback for the
 * answer. The client wraps the service binder with asInterface, and its Proxy writes the request
 * behind a presence flag and the callback as a binder. The service-side Stub reads both back in
 * that order, turns the binder into a callback object and calls startBatchDownload. The callback
 * binder lets the service reply later through AidlBatchDownloadCallback. A process-wide default in
 * Proxy.sDefaultImpl receives the call when transact returns false.
 */
package com.heytap.market.external.download.api.batchDownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 市场端服务
 */
public interface AidlBatchDownloadManager extends IInterface {
    /**
     * 开始批量下载
     * @param request    ：批量下载请求
     * @param callback   ：结果回调
     */
    public void startBatchDownload(
            BatchDownloadRequest request,
            AidlBatchDownloadCallback callback) throws RemoteException;

    //默认实现类
    public static class DefaultImpl implements AidlBatchDownloadManager {

        /**
         * Ignores the request, and the callback is never called.
         */
        public void startBatchDownload(BatchDownloadRequest request, AidlBatchDownloadCallback callback) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // Returns null because no Binder backs this object.
            return null;
        }
    }

    //真正实现类，实现接口的方法，给client端提供binder对象
    public static abstract class Stub extends Binder implements AidlBatchDownloadManager {

        /**
         * Token that Proxy writes first and onTransact enforces. It must match on both sides.
         */
        public static final String DESCRIPTOR = "com.heytap.market.external.download.api.batchDownload.AidlBatchDownloadManager";

        /**
         * Uses the same number as the callback interface's method. This does not clash, because
         * each interface is dispatched by its own Binder.
         */
        public static final int TRANSACTION_startBatchDownload = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Attaches this object under DESCRIPTOR, so asInterface in the same process returns it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        //asInterface:将IBinder转换为接口，远程时返回代理对象
        public static AidlBatchDownloadManager asInterface(IBinder obj) {
            if ((obj == null)) {
                // A null binder gives a null service, not a Proxy.
                return null;
            }

            // In the same process the Stub itself comes back, and calls skip Parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (((iin != null) && (iin instanceof AidlBatchDownloadManager))) {
                return ((AidlBatchDownloadManager) iin);
            }
            // A binder from another process is wrapped so that each call becomes a transact.
            return new AidlBatchDownloadManager.Stub.Proxy(obj);
        }

        public static boolean setDefaultImpl(AidlBatchDownloadManager impl) {

            // After a default is stored, any further call throws. A null argument stores nothing
            // and returns false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static AidlBatchDownloadManager getDefaultImpl() {
            // Returns null until setDefaultImpl has stored a non-null implementation.
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        //用于接收客户端发送的请求，进行处理，并返回处理结果
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the framework's descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_startBatchDownload:
                {
                    // Fails the call before reading arguments if the token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    BatchDownloadRequest _arg0;
                    // A leading int tells whether a request follows. Proxy writes 1 and then the
                    // request's fields, or 0 when the request is null, so any non-zero value means
                    // createFromParcel must run.
                    if ((0 != data.readInt())) {
                        _arg0 = BatchDownloadRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    AidlBatchDownloadCallback _arg1;
                    // readStrongBinder returns the caller's callback binder. asInterface turns it
                    // into a Proxy for a remote caller, or into the object itself in the same
                    // process, and a null binder stays null.
                    _arg1 = AidlBatchDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    // The service's implementation runs inside this onTransact, so the reply is
                    // sent only after it returns.
                    this.startBatchDownload(_arg0, _arg1);
                    // Marks the reply as successful, so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }

                default:
                {
                    // Other codes go to Binder's own handling, which returns false for unknown
                    // codes.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements AidlBatchDownloadManager {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public void startBatchDownload(BatchDownloadRequest request, AidlBatchDownloadCallback callback) throws RemoteException {
                // Both parcels come from the framework pool and are returned in the finally block,
                // whichever way the call ends.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag comes before the body and must match the check in
                    // onTransact: 1 followed by the request's fields, or 0 alone for null.
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the callback's binder object, not its data, so the service can call
                    // back into this process later. A null callback is sent as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    //_data传输参数到service端，_reply接收返回的结果
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startBatchDownload, _data, _reply, 0);
                    // The call is redirected only when the service did not handle the code and a
                    // default has been installed.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startBatchDownload(request, callback);
                        return;
                    }
                    // Rethrows an exception that the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy of this interface in the process and set through
             * setDefaultImpl.
             */
            public static AidlBatchDownloadManager sDefaultImpl;
        }
    }
}
