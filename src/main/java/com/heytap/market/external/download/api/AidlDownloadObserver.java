/*
 * Pushes a download update, made of a package name and an optional ZendaLioInfo, from one process
 * to another through a one-method binder interface. The Proxy writes the name, a presence flag
 * and, when present, the info's own fields, and sends them as transaction code 1. The Stub's
 * onTransact reads them back in that order and passes them to onDownloadUpdate on the concrete
 * subclass. Stub.asInterface returns the local object for same-process binders and a Proxy
 * otherwise, and a process-wide default set through setDefaultImpl handles calls whose transaction
 * the remote side reports as not handled.
 */
package com.heytap.market.external.download.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlDownloadObserver extends IInterface
{
  void onDownloadUpdate(String packageName, ZendaLioInfo info) throws RemoteException;
  
  public static abstract class Stub extends Binder implements AidlDownloadObserver
  {
    public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlDownloadObserver";
    public static final int TRANSACTION_onDownloadUpdate = 1;
    
    public Stub()
    {
      // Registering under the descriptor lets queryLocalInterface in asInterface return this
      // object directly to callers in the same process.
      attachInterface(this, "com.heytap.market.external.download.api.AidlDownloadObserver");
    }
    
    public static AidlDownloadObserver asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.heytap.market.external.download.api.AidlDownloadObserver");
      if ((iin != null) && ((iin instanceof AidlDownloadObserver))) {
        return (AidlDownloadObserver)iin;
      }
      return new Proxy(binder);
    }
    
    public static AidlDownloadObserver getDefaultImpl()
    {
      return AidlDownloadObserver.Stub.Proxy.sDefaultImpl;
    }
    
    /**
     * Stores the default only once; a null impl returns false and leaves it unset, and any call
     * after a default is stored throws.
     */
    public static boolean setDefaultImpl(AidlDownloadObserver impl)
    {
      if (AidlDownloadObserver.Stub.Proxy.sDefaultImpl == null)
      {
        if (impl != null)
        {
          AidlDownloadObserver.Stub.Proxy.sDefaultImpl = impl;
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
      if (code != TRANSACTION_onDownloadUpdate)
      {
        // INTERFACE_TRANSACTION is answered with the descriptor
        if (code != INTERFACE_TRANSACTION) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.heytap.market.external.download.api.AidlDownloadObserver");
        return true;
      }
      // Rejects a parcel whose interface token does not match before any argument is read.
      data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadObserver");
      // The name is read before the flag, the same order the Proxy writes them in.
      String packageName = data.readString();
      ZendaLioInfo info = null;
      // A 0 flag means the sender passed null, so onDownloadUpdate may receive a null
      // ZendaLioInfo.
      if (data.readInt() != 0) {
        // CREATOR reads the info's fields in place, starting right after the flag, so it must
        // mirror ZendaLioInfo.writeToParcel field for field.
        info = ZendaLioInfo.CREATOR.createFromParcel(data);
      }
      onDownloadUpdate(packageName, info);
      // Gives the Proxy's readException a normal header, so it returns without throwing.
      reply.writeNoException();
      return true;
    }
    
    public static class Proxy
      implements AidlDownloadObserver
    {
      /**
       * Static, so it is shared by every Proxy of this interface.
       */
      public static AidlDownloadObserver sDefaultImpl;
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
        return "com.heytap.market.external.download.api.AidlDownloadObserver";
      }
      
      @Override
      public void onDownloadUpdate(String packageName, ZendaLioInfo info)
        throws RemoteException
      {
        // Both parcels come from the platform pool and go back in finally, even when transact
        // throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadObserver");
          data.writeString(packageName);
          // Writes flag 1 followed by the fields, or flag 0 alone, which is the layout the Stub
          // checks.
          if (info != null)
          {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Fall back to the default implementation when the transaction is not handled
          if ((!this.mRemote.transact(AidlDownloadObserver.Stub.TRANSACTION_onDownloadUpdate, data, reply, 0)) && (AidlDownloadObserver.Stub.getDefaultImpl() != null))
          {
            AidlDownloadObserver.Stub.Proxy.sDefaultImpl.onDownloadUpdate(packageName, info);
            return;
          }
          // Reached after a handled transaction, or when no default is set; it rethrows any
          // exception the receiving side recorded.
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
  public static class Default implements AidlDownloadObserver
  {
    @Override
    public void onDownloadUpdate(String packageName, ZendaLioInfo info) throws RemoteException
    {
    }
    
    @Override
    public IBinder asBinder()
    {
      // Null because this object has no binder behind it, so passing it to registerObserver sends
      // a null observer.
      return null;
    }
  }
}
