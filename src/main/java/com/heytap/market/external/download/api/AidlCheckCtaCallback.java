/*
 * Carries a check result made of a task id, a package name and a state integer from one process to
 * another through a one-method binder interface. A holder of an IBinder gets an object from
 * Stub.asInterface. That object is the Stub itself when it lives in the same process, or a Proxy
 * otherwise. The Proxy packs the three values into a Parcel under transaction code 1, and the
 * receiving Stub's onTransact unpacks them in the same order and calls reportCheckResult on the
 * concrete subclass. A process-wide default, set once through setDefaultImpl, takes over calls
 * whose transaction the remote side reports as not handled.
 */
package com.heytap.market.external.download.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlCheckCtaCallback extends IInterface
{
  void reportCheckResult(int taskId, String packageName, int state) throws RemoteException;
  
  public static abstract class Stub extends Binder implements AidlCheckCtaCallback
  {
    public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlCheckCtaCallback";
    /**
     * Proxy and Stub must use the same code; a peer built with a different number would see this
     * call as unknown.
     */
    public static final int TRANSACTION_reportCheckResult = 1;
    
    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface in asInterface hand
      // it back directly to callers in the same process.
      attachInterface(this, "com.heytap.market.external.download.api.AidlCheckCtaCallback");
    }
    
    public static AidlCheckCtaCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.heytap.market.external.download.api.AidlCheckCtaCallback");
      if ((iin != null) && ((iin instanceof AidlCheckCtaCallback))) {
        return (AidlCheckCtaCallback)iin;
      }
      // The binder belongs to another process, so calls must be marshalled through a Proxy.
      return new Proxy(binder);
    }
    
    public static AidlCheckCtaCallback getDefaultImpl()
    {
      return AidlCheckCtaCallback.Stub.Proxy.sDefaultImpl;
    }
    
    public static boolean setDefaultImpl(AidlCheckCtaCallback impl)
    {
      // A null impl leaves the field unset and returns false, while any call after a default is
      // stored throws, even with null.
      if (AidlCheckCtaCallback.Stub.Proxy.sDefaultImpl == null)
      {
        if (impl != null)
        {
          AidlCheckCtaCallback.Stub.Proxy.sDefaultImpl = impl;
          return true;
        }
        return false;
      }
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      if (code != TRANSACTION_reportCheckResult)
      {
        // INTERFACE_TRANSACTION is answered with the descriptor
        if (code != INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.heytap.market.external.download.api.AidlCheckCtaCallback");
        return true;
      }
      // Rejects a parcel whose interface token does not match this descriptor before any argument
      // is read.
      data.enforceInterface("com.heytap.market.external.download.api.AidlCheckCtaCallback");
      // Java evaluates arguments left to right, so the reads run int, string, int, exactly the
      // Proxy's write order; changing one side alone shifts every later read.
      reportCheckResult(data.readInt(), data.readString(), data.readInt());
      // The Proxy calls readException on the reply, and this header makes that call return
      // normally.
      reply.writeNoException();
      return true;
    }
    
    public static class Proxy
      implements AidlCheckCtaCallback
    {
      /**
       * Static, so it is shared by every Proxy of this interface and read through
       * Stub.getDefaultImpl.
       */
      public static AidlCheckCtaCallback sDefaultImpl;
      public IBinder mRemote;
      
      public Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.heytap.market.external.download.api.AidlCheckCtaCallback";
      }
      
      @Override
      public void reportCheckResult(int taskId, String packageName, int state) throws RemoteException
      {
        // Both parcels come from the platform pool and go back in finally, even when transact
        // throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlCheckCtaCallback");
          data.writeInt(taskId);
          data.writeString(packageName);
          data.writeInt(state);
          // Fall back to the default implementation when the transaction is not handled
          if ((!this.mRemote.transact(AidlCheckCtaCallback.Stub.TRANSACTION_reportCheckResult, data, reply, 0)) && (AidlCheckCtaCallback.Stub.getDefaultImpl() != null))
          {
            AidlCheckCtaCallback.Stub.Proxy.sDefaultImpl.reportCheckResult(taskId, packageName, state);
            return;
          }
          // Reached after a handled transaction, or when no default is set; it rethrows any
          // exception the remote side recorded in the reply.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  // No-op implementation
  public static class Default implements AidlCheckCtaCallback
  {
    @Override
    public IBinder asBinder()
    {
      // Null because this object has no binder behind it, so passing it to a Proxy call sends a
      // null callback.
      return null;
    }
    
    @Override
    public void reportCheckResult(int taskId, String packageName, int state) throws RemoteException
    {
    }
  }
}
