/*
 * Defines a Binder interface with one call that maps a package name, business type and provider to
 * an open ID string. Stub receives transactions on the serving side and passes them to its own
 * getOpenId. Proxy packs each call into a Parcel and sends it through a remote IBinder. Both sides
 * must handle the descriptor token and the three strings in the same order.
 */
package com.heytap.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenID extends IInterface {
    String getOpenId(String pkgName, String bizType, String bizProvider) throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenID {
        static final int TRANSACTION_getOpenId = 1;
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process and implements IOpenID.
         * Otherwise it wraps the binder in a Proxy that marshals each call.
         */
        public static IOpenID asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IOpenID)) {
                return new Proxy(iBinder);
            }
            return (IOpenID) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getOpenId) {
                // Rejects the call if the caller's interface token does not match the descriptor.
                // The three reads follow the order in which the Proxy writes the strings.
                data.enforceInterface(DESCRIPTOR);
                String openId = getOpenId(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(openId);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IOpenID {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getOpenId(String pkgName, String bizType, String bizProvider) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(bizType);
                    data.writeString(bizProvider);
                    this.remote.transact(Stub.TRANSACTION_getOpenId, data, reply, 0);
                    // Rethrows any exception the serving side wrote into the reply, before the
                    // result string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels were obtained from a pool and are returned here even when the
                    // transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }
}
