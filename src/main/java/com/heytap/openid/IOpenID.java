/*
 * Binder interface for one remote call, getOpenId, which sends three strings and gets one string
 * back. Stub is the service-side base class that unpacks incoming transactions and calls the
 * implementation. Proxy is the client side that packs the arguments into a Parcel and sends them
 * through the remote binder. asInterface picks between the two for a given binder.
 */
package com.heytap.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenID extends IInterface {
    String getOpenId(String str, String str1, String str2) throws RemoteException;

    public static abstract class Stub extends Binder implements IOpenID {
        static final int TRANSACTION_getOpenId = 1;
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in the same process and implements
         * IOpenID, otherwise a Proxy; a null binder gives null.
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

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                // The three strings are read in the same order Proxy writes them.
                String openId = getOpenId(parcel.readString(), parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeString(openId);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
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

            public String getOpenId(String str, String str2, String str3) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    obtain.writeString(str3);
                    // Flags 0 make this a blocking call; readException rethrows any exception the
                    // service side reported before the result is read.
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }
}
