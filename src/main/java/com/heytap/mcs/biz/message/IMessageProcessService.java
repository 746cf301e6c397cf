/*
 * Defines a binder interface of fourteen void calls, each with its own transaction code. The
 * calling side gets a Proxy that writes the interface token and the arguments into a parcel and
 * blocks until the reply comes back. The serving side extends Stub, whose onTransact checks the
 * token, reads the arguments in the same order and calls the matching method. Each Proxy method's
 * write order must match the reads in its case of onTransact, or arguments land in the wrong
 * parameters.
 */
package com.heytap.mcs.biz.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.heytap.mcs.biz.message.model.BadgeMessageModel;
import com.heytap.mcs.biz.message.model.ConfigChangeCommandModel;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.message.model.RevokeMessageModel;
import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;
import com.heytap.mcs.biz.message.model.VoiceMessageModel;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;

/**
 * The message process's binder: MessageProcessManager calls it, MessageDealService answers it.
 * A null model travels as a 0 flag and arrives as null.
 */
public interface IMessageProcessService extends IInterface {

    void initPermission() throws RemoteException;

    void onProcessLife(int action, MessageProcessLifeModel lifeModel) throws RemoteException;

    void onMessageIncoming(MessageInfoModel messageInfoModel, String cmdID, MessageProcessLifeModel lifeModel) throws RemoteException;

    void onRevoke(RevokeMessageModel revokeMessageModel) throws RemoteException;

    void onNotificationOverdue(String sign) throws RemoteException;

    void dispatchCachedMessage(VoiceMessageModel voiceMessageModel) throws RemoteException;

    void onPackageAction(String packageName, String action) throws RemoteException;

    void dealConfigChange(ConfigChangeCommandModel configChangeCommandModel) throws RemoteException;

    void onPermissionRefresh() throws RemoteException;

    void handleVoipCancel(VOIPCancelMessageModel voipCancelMessageModel) throws RemoteException;

    void runCountedTask(int id) throws RemoteException;

    void refreshCategories() throws RemoteException;

    void cleanCategories() throws RemoteException;

    void dispatchSimpleMessage(BadgeMessageModel badgeMessageModel) throws RemoteException;

    abstract class Stub extends Binder implements IMessageProcessService {
        /**
         * Proxy writes this string as every call's interface token, onTransact checks it, and
         * asInterface uses it to find an in-process implementation; both sides need the identical
         * string.
         */
        static final String DESCRIPTOR = "com.heytap.mcs.biz.message.IMessageProcessService";

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 13 in method order. Both sides must agree
         * on each one, since a code changed on one side alone sends that call to a different
         * method.
         */
        static final int TRANSACTION_initPermission = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onProcessLife = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onMessageIncoming = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onRevoke = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onNotificationOverdue = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_dispatchCachedMessage = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onPackageAction = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_dealConfigChange = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onPermissionRefresh = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_handleVoipCancel = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_runCountedTask = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_refreshCategories = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_cleanCategories = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_dispatchSimpleMessage = IBinder.FIRST_CALL_TRANSACTION + 13;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
         * returns it directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. For a binder in the same process it returns the Stub
         * itself, so calls run directly without parceling. For any other binder it wraps it in a
         * Proxy.
         */
        public static IMessageProcessService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMessageProcessService) {
                return (IMessageProcessService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes a presence flag before the model: 0 alone for null, otherwise 1 followed by its
         * fields. For example, onRevoke(null) sends the token and then 0; onTransact reads 0,
         * skips createFromParcel and passes null.
         */
        static void writeModel(Parcel data, Parcelable model) {
            if (model == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                model.writeToParcel(data, 0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This query carries no interface token, so it is answered before enforceInterface
            // would try to read one.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Consumes the token that start wrote at the head of the parcel; it must come before
            // any argument is read, and a mismatched token throws instead of dispatching.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_initPermission:
                    initPermission();
                    break;
                case TRANSACTION_onProcessLife:
                    // Java evaluates arguments left to right, so the action int is read first,
                    // then the flag, then the model only if the flag is not 0.
                    onProcessLife(data.readInt(), data.readInt() != 0 ? MessageProcessLifeModel.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onMessageIncoming:
                    // The three arguments are read as model flag and model, then cmdID, then the
                    // second flag and model, matching onMessageIncoming's write order in Proxy.
                    onMessageIncoming(data.readInt() != 0 ? MessageInfoModel.CREATOR.createFromParcel(data) : null, data.readString(), data.readInt() != 0 ? MessageProcessLifeModel.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onRevoke:
                    onRevoke(data.readInt() != 0 ? RevokeMessageModel.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onNotificationOverdue:
                    // Strings travel without a flag, since writeString and readString carry null
                    // on their own.
                    onNotificationOverdue(data.readString());
                    break;
                case TRANSACTION_dispatchCachedMessage:
                    dispatchCachedMessage(data.readInt() != 0 ? VoiceMessageModel.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onPackageAction:
                    onPackageAction(data.readString(), data.readString());
                    break;
                case TRANSACTION_dealConfigChange:
                    dealConfigChange(data.readInt() != 0 ? ConfigChangeCommandModel.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onPermissionRefresh:
                    onPermissionRefresh();
                    break;
                case TRANSACTION_handleVoipCancel:
                    handleVoipCancel(data.readInt() != 0 ? VOIPCancelMessageModel.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_runCountedTask:
                    runCountedTask(data.readInt());
                    break;
                case TRANSACTION_refreshCategories:
                    refreshCategories();
                    break;
                case TRANSACTION_cleanCategories:
                    cleanCategories();
                    break;
                case TRANSACTION_dispatchSimpleMessage:
                    dispatchSimpleMessage(data.readInt() != 0 ? BadgeMessageModel.CREATOR.createFromParcel(data) : null);
                    break;
                // Codes outside this interface, including the system ones, are left to Binder's
                // own handling and its return value.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // After a normal return the reply carries only this success marker, which Proxy's
            // readException consumes.
            reply.writeNoException();
            return true;
        }

        /**
         * Used only for a binder from another process. Each method takes a fresh parcel from
         * start, writes its arguments and hands the parcel to call.
         */
        private static class Proxy implements IMessageProcessService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Flags 0 make this a blocking call, not one-way. readException rethrows any exception
             * the other side reported. Both parcels are recycled in finally, so the data parcel
             * must not be touched after call returns.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The token goes first because onTransact's enforceInterface reads it before any
             * argument.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void initPermission() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_initPermission, data);
            }

            @Override
            public void onProcessLife(int action, MessageProcessLifeModel lifeModel) throws RemoteException {
                Parcel data = start();
                // Action goes ahead of the model flag because onTransact reads the int first.
                data.writeInt(action);
                writeModel(data, lifeModel);
                call(TRANSACTION_onProcessLife, data);
            }

            @Override
            public void onMessageIncoming(MessageInfoModel messageInfoModel, String cmdID, MessageProcessLifeModel lifeModel) throws RemoteException {
                Parcel data = start();
                // The first model is written, then cmdID, then the second model, each model behind
                // its own flag from writeModel.
                writeModel(data, messageInfoModel);
                data.writeString(cmdID);
                writeModel(data, lifeModel);
                call(TRANSACTION_onMessageIncoming, data);
            }

            @Override
            public void onRevoke(RevokeMessageModel revokeMessageModel) throws RemoteException {
                Parcel data = start();
                writeModel(data, revokeMessageModel);
                call(TRANSACTION_onRevoke, data);
            }

            @Override
            public void onNotificationOverdue(String sign) throws RemoteException {
                Parcel data = start();
                data.writeString(sign);
                call(TRANSACTION_onNotificationOverdue, data);
            }

            @Override
            public void dispatchCachedMessage(VoiceMessageModel voiceMessageModel) throws RemoteException {
                Parcel data = start();
                writeModel(data, voiceMessageModel);
                call(TRANSACTION_dispatchCachedMessage, data);
            }

            @Override
            public void onPackageAction(String packageName, String action) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                // Package name before action, the order onTransact passes them on.
                data.writeString(action);
                call(TRANSACTION_onPackageAction, data);
            }

            @Override
            public void dealConfigChange(ConfigChangeCommandModel configChangeCommandModel) throws RemoteException {
                Parcel data = start();
                writeModel(data, configChangeCommandModel);
                call(TRANSACTION_dealConfigChange, data);
            }

            @Override
            public void onPermissionRefresh() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_onPermissionRefresh, data);
            }

            @Override
            public void handleVoipCancel(VOIPCancelMessageModel voipCancelMessageModel) throws RemoteException {
                Parcel data = start();
                writeModel(data, voipCancelMessageModel);
                call(TRANSACTION_handleVoipCancel, data);
            }

            @Override
            public void runCountedTask(int id) throws RemoteException {
                Parcel data = start();
                // A plain int with no flag, read back directly by readInt.
                data.writeInt(id);
                call(TRANSACTION_runCountedTask, data);
            }

            @Override
            public void refreshCategories() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_refreshCategories, data);
            }

            @Override
            public void cleanCategories() throws RemoteException {
                Parcel data = start();
                call(TRANSACTION_cleanCategories, data);
            }

            @Override
            public void dispatchSimpleMessage(BadgeMessageModel badgeMessageModel) throws RemoteException {
                Parcel data = start();
                // Same flag-then-model layout as the other model calls, so a null badge model
                // arrives as null.
                writeModel(data, badgeMessageModel);
                call(TRANSACTION_dispatchSimpleMessage, data);
            }
        }
    }
}
