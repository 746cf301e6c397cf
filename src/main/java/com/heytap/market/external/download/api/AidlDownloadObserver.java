/*
 * Delivers download updates across processes: Proxy.onDownloadUpdate sends a String and an
 * optional ZendaLioInfo under transaction code 1. Stub.onTransact on the observer's side rebuilds
 * them and calls its own onDownloadUpdate. Observers reach the download service as binders passed
 * to AidlDownloadManager.registerObserver, and that side wraps them back with Stub.asInterface. A
 * static default, set once through Stub.setDefaultImpl, takes updates the remote binder does not
 * handle.
 */
package com.heytap.market.external.download.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlDownloadObserver extends IInterface
{
  /**
   * The String and the ZendaLioInfo arrive in that order, and the ZendaLioInfo arrives as null
   * when the sender passed null.
   */
  void onDownloadUpdate(String paramString, ZendaLioInfo paramZendaLioInfo) throws RemoteException;
  
  public static abstract class Stub extends Binder implements AidlDownloadObserver
  {
    public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlDownloadObserver";
    public static final int TRANSACTION_onDownloadUpdate = 1;
    
    public Stub()
    {
      // Registers this object so that asInterface in the same process returns it directly instead
      // of wrapping it in a Proxy.
      attachInterface(this, "com.heytap.market.external.download.api.AidlDownloadObserver");
    }
    
    /**
     * Returns null for null, the local observer when the binder is in this process, and otherwise
     * a new Proxy.
     */
    public static AidlDownloadObserver asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.heytap.market.external.download.api.AidlDownloadObserver");
      if ((localIInterface != null) && ((localIInterface instanceof AidlDownloadObserver))) {
        return (AidlDownloadObserver)localIInterface;
      }
      return new Proxy(paramIBinder);
    }
    
    public static AidlDownloadObserver getDefaultImpl()
    {
      return AidlDownloadObserver.Stub.Proxy.sDefaultImpl;
    }
    
    /**
     * Stores only the first non-null observer and returns true for it; null before then returns
     * false, and any later call throws.
     */
    public static boolean setDefaultImpl(AidlDownloadObserver paramAidlDownloadObserver)
    {
      if (AidlDownloadObserver.Stub.Proxy.sDefaultImpl == null)
      {
        if (paramAidlDownloadObserver != null)
        {
          AidlDownloadObserver.Stub.Proxy.sDefaultImpl = paramAidlDownloadObserver;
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
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException
    {
      if (paramInt1 != 1)
      {
        // 1598968902 is IBinder.INTERFACE_TRANSACTION, answered with the descriptor
        if (paramInt1 != 1598968902) {
          return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }
        paramParcel2.writeString("com.heytap.market.external.download.api.AidlDownloadObserver");
        return true;
      }
      paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadObserver");
      // The string is read before the flag because the Proxy writes it first, so reordering either
      // side breaks every later field.
      String str = paramParcel1.readString();
      ZendaLioInfo localZendaLioInfo = null;
      // A 0 flag means the sender passed null, so onDownloadUpdate may receive a null
      // ZendaLioInfo.
      if (paramParcel1.readInt() != 0) {
        localZendaLioInfo = ZendaLioInfo.CREATOR.createFromParcel(paramParcel1);
      }
      onDownloadUpdate(str, localZendaLioInfo);
      paramParcel2.writeNoException();
      return true;
    }
    
    public static class Proxy
      implements AidlDownloadObserver
    {
      /**
       * Shared by every Proxy of this interface and consulted only when transact returns false.
       */
      public static AidlDownloadObserver sDefaultImpl;
      public IBinder mRemote;
      
      public Proxy(IBinder paramIBinder)
      {
        this.mRemote = paramIBinder;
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
      public void onDownloadUpdate(String paramString, ZendaLioInfo paramZendaLioInfo)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadObserver");
          localParcel1.writeString(paramString);
          // Writes 1 and the info body for a non-null value, or a lone 0 for null; onTransact
          // checks this flag before reading a body.
          if (paramZendaLioInfo != null)
          {
            localParcel1.writeInt(1);
            paramZendaLioInfo.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          // Fall back to the default implementation when the transaction is not handled
          if ((!this.mRemote.transact(1, localParcel1, localParcel2, 0)) && (AidlDownloadObserver.Stub.getDefaultImpl() != null))
          {
            AidlDownloadObserver.Stub.Proxy.sDefaultImpl.onDownloadUpdate(paramString, paramZendaLioInfo);
            return;
          }
          // Rethrows any exception the observer's side recorded while handling the update.
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
  
  // No-op implementation
  public static class Default implements AidlDownloadObserver
  {
    @Override
    public void onDownloadUpdate(String paramString, ZendaLioInfo paramZendaLioInfo) throws RemoteException
    {
    }
    
    @Override
    public IBinder asBinder()
    {
      // No binder backs a Default, so it cannot be registered with the download service as a
      // remote observer.
      return null;
    }
  }
}
