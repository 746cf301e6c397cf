/*
 * Binder interface with a single call, handleRequest(action, extras), returning a Bundle. Proxy is
 * the client side: it writes the interface token, the action, then a 1/0 flag followed by the
 * Bundle when present, and sends a synchronous transaction. Stub is the server side: onTransact
 * reads the same fields in the same order, calls handleRequest, then writes a no-exception header,
 * a 1/0 flag and the result. The read and write order on both sides must stay in step. asInterface
 * returns the object itself inside the same process, and a Proxy otherwise.
 */
package com.heytap.welsaria.appregister;

public interface IAppRegisterService extends android.os.IInterface {
  /**
   * 处理请求
   * @param action 字符串参数
   * @param extras 其他参数
   * @return Bundle
   * @throws RemoteException RemoteException
   */
  public android.os.Bundle handleRequest(String action, android.os.Bundle extras) throws android.os.RemoteException;

  /**
   * Default implementation for IAppRegisterService.
   */
  public static class Default implements IAppRegisterService {
    /**
     * Returns null for every call and has no binder, so it can be used as the fallback passed to
     * setDefaultImpl.
     */
    @Override public android.os.Bundle handleRequest(String action, android.os.Bundle extras) throws android.os.RemoteException {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }

  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends android.os.Binder implements IAppRegisterService {
    /**
     * Proxy writes it as the interface token, onTransact checks it, and asInterface looks it up,
     * so both processes must use the identical string.
     */
    public static final String DESCRIPTOR = "com.heytap.welsaria.appregister.IAppRegisterService";

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Registering under DESCRIPTOR lets queryLocalInterface find this object, so same-process
      // callers skip marshalling.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IAppRegisterService interface,
     * generating a proxy if needed.
     */
    public static IAppRegisterService asInterface(android.os.IBinder obj) {
      // A null binder gives null, not a proxy.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IAppRegisterService))) {
        return ((IAppRegisterService)iin);
      }
      // No local object matched, so calls are marshalled through transact to the remote binder.
      return new IAppRegisterService.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    /**
     * Returns the default implementation for this interface, or null if not set.
     */
    public static IAppRegisterService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    /**
     * Sets the default implementation for an interface. Must only be called once.
     */
    public static boolean setDefaultImpl(IAppRegisterService impl) {
      // A second call throws even when impl is null. A null impl on the first call returns false
      // and leaves the slot empty.
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      switch (code) {
        // Answers the system's descriptor query with this interface's name.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_handleRequest: {
          // Rejects a parcel whose token does not match DESCRIPTOR before any field is read.
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.Bundle _arg1;
          // A 0 flag stands for a null Bundle; otherwise the Bundle's contents follow.
          if ((0!=data.readInt())) {
            _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          android.os.Bundle _result = this.handleRequest(_arg0, _arg1);
          // The header must come before the result, because Proxy calls readException before it
          // reads the flag.
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default: {
          // Unknown codes go to the default Binder handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    public static class Proxy implements IAppRegisterService {
      public android.os.IBinder remote;
      public Proxy(android.os.IBinder remote) {
        this.remote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return remote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      /**
       * 处理请求
       * @param action 字符串参数
       * @param extras 其他参数
       * @return Bundle
       * @throws RemoteException RemoteException
       */
      @Override public android.os.Bundle handleRequest(String action, android.os.Bundle extras) throws android.os.RemoteException {
        // Both parcels come from a pool and are recycled in finally, even when transact or
        // readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.Bundle _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(action);
          if ((extras!=null)) {
            _data.writeInt(1);
            extras.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = remote.transact(Stub.TRANSACTION_handleRequest, _data, _reply, 0);
          // A false status from transact uses the default implementation if one is set; otherwise
          // the reply is read as usual.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().handleRequest(action, extras);
          }
          // Rethrows any exception the remote side wrote in place of the no-exception header.
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Static, so one default implementation is shared by all proxies in the process.
       */
      public static IAppRegisterService sDefaultImpl;
    }
    /**
     * Proxy sends this code and onTransact matches it.
     */
    public static final int TRANSACTION_handleRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
}
