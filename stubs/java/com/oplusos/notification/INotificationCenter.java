// Stand-in for the device ROM's notification center binder interface (com.oplusos.notification):
// only the two calls that NotificationCenterClient makes. No such service runs off the device, so
// binding to it fails and the client reports it unsupported.
package com.oplusos.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INotificationCenter extends IInterface {
    void N1(String packageName, int notificationId, boolean enabled) throws RemoteException;

    boolean H0(String packageName, int notificationId) throws RemoteException;

    abstract class Stub extends Binder implements INotificationCenter {
        private static final String DESCRIPTOR = "com.oplusos.notification.INotificationCenter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INotificationCenter asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INotificationCenter ? (INotificationCenter) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
