/*
 * Defines the cross-process interface of a download service. Callers get a Proxy through
 * Stub.asInterface and use it to start, pause and resume downloads described by ZendaLioRequest,
 * query one or several entries by string, register and unregister observers, set a
 * ZendaLioNotifyInterval, ask isSupported and register an AidlCheckCtaCallback. Each Proxy method
 * writes the interface token, then its arguments, then sends a fixed transaction code. The
 * service's Stub.onTransact switches on that code, reads the arguments in the same order and calls
 * the matching method on itself. Callback and observer arguments cross as binders and are turned
 * back into proxies of their own interfaces on the receiving side. Only isSupported returns data
 * in the reply parcel.
 */
package com.heytap.market.external.download.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface AidlDownloadManager extends IInterface
{
  /**
   * The only method here whose answer travels back in the reply parcel; every other method returns
   * nothing over the wire.
   */
  boolean isSupported() throws RemoteException;
  
  void pauseDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback) throws RemoteException;
  
  void queryDownload(String paramString, AidlDownloadQueryCallback paramAidlDownloadQueryCallback) throws RemoteException;
  
  void queryDownloadBatch(List<String> paramList, AidlDownloadQueryBatchCallback paramAidlDownloadQueryBatchCallback) throws RemoteException;
  
  /**
   * The callback crosses as a binder, so the receiving process gets an AidlCheckCtaCallback it can
   * call to reach back into the registering process.
   */
  void registerCtaCallback(AidlCheckCtaCallback paramAidlCheckCtaCallback) throws RemoteException;
  
  void registerObserver(String paramString, AidlDownloadObserver paramAidlDownloadObserver) throws RemoteException;
  
  void resumeDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback) throws RemoteException;
  
  void setNotifyInterval(ZendaLioNotifyInterval paramZendaLioNotifyInterval) throws RemoteException;
  
  void startDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback) throws RemoteException;
  
  /**
   * The receiving side's asInterface builds a new Proxy on each call, so the observer object seen
   * here is not the one seen at registerObserver. Matching the two by identity fails, while their
   * asBinder values can be compared.
   */
  void unregisterObserver(String paramString, AidlDownloadObserver paramAidlDownloadObserver) throws RemoteException;
  
  public static abstract class Stub extends Binder implements AidlDownloadManager
  {
    public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlDownloadManager";
    /**
     * These codes from 1 to 10 are the wire identifiers shared by Proxy and onTransact, so they
     * must agree on both sides. For example, if the Proxy sent 4 for startDownload, the service
     * would run pauseDownload.
     */
    public static final int TRANSACTION_isSupported = 9;
    public static final int TRANSACTION_pauseDownload = 4;
    public static final int TRANSACTION_queryDownload = 5;
    public static final int TRANSACTION_queryDownloadBatch = 6;
    public static final int TRANSACTION_registerCtaCallback = 10;
    public static final int TRANSACTION_registerObserver = 7;
    public static final int TRANSACTION_resumeDownload = 3;
    public static final int TRANSACTION_setNotifyInterval = 1;
    public static final int TRANSACTION_startDownload = 2;
    public static final int TRANSACTION_unregisterObserver = 8;
    
    public Stub()
    {
      // Registering under the descriptor lets a same-process caller receive this object directly
      // from asInterface, with no parceling.
      attachInterface(this, "com.heytap.market.external.download.api.AidlDownloadManager");
    }
    
    /**
     * Returns null for null, the local object when the binder is in this process, and a new Proxy
     * otherwise.
     */
    public static AidlDownloadManager asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.heytap.market.external.download.api.AidlDownloadManager");
      if ((localIInterface != null) && ((localIInterface instanceof AidlDownloadManager))) {
        return (AidlDownloadManager)localIInterface;
      }
      return new Proxy(paramIBinder);
    }
    
    public static AidlDownloadManager getDefaultImpl()
    {
      return AidlDownloadManager.Stub.Proxy.sDefaultImpl;
    }
    
    /**
     * The first non-null value is stored and returns true, and null before then returns false. Any
     * later call throws, because the default can be set only once.
     */
    public static boolean setDefaultImpl(AidlDownloadManager paramAidlDownloadManager)
    {
      if (AidlDownloadManager.Stub.Proxy.sDefaultImpl == null)
      {
        if (paramAidlDownloadManager != null)
        {
          AidlDownloadManager.Stub.Proxy.sDefaultImpl = paramAidlDownloadManager;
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
      // 1598968902 is IBinder.INTERFACE_TRANSACTION, answered with the descriptor
      if (paramInt1 != 1598968902)
      {
        // Starts as null on each call, so a zero presence flag in cases 1 to 4 hands null to the
        // target method; the cast picks ZendaLioRequest or ZendaLioNotifyInterval per case.
        Object localObject = null;
        switch (paramInt1)
        {
        // Codes outside 1 to 10, other than the descriptor query, are left to Binder.onTransact.
        default: 
          return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        case 10: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // A null binder from the caller gives a null callback here, because asInterface returns
          // null for null.
          registerCtaCallback(AidlCheckCtaCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 9: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // The boolean travels as 1 or 0 after the no-exception marker. The Proxy reads the
          // marker first and then this int, so the two writes must keep this order.
          int supported = isSupported() ? 1 : 0;
          paramParcel2.writeNoException();
          paramParcel2.writeInt(supported);
          return true;
        case 8: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // Reads the same string-then-binder layout as registerObserver, under a different code.
          unregisterObserver(paramParcel1.readString(), AidlDownloadObserver.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 7: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          registerObserver(paramParcel1.readString(), AidlDownloadObserver.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 6: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // A null list written by the Proxy arrives as null, and the callback binder is read only
          // after the whole list.
          queryDownloadBatch(paramParcel1.createStringArrayList(), AidlDownloadQueryBatchCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 5: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          queryDownload(paramParcel1.readString(), AidlDownloadQueryCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 4: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // A presence flag precedes the request. Zero means null, and anything else means a
          // ZendaLioRequest follows and is read in place.
          if (paramParcel1.readInt() != 0) {
            localObject = ZendaLioRequest.CREATOR.createFromParcel(paramParcel1);
          }
          // The callback binder sits after the request body, so ZendaLioRequest's createFromParcel
          // must consume exactly what writeToParcel wrote; otherwise this read lands on the wrong
          // bytes.
          pauseDownload((ZendaLioRequest)localObject, AidlDownloadOprationCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 3: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          if (paramParcel1.readInt() != 0) {
            localObject = ZendaLioRequest.CREATOR.createFromParcel(paramParcel1);
          }
          resumeDownload((ZendaLioRequest)localObject, AidlDownloadOprationCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 2: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          if (paramParcel1.readInt() != 0) {
            localObject = ZendaLioRequest.CREATOR.createFromParcel(paramParcel1);
          }
          startDownload((ZendaLioRequest)localObject, AidlDownloadOprationCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 1: 
          paramParcel1.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          if (paramParcel1.readInt() != 0) {
            localObject = ZendaLioNotifyInterval.CREATOR.createFromParcel(paramParcel1);
          }
          // No callback follows the interval, so the parcel ends after the flag and optional body.
          setNotifyInterval((ZendaLioNotifyInterval)localObject);
          paramParcel2.writeNoException();
          return true;
        }
      }
      paramParcel2.writeString("com.heytap.market.external.download.api.AidlDownloadManager");
      return true;
    }
    
    public static class Proxy
      implements AidlDownloadManager
    {
      /**
       * One static default is shared by every Proxy of this interface and is set only through
       * Stub.setDefaultImpl.
       */
      public static AidlDownloadManager sDefaultImpl;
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
        return "com.heytap.market.external.download.api.AidlDownloadManager";
      }
      
      @Override
      public boolean isSupported()
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in the finally block whatever path the
        // method takes, including the default fallback and a thrown exception.
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          // The result starts as true and turns false only on a 0, so any non-zero int counts as
          // supported; the service side writes 1 or 0.
          boolean bool = true;
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // Fall back to the default implementation when the transaction is not handled
          if ((!this.mRemote.transact(9, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null)) {
            return AidlDownloadManager.Stub.Proxy.sDefaultImpl.isSupported();
          }
          // Must come before reading the int, because the service wrote the exception marker
          // first.
          localParcel2.readException();
          if (localParcel2.readInt() == 0) {
            bool = false;
          }
          return bool;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void pauseDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // The 1 or 0 tells onTransact whether a request body follows. With a null request only
          // the 0 is written, and the callback binder comes next either way.
          if (paramZendaLioRequest != null)
          {
            localParcel1.writeInt(1);
            paramZendaLioRequest.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          IBinder localIBinder;
          // A null callback is sent as a null binder, and so is a callback whose asBinder returns
          // null, such as a Default instance. Either way the service side sees a null callback.
          if (paramAidlDownloadOprationCallback != null) {
            localIBinder = paramAidlDownloadOprationCallback.asBinder();
          } else {
            localIBinder = null;
          }
          localParcel1.writeStrongBinder(localIBinder);
          // Flag 0 makes this a blocking call that waits for the service's reply. If transact
          // returns false and a default is stored, the same arguments go to that default instead.
          if ((!this.mRemote.transact(4, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.pauseDownload(paramZendaLioRequest, paramAidlDownloadOprationCallback);
            return;
          }
          // Rethrows an exception the service recorded; nothing else is read because pauseDownload
          // returns void.
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void queryDownload(String paramString, AidlDownloadQueryCallback paramAidlDownloadQueryCallback)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // The query string goes first and the callback binder second, matching the read order of
          // transaction 5.
          localParcel1.writeString(paramString);
          IBinder localIBinder;
          if (paramAidlDownloadQueryCallback != null) {
            localIBinder = paramAidlDownloadQueryCallback.asBinder();
          } else {
            localIBinder = null;
          }
          localParcel1.writeStrongBinder(localIBinder);
          if ((!this.mRemote.transact(5, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.queryDownload(paramString, paramAidlDownloadQueryCallback);
            return;
          }
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void queryDownloadBatch(List<String> paramList, AidlDownloadQueryBatchCallback paramAidlDownloadQueryBatchCallback)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // Written with writeStringList so that createStringArrayList on the service side
          // rebuilds it, with null surviving as null.
          localParcel1.writeStringList(paramList);
          IBinder localIBinder;
          if (paramAidlDownloadQueryBatchCallback != null) {
            localIBinder = paramAidlDownloadQueryBatchCallback.asBinder();
          } else {
            localIBinder = null;
          }
          localParcel1.writeStrongBinder(localIBinder);
          if ((!this.mRemote.transact(6, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.queryDownloadBatch(paramList, paramAidlDownloadQueryBatchCallback);
            return;
          }
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void registerCtaCallback(AidlCheckCtaCallback paramAidlCheckCtaCallback)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          IBinder localIBinder;
          if (paramAidlCheckCtaCallback != null) {
            localIBinder = paramAidlCheckCtaCallback.asBinder();
          } else {
            localIBinder = null;
          }
          localParcel1.writeStrongBinder(localIBinder);
          // Transaction 10 carries only the callback binder after the token.
          if ((!this.mRemote.transact(10, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.registerCtaCallback(paramAidlCheckCtaCallback);
            return;
          }
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void registerObserver(String paramString, AidlDownloadObserver paramAidlDownloadObserver)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // The string and then the observer binder form the same layout that unregisterObserver
          // sends under code 8.
          localParcel1.writeString(paramString);
          IBinder localIBinder;
          if (paramAidlDownloadObserver != null) {
            localIBinder = paramAidlDownloadObserver.asBinder();
          } else {
            localIBinder = null;
          }
          localParcel1.writeStrongBinder(localIBinder);
          if ((!this.mRemote.transact(7, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.registerObserver(paramString, paramAidlDownloadObserver);
            return;
          }
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void resumeDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          if (paramZendaLioRequest != null)
          {
            localParcel1.writeInt(1);
            paramZendaLioRequest.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          IBinder localIBinder;
          if (paramAidlDownloadOprationCallback != null) {
            localIBinder = paramAidlDownloadOprationCallback.asBinder();
          } else {
            localIBinder = null;
          }
          localParcel1.writeStrongBinder(localIBinder);
          if ((!this.mRemote.transact(3, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.resumeDownload(paramZendaLioRequest, paramAidlDownloadOprationCallback);
            return;
          }
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void setNotifyInterval(ZendaLioNotifyInterval paramZendaLioNotifyInterval)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // The interval uses the same presence flag as the request in startDownload, but no
          // callback binder follows it.
          if (paramZendaLioNotifyInterval != null)
          {
            localParcel1.writeInt(1);
            paramZendaLioNotifyInterval.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          if ((!this.mRemote.transact(1, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.setNotifyInterval(paramZendaLioNotifyInterval);
            return;
          }
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void startDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          if (paramZendaLioRequest != null)
          {
            localParcel1.writeInt(1);
            paramZendaLioRequest.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          IBinder localIBinder;
          if (paramAidlDownloadOprationCallback != null) {
            localIBinder = paramAidlDownloadOprationCallback.asBinder();
          } else {
            localIBinder = null;
          }
          localParcel1.writeStrongBinder(localIBinder);
          // Code 2 makes onTransact run startDownload; the argument layout is the same as for
          // resume and pause, so only this code tells the three apart.
          if ((!this.mRemote.transact(2, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.startDownload(paramZendaLioRequest, paramAidlDownloadOprationCallback);
            return;
          }
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void unregisterObserver(String paramString, AidlDownloadObserver paramAidlDownloadObserver)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          localParcel1.writeString(paramString);
          IBinder localIBinder;
          if (paramAidlDownloadObserver != null) {
            localIBinder = paramAidlDownloadObserver.asBinder();
          } else {
            localIBinder = null;
          }
          localParcel1.writeStrongBinder(localIBinder);
          // Code 8 selects unregisterObserver, which reads the string and binder that were written
          // above.
          if ((!this.mRemote.transact(8, localParcel1, localParcel2, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.unregisterObserver(paramString, paramAidlDownloadObserver);
            return;
          }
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
  public static class Default implements AidlDownloadManager
  {
    @Override
    public void registerCtaCallback(AidlCheckCtaCallback paramAidlCheckCtaCallback) throws RemoteException
    {
    }
    
    @Override
    public void registerObserver(String paramString, AidlDownloadObserver paramAidlDownloadObserver) throws RemoteException
    {
    }
    
    @Override
    public void startDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback) throws RemoteException
    {
    }
    
    @Override
    public void queryDownload(String paramString, AidlDownloadQueryCallback paramAidlDownloadQueryCallback) throws RemoteException
    {
    }
    
    @Override
    public IBinder asBinder()
    {
      // A Default has no binder, so it cannot be sent to another process itself.
      return null;
    }
    
    @Override
    public void pauseDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback) throws RemoteException
    {
    }
    
    @Override
    public boolean isSupported() throws RemoteException
    {
      // Returns false, so a Default installed with setDefaultImpl reports the service as
      // unsupported when transact is not handled.
      return false;
    }
    
    @Override
    public void queryDownloadBatch(List<String> paramList, AidlDownloadQueryBatchCallback paramAidlDownloadQueryBatchCallback) throws RemoteException
    {
    }
    
    @Override
    public void resumeDownload(ZendaLioRequest paramZendaLioRequest, AidlDownloadOprationCallback paramAidlDownloadOprationCallback) throws RemoteException
    {
    }
    
    @Override
    public void setNotifyInterval(ZendaLioNotifyInterval paramZendaLioNotifyInterval) throws RemoteException
    {
    }
    
    @Override
    public void unregisterObserver(String paramString, AidlDownloadObserver paramAidlDownloadObserver) throws RemoteException
    {
    }
  }
}
