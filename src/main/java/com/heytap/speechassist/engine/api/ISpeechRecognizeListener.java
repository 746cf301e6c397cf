/*
 * Defines a Binder callback interface for speech recognition: start, stop and cancel events, a
 * running check, text handling, results, notifications and errors. Stub is the receiving side. A
 * subclass implements the methods, and onTransact unpacks each incoming parcel by its transaction
 * code, calls the matching method and writes any boolean back as 1 or 0. asInterface chooses
 * between the local object and Proxy2, which writes arguments in the same order and sends them
 * through the remote binder. A shared default implementation, set once, answers calls that the
 * remote side does not handle.
 */
package com.heytap.speechassist.engine.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeechRecognizeListener extends IInterface {

    /**
     * A concrete subclass supplies the eight methods. The constructor registers the object under
     * DESCRIPTOR, which is how asInterface later recognises it as local.
     */
    abstract class Stub extends Binder implements ISpeechRecognizeListener {
        /**
         * Proxy2 writes this name as the interface token, and onTransact checks it with
         * enforceInterface. Proxy2 spells the string out literally, so both copies must change
         * together.
         */
        public static final String DESCRIPTOR = "com.heytap.speechassist.engine.api.ISpeechRecognizeListener";

        /**
         * These codes are the wire contract with the remote side, and Proxy2 sends the same ones.
         * Renumbering them routes a remote caller's calls to the wrong method.
         */
        public static final int TRANSACTION_onStart = 1;
        public static final int TRANSACTION_onStop = 2;
        public static final int TRANSACTION_onCancel = 3;
        public static final int TRANSACTION_isRunning = 4;
        public static final int TRANSACTION_handleText = 5;
        public static final int TRANSACTION_onResult = 6;
        public static final int TRANSACTION_onNotify = 7;
        public static final int TRANSACTION_onError = 8;

        /**
         * Reads the static field kept in Proxy2. It stays null until a call to setDefaultImpl
         * succeeds.
         */
        public static ISpeechRecognizeListener getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        /**
         * Set-once: the first non-null impl is stored and later calls return false without
         * replacing it. For example, set(a) returns true, set(b) returns false, and a stays in
         * place. A null argument always returns false.
         */
        public static boolean setDefaultImpl(ISpeechRecognizeListener impl) {
            if (Proxy2.sDefaultImpl == null && impl != null) {
                Proxy2.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public Stub() {
            // attachInterface makes queryLocalInterface return this object for DESCRIPTOR.
            // Same-process callers then reach the methods directly, without parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process that holds a matching local
         * interface is returned as itself. Any other binder is wrapped in a new Proxy2 on every
         * call.
         */
        public static ISpeechRecognizeListener asInterface(IBinder iBinder) {
            IInterface iInterface;
            if (iBinder == null) {
                return null;
            }
            iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps an unrelated interface stored under the same descriptor
            // from being cast and returned.
            if (iInterface != null && iInterface instanceof ISpeechRecognizeListener) {
                return (ISpeechRecognizeListener)iInterface;
            }
            return new Proxy2(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case TRANSACTION_onError:
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the int is read before the
                    // string, matching Proxy2.onError's write order.
                    boolean onError = onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(onError ? 1 : 0);
                    return true;
                case TRANSACTION_onNotify:
                    data.enforceInterface(descriptor);
                    // Booleans travel as ints. Any nonzero value read here becomes true, for
                    // example 1 gives true and 0 gives false.
                    boolean onNotify = onNotify(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(onNotify ? 1 : 0);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(descriptor);
                    // The three strings are read in the order Proxy2 wrote them. Reordering either
                    // side would hand each value to the wrong parameter.
                    boolean onResult = onResult(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(onResult ? 1 : 0);
                    return true;
                case TRANSACTION_handleText:
                    data.enforceInterface(descriptor);
                    boolean handleText = handleText(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(handleText ? 1 : 0);
                    return true;
                case TRANSACTION_isRunning:
                    data.enforceInterface(descriptor);
                    boolean isRunning = isRunning(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(isRunning ? 1 : 0);
                    return true;
                case TRANSACTION_onCancel:
                    data.enforceInterface(descriptor);
                    // Void methods write only the no-exception header. The proxy reads nothing
                    // more from the reply.
                    onCancel();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface(descriptor);
                    onStop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStart:
                    data.enforceInterface(descriptor);
                    onStart();
                    reply.writeNoException();
                    return true;
                // Answers the standard descriptor query with the name alone, without reading a
                // token from data.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    // Other codes go to Binder.onTransact, which handles the system codes it
                    // knows.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method obtains two parcels, writes the token and its arguments, and
         * makes a synchronous transact call (flags 0). It then reads any exception and the result,
         * and recycles both parcels in finally.
         */
        public static class Proxy2 implements ISpeechRecognizeListener {
            /**
             * Static, so one default serves every Proxy2 instance. It is consulted only after
             * transact returns false.
             */
            public static ISpeechRecognizeListener sDefaultImpl;

            /**
             * The binder passed at construction. asBinder returns it, so the proxy is identified
             * by the remote object.
             */
            public IBinder mRemote;

            public Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same name as Stub.DESCRIPTOR.
             */
            public String getInterfaceDescriptor() {
                return "com.heytap.speechassist.engine.api.ISpeechRecognizeListener";
            }

            @Override
            public boolean onError(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    data.writeInt(code);
                    data.writeString(message);
                    IBinder iBinder = this.mRemote;
                    boolean result = false;
                    // transact returns false when the remote side did not handle the code. If a
                    // default impl is set, it answers with the same arguments and the reply is
                    // never read. Otherwise control falls through to the reply reads below.
                    if (!iBinder.transact(Stub.TRANSACTION_onError, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.onError(code, message);
                        }
                    }
                    // readException rethrows any exception the remote side wrote. After it, the
                    // int holds the 1 or 0 that onTransact wrote for the result.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // Both parcels are recycled in finally, so the early return through the
                    // default impl and any thrown exception also release them.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    // Same fallback as onError. The void default call runs, then the method
                    // returns without touching the reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onStart, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Proxy2.sDefaultImpl.onStart();
                            return;
                        }
                    }
                    // With no value to read, this step only surfaces a remote exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    if (!this.mRemote.transact(Stub.TRANSACTION_onStop, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Proxy2.sDefaultImpl.onStop();
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    if (!this.mRemote.transact(Stub.TRANSACTION_onCancel, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            Proxy2.sDefaultImpl.onCancel();
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onNotify(String str, boolean z) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    data.writeString(str);
                    // true is sent as 1 and false as 0. onTransact turns any nonzero value back
                    // into true.
                    data.writeInt(z ? 1 : 0);
                    IBinder iBinder = this.mRemote;
                    if (!iBinder.transact(Stub.TRANSACTION_onNotify, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.onNotify(str, z);
                        }
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onResult(String str, String str2, String str3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    // The write order must match the three readString calls in onTransact's
                    // onResult case.
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    IBinder iBinder = this.mRemote;
                    if (!iBinder.transact(Stub.TRANSACTION_onResult, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.onResult(str, str2, str3);
                        }
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean handleText(String text, boolean z) throws RemoteException {
                // The result starts as true and is cleared only when the reply int is 0. This
                // gives the same nonzero-is-true outcome as the other methods.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    int i = 0;
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    data.writeString(text);
                    // The flag is packed into i, which stays 0 unless z is true. The value sent is
                    // therefore 1 or 0.
                    if (z) {
                        i = 1;
                    }
                    data.writeInt(i);
                    if (!this.mRemote.transact(Stub.TRANSACTION_handleText, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.handleText(text, z);
                        }
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRunning(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.heytap.speechassist.engine.api.ISpeechRecognizeListener");
                    // Sent as a plain int and read back by the single readInt in onTransact's
                    // isRunning case.
                    data.writeInt(i);
                    IBinder iBinder = this.mRemote;
                    if (!iBinder.transact(Stub.TRANSACTION_isRunning, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Proxy2.sDefaultImpl.isRunning(i);
                        }
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A do-nothing implementation: every boolean method returns false, every void method returns
     * at once, and asBinder returns null. Passed to setDefaultImpl, it makes unhandled remote
     * calls answer false.
     */
    class DefaultImpl implements ISpeechRecognizeListener {
        @Override
        public boolean onError(int code, String message) throws RemoteException {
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
        public boolean handleText(String text, boolean z) throws RemoteException {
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
     * Through Proxy2, each of these methods can throw RemoteException raised by the Binder
     * transport, or an exception the remote implementation wrote into the reply.
     */
    boolean onError(int code, String message) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    boolean onResult(String str, String str2, String str3) throws RemoteException;

    /**
     * The flag z crosses the process boundary as the int 1 or 0.
     */
    boolean handleText(String text, boolean z) throws RemoteException;

    boolean isRunning(int i) throws RemoteException;

    void onCancel() throws RemoteException;

    /**
     * Carries a string and a flag. Through Proxy2 the flag is sent as an int, with 1 for true and
     * 0 for false.
     */
    boolean onNotify(String str, boolean z) throws RemoteException;
}
