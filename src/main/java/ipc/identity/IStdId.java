/*
 * Binder client for a remote service that returns a standard id for a package, a business type and
 * a provider. It is built like IOpenId, but the descriptor is written as a literal. asInterface
 * returns an in-process implementation directly and otherwise wraps the binder in Proxy2.
 */
package ipc.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStdId extends IInterface {
    String getStdId(String pkgName, String bizType, String bizProvider) throws RemoteException;

    abstract class Stub extends Binder implements IStdId {

        public static class Proxy2 implements IStdId {
            public IBinder mRemote;

            public Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String getStdId(String pkgName, String bizType, String bizProvider) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must equal the service's descriptor and stay identical to the
                    // string asInterface queries.
                    data.writeInterfaceToken("com.oplus.stdid.IStdID");
                    data.writeString(pkgName);
                    data.writeString(bizType);
                    data.writeString(bizProvider);
                    // Flag 0 makes the call synchronous: this thread blocks until the reply parcel
                    // is filled.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null; a local object of another type is not cast but wrapped like a
         * remote one.
         */
        public static IStdId asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.stdid.IStdID");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IStdId)) {
                return new Proxy2(iBinder);
            }
            return (IStdId) queryLocalInterface;
        }
    }
}
