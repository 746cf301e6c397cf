/*
 * Defines a binder callback through which a download service reports per-task state, errors,
 * cancellation and progress, and through which task status and results can be queried, each call
 * keyed by a task id string. Proxy turns each call into a Parcel and a transaction code, and
 * Stub.onTransact reads the same fields in the same order and dispatches to the local
 * implementation. Both sides must agree on DESCRIPTOR, on the six codes and on argument order, or
 * calls get mixed up. ParcelHelper frames nullable ActionResult replies, and EmptyLiquidCallback
 * is a do-nothing local implementation.
 */
package com.heytap.mcs.liquid.service.download.result;

import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.mcs.liquid.model.ActionResult;

public interface ILiquidCallback extends android.os.IInterface {
    /**
     * Written as the interface token before each call and checked by enforceInterface on receipt.
     * A mismatch throws SecurityException, so both processes must use this exact string.
     */
    java.lang.String DESCRIPTOR = "com.heytap.mcs.liquid.service.download.result.ILiquidCallback";

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends android.os.Binder implements ILiquidCallback {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself, which lets asInterface skip the proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.heytap.mcs.liquid.service.download.result.ILiquidCallback interface,
         * generating a proxy if needed.
         */
        public static ILiquidCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so the object is
            // returned directly and calls run as plain method calls without parceling. Otherwise a
            // Proxy wraps the remote binder.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILiquidCallback))) {
                return ((ILiquidCallback) iin);
            }
            return new ILiquidCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only user call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION do not, so enforcing on them would fail.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    // Arguments are read in exactly the order the Proxy wrote them: task id, then
                    // the int.
                    onStateChanged(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;

                }

                case TRANSACTION_onError: {
                    onError(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_queryStatus: {
                    ActionResult actionResult = queryStatus(data.readString());
                    // writeNoException must come before the result, because the Proxy calls
                    // readException before reading the nullable ActionResult.
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, actionResult, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_queryResult: {
                    ActionResult actionResult = queryResult(data.readString());
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, actionResult, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_onCancel: {
                    onCancel(data.readString());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onProgress: {
                    // The first int is total and the second is progress, matching
                    // Proxy.onProgress. Swapping the reads would silently swap the values, since
                    // both are ints.
                    onProgress(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }

            }
            // Codes outside the six handled here go to Binder's default handling, which returns
            // false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are offsets 0 through 5 from FIRST_CALL_TRANSACTION. Inserting or reordering a
         * method shifts them and breaks a peer process that still uses the other numbering.
         */
        public static final int TRANSACTION_onStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        public static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_queryStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_queryResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_onCancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_onProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public static class Proxy implements ILiquidCallback {
            /**
             * The remote binder that every transaction is sent through. asBinder returns it so the
             * proxy can be passed on again.
             */
            public android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStateChanged(java.lang.String taskid, int state) throws android.os.RemoteException {
                // Parcels come from a shared pool and are returned in finally, even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskid);
                    _data.writeInt(state);
                    // Flag 0 makes the call synchronous: the caller blocks until the other process
                    // has run onStateChanged and written its reply.
                    mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, _reply, 0);
                    // Rethrows any exception the receiving side recorded in the reply, such as a
                    // SecurityException from a descriptor mismatch.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(java.lang.String taskid, int errorCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskid);
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ActionResult queryStatus(java.lang.String taskid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ActionResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskid);
                    mRemote.transact(Stub.TRANSACTION_queryStatus, _data, _reply, 0);
                    _reply.readException();
                    // Reads the 1/0 presence marker first. A 0 gives null, so a callback that
                    // returns null arrives as null here.
                    _result = (ActionResult) ParcelHelper.readParcelable(_reply, ActionResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ActionResult queryResult(java.lang.String taskid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ActionResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskid);
                    mRemote.transact(Stub.TRANSACTION_queryResult, _data, _reply, 0);
                    _reply.readException();
                    _result = (ActionResult) ParcelHelper.readParcelable(_reply, ActionResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onCancel(java.lang.String taskid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskid);
                    mRemote.transact(Stub.TRANSACTION_onCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(java.lang.String taskid, int total, int progress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskid);
                    // total is written before progress, which is the order Stub.onTransact reads
                    // them.
                    _data.writeInt(total);
                    _data.writeInt(progress);
                    mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }

    public void onStateChanged(java.lang.String taskid, int state) throws android.os.RemoteException;

    public void onError(java.lang.String taskid, int errorCode) throws android.os.RemoteException;

    /**
     * query all status for target task
     *
     * @return ActionResult of target task
     */
    public ActionResult queryStatus(java.lang.String taskid) throws android.os.RemoteException;

    public ActionResult queryResult(java.lang.String taskid) throws android.os.RemoteException;

    public void onCancel(java.lang.String taskid) throws android.os.RemoteException;

    /**
     * Both counts travel as 32-bit ints, so totals beyond Integer.MAX_VALUE cannot be sent as-is.
     */
    public void onProgress(java.lang.String taskid, int total, int progress) throws android.os.RemoteException;

    /**
     * Frames a possibly null Parcelable with a leading int: 1 followed by the object's own fields,
     * or 0 alone. The reader must use the same scheme, since it consumes that int before deciding
     * whether to call the CREATOR.
     */
    class ParcelHelper {

        public static void writeParcelable(android.os.Parcel dest, android.os.Parcelable value, int flags) {
            writeNullableParcelable(dest, value, flags);
        }

        /**
         * Raw-typed wrapper, so callers pass ActionResult.CREATOR and cast the returned Object.
         */
        public static java.lang.Object readParcelable(android.os.Parcel src, android.os.Parcelable.Creator creator) {
            return readNullableParcelable(src, creator);
        }

        public static <T> T readNullableParcelable(android.os.Parcel src, android.os.Parcelable.Creator<T> creator) {
            if (src.readInt() != 0) {
                // Any non-zero marker counts as present, so the reader accepts more than the
                // writer's 1.
                return creator.createFromParcel(src);
            }
            return null;
        }

        public static <T extends android.os.Parcelable> void writeNullableParcelable(android.os.Parcel dest, T value, int flags) {
            if (value != null) {
                dest.writeInt(1);
                // flags are passed through unchanged. The Stub passes
                // PARCELABLE_WRITE_RETURN_VALUE because the value is a method's return value.
                value.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }

    }

    /**
     * Does nothing for each event and returns null for both queries, so callers must handle a null
     * ActionResult. asBinder returns null, so there is no binder to hand to another process, and
     * the object serves only as an in-process placeholder.
     */
    class EmptyLiquidCallback implements ILiquidCallback {

        @Override
        public void onStateChanged(String taskid, int state) throws RemoteException {

        }

        @Override
        public void onError(String taskid, int errorCode) throws RemoteException {

        }

        @Override
        public ActionResult queryStatus(String taskid) throws RemoteException {
            return null;
        }

        @Override
        public ActionResult queryResult(String taskid) throws RemoteException {
            return null;
        }

        @Override
        public void onCancel(String taskid) throws RemoteException {

        }

        @Override
        public void onProgress(String taskid, int total, int progress) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
