/*
 * Binder interface for submitting single or batch seeding requests, querying detail for a package
 * through IDrasaRelCallback, and listing granted packages, together with its stub, proxy and
 * parcel helpers. Proxy2 writes the interface token and arguments into a Parcel and calls transact
 * with a fixed transaction code. Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the local implementation and writes back any return value. Argument order and
 * transaction codes must stay identical on both sides, because nothing in the parcel names the
 * fields. ParcelUtils defines the null markers used for Parcelable values and lists, and
 * DefaultImpl is a no-op implementation.
 */
package com.heytap.mcs.liquid.service.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.heytap.mcs.liquid.model.ActionInfo;
import com.heytap.mcs.liquid.model.SeedingRequest;
import com.heytap.mcs.liquid.service.download.result.ILiquidBatchCallback;
import com.heytap.mcs.liquid.service.download.result.ILiquidCallback;
import com.heytap.mcs.liquid.service.download.result.IDrasaRelCallback;

import java.util.List;

/**
 * 大文件预置 对外提供功能：
 *
 */
public interface ILiquidApiService extends IInterface {
    /**
     * Interface token that every proxy call writes first and onTransact checks; both processes
     * must use the same string.
     */
    String DESCRIPTOR = "com.heytap.mcs.liquid.service.download.ILiquidApiService";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ILiquidApiService {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
            // callers in the same process get the stub directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.heytap.mcs.liquid.service.download.ILiquidApiService interface,
         * generating a proxy if needed.
         */
        public static ILiquidApiService asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // An in-process binder yields the stub itself. A remote binder returns null here, and
            // the caller then gets a Proxy2 wrapping it.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILiquidApiService))) {
                return ((ILiquidApiService) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only ordinary call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION are handled without one. A mismatched token makes
            // enforceInterface throw a SecurityException before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies with the descriptor string when the other side asks which interface
                    // this binder implements.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_requestDownloadSeeding: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    int _arg5 = data.readInt();
                    String _arg6 = data.readString();
                    // Each ActionInfo is read after its presence marker, so a null written by the
                    // proxy arrives here as null.
                    ActionInfo _arg7 = ParcelUtils.readParcelable(data, ActionInfo.CREATOR);
                    ActionInfo _arg8 = ParcelUtils.readParcelable(data, ActionInfo.CREATOR);
                    int _arg9 = data.readInt();
                    // The callback binder is turned into an ILiquidCallback, which is a proxy to
                    // the caller's object when it lives in another process.
                    ILiquidCallback _arg10 = ILiquidCallback.Stub.asInterface(data.readStrongBinder());
                    this.requestDownloadSeeding(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9, _arg10);
                    // Lets the proxy's readException return normally; the call has no return value
                    // to write.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryDrasaRelDetail: {
                    String _arg0 = data.readString();
                    IDrasaRelCallback _arg1 = IDrasaRelCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryDrasaRelDetail(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestDownloadSeedingBatch: {
                    // Reads the count written by writeParcelableListNullable and returns null for
                    // -1. It then reads one presence marker plus object per element.
                    List<SeedingRequest> _arg0 = data.createTypedArrayList(SeedingRequest.CREATOR);
                    ILiquidBatchCallback _arg1 = ILiquidBatchCallback.Stub.asInterface(data.readStrongBinder());
                    this.requestDownloadSeedingBatch(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryGrantedPackages: {
                    String _arg0 = data.readString();
                    List<String> _result = this.queryGrantedPackages(_arg0);
                    reply.writeNoException();
                    // The string list follows the no-exception header, and the proxy reads it back
                    // with createStringArrayList.
                    reply.writeStringList(_result);
                    return true;
                }
                default: {
                    // Codes other than the four defined ones fall back to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that packs each call into a Parcel and sends it to the remote
         * binder.
         */
        public static class Proxy2 implements ILiquidApiService {

            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void requestDownloadSeeding(String callerPackageName, int loadingType, String targetName, String traceId, String token, int status, String desc, ActionInfo action, ActionInfo managerAction, int percent, ILiquidCallback callback) throws RemoteException {
                // Both parcels come from the Parcel pool and are recycled in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callerPackageName);
                    _data.writeInt(loadingType);
                    _data.writeString(targetName);
                    _data.writeString(traceId);
                    _data.writeString(token);
                    _data.writeInt(status);
                    _data.writeString(desc);
                    // Writes a presence marker before each ActionInfo; this matches the order
                    // readParcelable expects in onTransact.
                    ParcelUtils.writeParcelableWithFlag(_data, action, 0);
                    ParcelUtils.writeParcelableWithFlag(_data, managerAction, 0);
                    _data.writeInt(percent);
                    // Writes the callback's binder, so the service can call back into this
                    // process.
                    _data.writeStrongInterface(callback);
                    // Flags 0 make this a blocking two-way call, so the caller waits until the
                    // service's onTransact has returned.
                    this.remote.transact(TRANSACTION_requestDownloadSeeding, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryDrasaRelDetail(String pkgName, IDrasaRelCallback iDrasaRelCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeStrongInterface(iDrasaRelCallback);
                    this.remote.transact(TRANSACTION_queryDrasaRelDetail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestDownloadSeedingBatch(List<SeedingRequest> requestList, ILiquidBatchCallback batchCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes -1 for a null list, otherwise the size followed by each element with
                    // its marker; this is the layout createTypedArrayList expects.
                    ParcelUtils.writeParcelableListNullable(_data, requestList, 0);
                    _data.writeStrongInterface(batchCallback);
                    this.remote.transact(TRANSACTION_requestDownloadSeedingBatch, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public List<String> queryGrantedPackages(String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    this.remote.transact(TRANSACTION_queryGrantedPackages, _data, _reply, 0);
                    _reply.readException();
                    // Returns null if the service wrote a null list, otherwise a new ArrayList of
                    // the strings.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION. Proxy and stub both use these
         * constants, so renumbering one entry changes which method a given code dispatches to.
         */
        public static final int TRANSACTION_requestDownloadSeeding = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_requestDownloadSeedingBatch = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_queryGrantedPackages = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_queryDrasaRelDetail = (IBinder.FIRST_CALL_TRANSACTION + 3);

    }

    /**
     * 发起大文件预置请求
     *
     * @param pkgName           发起请求包名
     * @param type              任务类型
     * @param entityName        任务实体名称
     * @param traceId           任务标识id
     * @param token             任务标识token
     * @param status            任务状态
     * @param desc              任务描述
     * @param action            用户触发的意图
     * @param managerAction     预置任务的意图
     * @param percent           预置任务完成阈值
     * @param iLiquidCallback   任务回调
     */
    void requestDownloadSeeding(String pkgName, int type, String entityName, String traceId, String token, int status, String desc,
                                ActionInfo action, ActionInfo managerAction, int percent, ILiquidCallback iLiquidCallback) throws RemoteException;

    /**
     * 查询应用鉴权详情
     *
     * @param iDrasaRelCallback 鉴权结果回调
     */
    void queryDrasaRelDetail(String pkgName, IDrasaRelCallback iDrasaRelCallback) throws RemoteException;

    /**
     * 批量任务提交
     *
     * @param list     任务请求列表
     * @param callback 任务回调
     * @throws RemoteException RemoteException
     */
    void requestDownloadSeedingBatch(List<SeedingRequest> list, ILiquidBatchCallback callback)
            throws RemoteException;

    /**
     * 按包名查询
     *
     * @param pkgName 包名
     * @return 查询结果
     * @throws RemoteException RemoteException
     */
    List<String> queryGrantedPackages(String pkgName) throws RemoteException;


    class ParcelUtils {

        /**
         * A non-null value is written as int 1 followed by its own fields, and null is written as
         * a single int 0.
         */
        public static <T extends Parcelable> void writeParcelableWithFlag(Parcel out, T val, int parcelableFlags) {
            if (val != null) {
                out.writeInt(1);
                val.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }

        }

        /**
         * Untyped entry point that uses the same marker format as writeParcelableWithFlag.
         */
        public static void writeParcelableNullable(Parcel out, Parcelable val, int parcelableFlags) {
            writeParcelableWithFlag(out, val, parcelableFlags);
        }

        /**
         * Untyped entry point for readParcelable; the result must be cast by the caller.
         */
        public static Object readParcelableNullable(Parcel in, Parcelable.Creator creator) {
            return readParcelable(in, creator);
        }

        /**
         * Any nonzero marker means a value follows. A zero marker returns null without calling the
         * creator.
         */
        public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            boolean nonNull = in.readInt() != 0;
            if (nonNull) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        /**
         * For example, a list of two requests becomes 2, then 1 plus the first object's fields,
         * then 1 plus the second's. A null element is written as 0, and a null list as a single
         * -1.
         */
        public static <T extends Parcelable> void writeParcelableListNullable(Parcel out, List<T> data, int flags) {
            if (data == null) {
                out.writeInt(-1);
            } else {
                int size = data.size();
                out.writeInt(size);
                for (int i = 0; i < size; ++i) {
                    ParcelUtils.writeParcelableWithFlag(out, data.get(i), flags);
                }
            }
        }

        /**
         * Raw-typed alias that uses the list format of writeParcelableListNullable.
         */
        public static void writeParcelableListSafe(Parcel dest, List list, int flags) {
            writeParcelableListNullable(dest, list, flags);
        }
    }

    /**
     * Does nothing: the void methods return immediately, and asBinder and queryGrantedPackages
     * return null.
     */
    class DefaultImpl implements ILiquidApiService {

        @Override
        public void requestDownloadSeeding(String callerPackageName, int loadingType, String targetName, String traceId, String token, int status, String desc, ActionInfo action, ActionInfo managerAction, int percent, ILiquidCallback callback) throws RemoteException {

        }

        @Override
        public void queryDrasaRelDetail(String pkgName, IDrasaRelCallback iDrasaRelCallback) throws RemoteException {

        }

        @Override
        public void requestDownloadSeedingBatch(List<SeedingRequest> requestList, ILiquidBatchCallback batchCallback) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public List<String> queryGrantedPackages(String pkgName) throws RemoteException {
            return null;
        }
    }
}
