/*
 * Defines the Binder contract for text-to-speech callbacks: onStart, onProgress with an int, and
 * onStop. Stub.asInterface returns the local Stub, or else a Proxy2 that writes the interface
 * token and any int argument into a Parcel, transacts with codes 1 to 3 and waits for the
 * exception marker in the reply. On the receiving side, Stub.onTransact decodes the same codes and
 * calls the implementation. None of the methods returns a value, and a fallback set once through
 * setDefaultImpl runs when the remote does not handle a code.
 */
package com.heytap.speechassist.engine.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITtsListener extends IInterface {

    abstract class Stub extends Binder implements ITtsListener {
        /**
         * Written first by every proxy call and checked by enforceInterface, so both ends must
         * agree on this exact string.
         */
        public static final String DESCRIPTOR = "com.heytap.speechassist.engine.api.ITtsListener";

        /**
         * The proxy passes the literals 1, 2 and 3, which must stay in step with these constants.
         */
        public static final int TRANSACTION_onStart = 1;
        public static final int TRANSACTION_onProgress = 2;
        public static final int TRANSACTION_onStop = 3;

        public static ITtsListener getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        /**
         * Succeeds only for the first non-null impl. Later calls return false and leave the
         * installed fallback in place.
         */
        public static boolean setDefaultImpl(ITtsListener impl) {
            if (Proxy2.sDefaultImpl == null && impl != null) {
                Proxy2.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Registers this object so that asInterface in the same process returns it directly rather
         * than a proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds one
         * of this type. Otherwise it wraps the binder in a Proxy2.
         */
        public static ITtsListener asInterface(IBinder iBinder) {
            IInterface iInterface;
            if (iBinder == null) {
                return null;
            }
            iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ITtsListener) {
                return (ITtsListener)iInterface;
            }
            return new Proxy2(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * i selects the callback, parcel carries the token and arguments, and parcel2 receives the
         * reply. Unknown codes go to Binder's default handling.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (i) {
                case TRANSACTION_onProgress:
                    parcel.enforceInterface(descriptor);
                    onProgress(parcel.readInt());
                    // Only the no-exception marker is written, matching the readException call in
                    // the proxy.
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_onStop:
                    parcel.enforceInterface(descriptor);
                    onStop();
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_onStart:
                    parcel.enforceInterface(descriptor);
                    onStart();
                    parcel2.writeNoException();
                    return true;
                // Not a TRANSACTION constant. It is answered with the descriptor alone, without
                // checking the token.
                case 1598968902:
                    parcel2.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        /**
         * Wraps a remote binder and sends each callback with flags 0, so the caller blocks until
         * the reply arrives.
         */
        public static class Proxy2 implements ITtsListener {
            /**
             * One fallback shared by all proxies of this interface, installed through
             * Stub.setDefaultImpl.
             */
            public static ITtsListener sDefaultImpl;

            public IBinder mRemote;

            public Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.heytap.speechassist.engine.api.ITtsListener";
            }

            @Override
            public void onProgress(int i) throws RemoteException {
                // Both parcels are recycled in finally, whether or not transact or readException
                // throws.
                Parcel obtain = Parcel.obtain();
                android.os.Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ITtsListener");
                    obtain.writeInt(i);
                    // A false return means code 2 was not handled. The call then goes to the
                    // fallback if one exists, and otherwise to readException as usual.
                    if (!this.mRemote.transact(2, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Proxy2.sDefaultImpl.onProgress(i);
                            return;
                        }
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                android.os.Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ITtsListener");
                    // No arguments are sent: only the token and code 1.
                    if (!this.mRemote.transact(1, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Proxy2.sDefaultImpl.onStart();
                            return;
                        }
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                android.os.Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ITtsListener");
                    // Code 3 must match TRANSACTION_onStop, and as in the other proxy methods the
                    // fallback runs only when transact returns false.
                    if (!this.mRemote.transact(3, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Proxy2.sDefaultImpl.onStop();
                            return;
                        }
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * Does nothing in every callback, and asBinder returns null, so it has no binder for another
     * process.
     */
    class DefaultImpl implements ITtsListener {
        @Override
        public void onStart() throws RemoteException {
        }

        @Override
        public void onProgress(int i) throws RemoteException {
        }

        @Override
        public void onStop() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * All three callbacks return nothing, so the reply carries only the exception marker.
     */
    void onProgress(int i) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;
}
