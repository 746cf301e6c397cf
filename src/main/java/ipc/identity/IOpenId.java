/*
 * Binder client for a remote service that returns an open id for a package, a business type and a
 * provider. asInterface returns the local object when the binder lives in this process. Otherwise
 * it wraps the binder in Proxy2, which sends the three strings in one synchronous transaction with
 * code 1 and reads back a single string.
 */
package ipc.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.codec.StringCodec;

public interface IOpenId extends IInterface {
    String getOpenId(String pkgName, String bizType, String bizProvider) throws RemoteException;

    abstract class Stub extends Binder implements IOpenId {
        /**
         * Decoded once when the class is initialized. The proxy writes it as the interface token
         * and asInterface uses it for the local lookup, so both depend on it matching the
         * service's descriptor.
         */
        public static final String INTERFACE_DESCRIPTOR = StringCodec.decode("Y29tLmhleXRhcC5vcGVuaWQuSU9wZW5JRA==");

        public static class Proxy2 implements IOpenId {
            public IBinder mRemote;

            public Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String getOpenId(String pkgName, String bizType, String bizProvider) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeString(bizType);
                    data.writeString(bizProvider);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IOpenId asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(INTERFACE_DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IOpenId)) {
                return new Proxy2(iBinder);
            }
            return (IOpenId) queryLocalInterface;
        }
    }
}
