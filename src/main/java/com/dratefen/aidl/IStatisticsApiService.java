/*
 * Binder contract with two one-way-looking calls, flush(sync, maxRecordsCountPerPeriod) and
 * enableNetRequest(enable), each answered with an empty reply. Proxy packs arguments into a Parcel
 * on the caller's side and Stub.onTransact unpacks them in the service, so both sides must agree
 * on DESCRIPTOR, the transaction codes and the argument order. Booleans travel as ints 1 or 0.
 * DefaultImpl ignores both calls and has no binder.
 */
package com.dratefen.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStatisticsApiService extends IInterface
{
  /**
   * Written as the interface token by Proxy and checked by Stub.onTransact, so both processes must
   * use the same string.
   */
  String DESCRIPTOR = "com.dratefen.aidl.IStatisticsApiService";
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements IStatisticsApiService
  {
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION: flush is +0 and enableNetRequest is +1;
     * reordering them breaks callers built with the old order.
     */
    static final int TRANSACTION_flush = (FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_enableNetRequest = (FIRST_CALL_TRANSACTION + 1);
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it
      // for callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.dratefen.aidl.IStatisticsApiService interface,
     * generating a proxy if needed.
     */
    public static IStatisticsApiService asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A non-null local match means the service lives in this process and is called directly with
      // no parceling; otherwise calls go through a Proxy.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IStatisticsApiService))) {
        return ((IStatisticsApiService)iin);
      }
      return new IStatisticsApiService.Stub.Proxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Only call codes must carry the token; INTERFACE_TRANSACTION lies outside this range and is
      // answered below with the descriptor.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_flush:
        {
          boolean _arg0;
          // Any nonzero int reads as true; Proxy writes 1 for true and 0 for false.
          _arg0 = (0!=data.readInt());
          int _arg1;
          // Reads must follow the write order in Proxy.flush: the boolean first, then the record
          // count.
          _arg1 = data.readInt();
          this.flush(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_enableNetRequest:
        {
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          this.enableNetRequest(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes fall back to the Binder default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    public static class Proxy implements IStatisticsApiService
    {
      public IBinder mRemote;
      public Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      @Override public IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void flush(boolean sync, int maxRecordsCountPerPeriod) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          // The token goes first so that enforceInterface on the service side accepts the call.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((sync)?(1):(0)));
          _data.writeInt(maxRecordsCountPerPeriod);
          mRemote.transact(Stub.TRANSACTION_flush, _data, _reply, 0);
          // Rethrows an exception the service wrote into the reply; writeNoException on the Stub
          // side makes this a no-op.
          _reply.readException();
        }
        finally {
          // Both parcels are recycled even when transact or readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void enableNetRequest(boolean enable) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((enable)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_enableNetRequest, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
  /** Default implementation for IStatisticsApiService. */
  public static class DefaultImpl implements IStatisticsApiService
  {
    @Override public void flush(boolean sync, int maxRecordsCountPerPeriod) throws RemoteException
    {
    }
    @Override public void enableNetRequest(boolean enable) throws RemoteException
    {
    }
    @Override
    public IBinder asBinder() {
      // There is no binder behind the default implementation, so it returns null.
      return null;
    }
  }
  void flush(boolean sync, int maxRecordsCountPerPeriod) throws RemoteException;
  void enableNetRequest(boolean enable) throws RemoteException;
}
