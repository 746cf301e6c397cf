/*
 * Sends a one-method callback across processes over Binder, carrying a task id, a package name and
 * an integer state. A caller in another process gets a Proxy from Stub.asInterface. Its
 * reportCheckResult packs the three values into a Parcel and sends them under transaction code 1.
 * On the receiving side, Stub.onTransact reads them back in the same int, string, int order and
 * calls its own reportCheckResult. A static default implementation, installed once through
 * Stub.setDefaultImpl, takes calls that the remote binder's transact does not handle. Default is a
 * do-nothing implementation whose asBinder gives null.
 */
package com.heytap.market.external.download.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlCheckCtaCallback extends IInterface
{
  /**
   * The implementing side gets the three values in the order the Proxy wrote them, and packageName
   * arrives as null when the sender passed null.
   */
  void reportCheckResult(int taskId, String packageName, int state) throws RemoteException;
  
  public static abstract class Stub extends Binder implements AidlCheckCtaCallback
  {
    public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlCheckCtaCallback";
    public static final int TRANSACTION_reportCheckResult = 1;
    
    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface find it, so
      // asInterface in the same process returns the object itself rather than a Proxy.
      attachInterface(this, "com.heytap.market.external.download.api.AidlCheckCtaCallback");
    }
    
    /**
     * Returns null for a null binder, and the local object when the binder lives in this process.
     * Otherwise it returns a new Proxy that forwards each call through transact.
     */
    public static AidlCheckCtaCallback asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.heytap.market.external.download.api.AidlCheckCtaCallback");
      if ((localIInterface != null) && ((localIInterface instanceof AidlCheckCtaCallback))) {
        return (AidlCheckCtaCallback)localIInterface;
      }
      return new Proxy(paramIBinder);
    }
    
    public static AidlCheckCtaCallback getDefaultImpl()
    {
      return AidlCheckCtaCallback.Stub.Proxy.sDefaultImpl;
    }
    
    /**
     * Only the first non-null value is stored, and that call returns true. A null argument before
     * then returns false and stores nothing, and any call after a value is stored throws, even
     * with null.
     */
    public static boolean setDefaultImpl(AidlCheckCtaCallback paramAidlCheckCtaCallback)
    {
      if (AidlCheckCtaCallback.Stub.Proxy.sDefaultImpl == null)
      {
        if (paramAidlCheckCtaCallback != null)
        {
          AidlCheckCtaCallback.Stub.Proxy.sDefaultImpl = paramAidlCheckCtaCallback;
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
        paramParcel2.writeString("com.heytap.market.external.download.api.AidlCheckCtaCallback");
        return true;
      }
      // Throws if the incoming parcel does not begin with this interface's token, which the Proxy
      // writes before any argument.
      paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlCheckCtaCallback");
      reportCheckResult(paramParcel1.readInt(), paramParcel1.readString(), paramParcel1.readInt());
      // Writing the no-exception marker lets the Proxy's readException return normally.
      paramParcel2.writeNoException();
      return true;
    }
    
    public static class Proxy
      implements AidlCheckCtaCallback
    {
      /**
       * Static, so one default is shared by every Proxy of this interface, and it is written only
       * through Stub.setDefaultImpl.
       */
      public static AidlCheckCtaCallback sDefaultImpl;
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
        return "com.heytap.market.external.download.api.AidlCheckCtaCallback";
      }
      
      @Override
      public void reportCheckResult(int paramInt1, String paramString, int paramInt2) throws RemoteException
      {
        // Both parcels come from the Parcel pool and go back to it in the finally block, so
        // neither may be used after the method returns.
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          // The token and the int, string, int fields must keep this order, because onTransact
          // reads them back positionally, and changing one side alone shifts every later value.
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlCheckCtaCallback");
          localParcel1.writeInt(paramInt1);
          localParcel1.writeString(paramString);
          localParcel1.writeInt(paramInt2);
          // Fall back to the default implementation when the transaction is not handled
          if ((!this.mRemote.transact(1, localParcel1, localParcel2, 0)) && (AidlCheckCtaCallback.Stub.getDefaultImpl() != null))
          {
            AidlCheckCtaCallback.Stub.Proxy.sDefaultImpl.reportCheckResult(paramInt1, paramString, paramInt2);
            return;
          }
          // Rethrows any exception the receiving side recorded in the reply.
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
  public static class Default implements AidlCheckCtaCallback
  {
    @Override
    public IBinder asBinder()
    {
      return null;
    }
    
    @Override
    public void reportCheckResult(int paramInt1, String paramString, int paramInt2) throws RemoteException
    {
    }
  }
}
