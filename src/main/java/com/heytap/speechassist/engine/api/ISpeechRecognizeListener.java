/*
 * Defines the Binder contract for speech-recognition callbacks. A caller turns an IBinder into
 * this interface with Stub.asInterface and gets either the local Stub or a Proxy2. Each of the
 * eight proxy methods writes the interface token and its arguments into a Parcel, sends them with
 * a fixed transaction code and reads back an exception marker, plus an int flag for the boolean
 * methods. On the receiving side, Stub.onTransact switches on the same code, checks the token,
 * reads the arguments in the order they were written and calls the subclass. When the remote does
 * not handle a code, the proxy uses a process-wide fallback that setDefaultImpl can install once.
 */
package com.heytap.speechassist.engine.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeechRecognizeListener extends IInterface {

    abstract class Stub extends Binder implements ISpeechRecognizeListener {
        /**
         * Every proxy call writes this token first and onTransact checks it with enforceInterface,
         * so both sides must use exactly this string or the call is rejected.
         */
        public static final String DESCRIPTOR = "com.heytap.speechassist.engine.api.ISpeechRecognizeListener";

        /**
         * Each proxy method passes the literal number that matches its constant here, so
         * renumbering one side without the other routes calls to the wrong method.
         */
        public static final int TRANSACTION_onStart = 1;
        public static final int TRANSACTION_onStop = 2;
        public static final int TRANSACTION_onCancel = 3;
        public static final int TRANSACTION_isRunning = 4;
        public static final int TRANSACTION_handleText = 5;
        public static final int TRANSACTION_onResult = 6;
        public static final int TRANSACTION_onNotify = 7;
        public static final int TRANSACTION_onError = 8;

        public static ISpeechRecognizeListener getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        /**
         * Installs the fallback only once. It returns true when none was set and impl is non-null.
         * A later call or a null impl returns false and keeps the current one.
         */
        public static boolean setDefaultImpl(ISpeechRecognizeListener impl) {
            if (Proxy2.sDefaultImpl == null && impl != null) {
                Proxy2.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Registering this object under DESCRIPTOR lets asInterface in the same process find it
         * with queryLocalInterface and call it directly instead of through a proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when the binder lives in this
         * process and implements this interface. Otherwise it returns a Proxy2 that marshals every
         * call through the binder.
         */
        public static ISpeechRecognizeListener asInterface(IBinder iBinder) {
            IInterface iInterface;
            if (iBinder == null) {
                return null;
            }
            iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ISpeechRecognizeListener) {
                return (ISpeechRecognizeListener)iInterface;
            }
            return new Proxy2(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches incoming calls. i is the transaction code, parcel holds the arguments and
         * parcel2 receives the reply. Arguments must be read in the exact order the proxy wrote
         * them, and booleans arrive as ints where nonzero means true. Handled codes return true,
         * and any other code goes to Binder's own handling.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (i) {
                case TRANSACTION_onError:
                    parcel.enforceInterface(descriptor);
                    // Reads the int before the string, matching the write order in Proxy2.onError.
                    boolean onError = onError(parcel.readInt(), parcel.readString());
                    // The no-exception marker has to come before the result int, because the proxy
                    // calls readException before it calls readInt.
                    parcel2.writeNoException();
                    parcel2.writeInt(onError ? 1 : 0);
                    return true;
                case TRANSACTION_onNotify:
                    parcel.enforceInterface(descriptor);
                    boolean onNotify = onNotify(parcel.readString(), parcel.readInt() != 0);
                    parcel2.writeNoException();
                    parcel2.writeInt(onNotify ? 1 : 0);
                    return true;
                case TRANSACTION_onResult:
                    parcel.enforceInterface(descriptor);
                    // The three strings are read in call order, and swapping two reads would hand
                    // the implementation its arguments in the wrong positions.
                    boolean onResult = onResult(parcel.readString(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    parcel2.writeInt(onResult ? 1 : 0);
                    return true;
                case TRANSACTION_handleText:
                    parcel.enforceInterface(descriptor);
                    boolean handleText = handleText(parcel.readString(), parcel.readInt() != 0);
                    parcel2.writeNoException();
                    parcel2.writeInt(handleText ? 1 : 0);
                    return true;
                case TRANSACTION_isRunning:
                    parcel.enforceInterface(descriptor);
                    boolean isRunning = isRunning(parcel.readInt());
                    parcel2.writeNoException();
                    parcel2.writeInt(isRunning ? 1 : 0);
                    return true;
                case TRANSACTION_onCancel:
                    parcel.enforceInterface(descriptor);
                    // The void callbacks write only the no-exception marker, because their proxies
                    // read nothing after readException.
                    onCancel();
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
                // This code is not one of the TRANSACTION constants. It is answered by writing
                // only the descriptor, with no interface check and no exception marker.
                case 1598968902:
                    parcel2.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        /**
         * Client side of the interface: it wraps a remote IBinder and turns each call into a
         * transact with flags 0, so the caller waits for the reply.
         */
        public static class Proxy2 implements ISpeechRecognizeListener {
            /**
             * One fallback shared by all proxies of this interface. Stub.getDefaultImpl reads it
             * and Stub.setDefaultImpl writes it.
             */
            public static ISpeechRecognizeListener sDefaultImpl;

            /**
             * Binder that every call is sent to, and asBinder returns it so the proxy can be
             * passed on or unwrapped again.
             */
            public IBinder mRemote;

            public Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.heytap.speechassist.engine.api.ISpeechRecognizeListener";
            }

            @Override
            public boolean onError(int i, String str) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they go back
                // even when transact or readException throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    IBinder iBinder = this.mRemote;
                    boolean z = false;
                    // transact returns false when the remote did not handle code 8. The call then
                    // goes to the default implementation if one is installed, and otherwise the
                    // reply is read as usual.
                    if (!iBinder.transact(8, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.onError(i, str);
                        }
                    }
                    // readException rethrows any exception the remote side wrote, and only after
                    // it is the result int in position to be read.
                    obtain2.readException();
                    // Any nonzero reply is true, so 1 gives true and 0 leaves z false.
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    // Same pattern with no arguments and no result: only the token goes out, and
                    // only the exception marker is read back.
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
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    // Code 2 must match TRANSACTION_onStop, or the remote side would run a
                    // different callback.
                    if (!this.mRemote.transact(2, obtain, obtain2, 0)) {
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

            @Override
            public void onCancel() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    // Code 3 matches TRANSACTION_onCancel, and the fallback is used only when the
                    // remote side reports the code as unhandled.
                    if (!this.mRemote.transact(3, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Proxy2.sDefaultImpl.onCancel();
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
            public boolean onNotify(String str, boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z2 = false;
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    obtain.writeString(str);
                    // The flag travels as 1 or 0, and onTransact turns it back into a boolean with
                    // != 0.
                    obtain.writeInt(z ? 1 : 0);
                    IBinder iBinder = this.mRemote;
                    if (!iBinder.transact(7, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.onNotify(str, z);
                        }
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z2 = true;
                    }
                    return z2;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean onResult(String str, String str2, String str3) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    // The order str, str2, str3 must match the three readString calls in
                    // onTransact.
                    obtain.writeString(str3);
                    IBinder iBinder = this.mRemote;
                    if (!iBinder.transact(6, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.onResult(str, str2, str3);
                        }
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean handleText(String str, boolean z) throws RemoteException {
                // z2 starts true and is cleared only when the reply int is 0. That gives the same
                // mapping as the other methods, where a reply of 5 gives true and 0 gives false.
                boolean z2 = true;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    int i = 0;
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    obtain.writeString(str);
                    if (z) {
                        i = 1;
                    }
                    // i stays 0 unless z is true, so the flag is sent as 0 or 1.
                    obtain.writeInt(i);
                    if (!this.mRemote.transact(5, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.handleText(str, z);
                        }
                    }
                    obtain2.readException();
                    if (obtain2.readInt() == 0) {
                        z2 = false;
                    }
                    return z2;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean isRunning(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    // The int argument is passed unchanged, and the reply is a single flag read
                    // the same way as in onError.
                    obtain.writeInt(i);
                    IBinder iBinder = this.mRemote;
                    if (!iBinder.transact(4, obtain, obtain2, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.isRunning(i);
                        }
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * Empty implementation: the void callbacks do nothing and every boolean method returns false.
     * asBinder returns null, so this object has no binder to hand to another process.
     */
    class DefaultImpl implements ISpeechRecognizeListener {
        @Override
        public boolean onError(int i, String str) throws RemoteException {
            return false;
        }

        @Override
        public void onStart() throws RemoteException {
        }

        @Override
        public void onStop() throws RemoteException {
        }

        @Override
        public void onCancel() throws RemoteException {
        }

        @Override
        public boolean onNotify(String str, boolean z) throws RemoteException {
            return false;
        }

        @Override
        public boolean onResult(String str, String str2, String str3) throws RemoteException {
            return false;
        }

        @Override
        public boolean handleText(String str, boolean z) throws RemoteException {
            return false;
        }

        @Override
        public boolean isRunning(int i) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * The boolean callbacks send their result back to the caller's process as an int in the reply
     * parcel.
     */
    boolean onError(int i, String str) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    boolean onResult(String str, String str2, String str3) throws RemoteException;

    boolean handleText(String str, boolean z) throws RemoteException;

    boolean isRunning(int i) throws RemoteException;

    void onCancel() throws RemoteException;

    boolean onNotify(String str, boolean z) throws RemoteException;
}
