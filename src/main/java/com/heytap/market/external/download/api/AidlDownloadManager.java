/*
 * Declares the cross-process interface for starting, pausing, resuming and querying downloads by
 * package name, registering per-package observers and a check callback, and setting a notification
 * interval. A client turns the service's IBinder into an AidlDownloadManager with
 * Stub.asInterface. Each Proxy method writes the interface token, its arguments and any callback
 * binders into a Parcel, sends it under that method's transaction code and waits for the reply. On
 * the service side, onTransact switches on the code, rebuilds the arguments in the same order,
 * wraps callback binders with their own Stub.asInterface and calls the abstract method. Only
 * isSupported returns a value in the reply; the other methods return nothing beyond the exception
 * status.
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
  boolean isSupported() throws RemoteException;
  
  void pauseDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException;
  
  void queryDownload(String packageName, AidlDownloadQueryCallback callback) throws RemoteException;
  
  void queryDownloadBatch(List<String> packageNames, AidlDownloadQueryBatchCallback callback) throws RemoteException;
  
  void registerCtaCallback(AidlCheckCtaCallback callback) throws RemoteException;
  
  void registerObserver(String packageName, AidlDownloadObserver observer) throws RemoteException;
  
  void resumeDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException;
  
  void setNotifyInterval(ZendaLioNotifyInterval interval) throws RemoteException;
  
  void startDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException;
  
  void unregisterObserver(String packageName, AidlDownloadObserver observer) throws RemoteException;
  
  public static abstract class Stub extends Binder implements AidlDownloadManager
  {
    public static final String DESCRIPTOR = "com.heytap.market.external.download.api.AidlDownloadManager";
    /**
     * Codes are not in declaration order, and each must match between Stub and Proxy; a peer built
     * with a different table would dispatch a call to the wrong method or reject it.
     */
    public static final int TRANSACTION_isSupported = 9;
    public static final int TRANSACTION_pauseDownload = 4;
    public static final int TRANSACTION_queryDownload = 5;
    public static final int TRANSACTION_queryDownloadBatch = 6;
    public static final int TRANSACTION_registerCtaCallback = 10;
    public static final int TRANSACTION_registerObserver = 7;
    public static final int TRANSACTION_resumeDownload = 3;
    /**
     * Codes 1 to 10 are all taken, so a new method needs an unused code on both sides.
     */
    public static final int TRANSACTION_setNotifyInterval = 1;
    public static final int TRANSACTION_startDownload = 2;
    public static final int TRANSACTION_unregisterObserver = 8;
    
    public Stub()
    {
      // Registering under the descriptor lets asInterface return this object directly to callers
      // in the same process, with no parcel involved.
      attachInterface(this, "com.heytap.market.external.download.api.AidlDownloadManager");
    }
    
    /**
     * For example, a service binder obtained in the same process comes back as the implementation
     * itself, while one from another process comes back wrapped in a new Proxy.
     */
    public static AidlDownloadManager asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.heytap.market.external.download.api.AidlDownloadManager");
      if ((iin != null) && ((iin instanceof AidlDownloadManager))) {
        return (AidlDownloadManager)iin;
      }
      return new Proxy(binder);
    }
    
    public static AidlDownloadManager getDefaultImpl()
    {
      return AidlDownloadManager.Stub.Proxy.sDefaultImpl;
    }
    
    /**
     * Stores the default only once; a null impl returns false and leaves it unset, and any call
     * after a default is stored throws.
     */
    public static boolean setDefaultImpl(AidlDownloadManager impl)
    {
      if (AidlDownloadManager.Stub.Proxy.sDefaultImpl == null)
      {
        if (impl != null)
        {
          AidlDownloadManager.Stub.Proxy.sDefaultImpl = impl;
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
      // INTERFACE_TRANSACTION is answered with the descriptor
      if (code != INTERFACE_TRANSACTION)
      {
        // Shared by the four cases that read an optional parcelable, it stays null when the
        // presence flag is 0, so the implementation then receives a null argument.
        Object localObject = null;
        switch (code)
        {
        default: 
          // Unknown codes go to Binder's own handling, and a false result there is what lets a
          // calling Proxy fall back to its default implementation.
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_registerCtaCallback: 
          // Each case checks the interface token first, because every Proxy method writes it
          // before any argument.
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // A client that passed no callback sent a null binder, and asInterface turns that into a
          // null callback here.
          registerCtaCallback(AidlCheckCtaCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_isSupported: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // The boolean travels as an int, 1 for true and 0 for false.
          int supported = isSupported() ? 1 : 0;
          // The exception header must come before the result, because the Proxy calls
          // readException before readInt.
          reply.writeNoException();
          reply.writeInt(supported);
          return true;
        case TRANSACTION_unregisterObserver: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // Java evaluates arguments left to right, so the package name is read before the
          // observer binder, matching the Proxy's write order.
          unregisterObserver(data.readString(), AidlDownloadObserver.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_registerObserver: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // For a client in another process the observer arrives as an AidlDownloadObserver Proxy
          // over the client's binder, so calling onDownloadUpdate on it sends a transaction back
          // to that process.
          registerObserver(data.readString(), AidlDownloadObserver.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_queryDownloadBatch: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // createStringArrayList rebuilds the list that writeStringList wrote, and a null list
          // from the caller arrives as null.
          queryDownloadBatch(data.createStringArrayList(), AidlDownloadQueryBatchCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_queryDownload: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          queryDownload(data.readString(), AidlDownloadQueryCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_pauseDownload: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          // A presence flag precedes the request. Zero means null, and anything else means a
          // ZendaLioRequest follows and is read in place.
          if (data.readInt() != 0) {
            localObject = ZendaLioRequest.CREATOR.createFromParcel(data);
          }
          // The callback binder is read only after the request's fields, so
          // ZendaLioRequest.writeToParcel and its CREATOR must cover exactly the same bytes, or
          // this read lands in the wrong place.
          pauseDownload((ZendaLioRequest)localObject, AidlDownloadOprationCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_resumeDownload: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          if (data.readInt() != 0) {
            // Same flag-then-request-then-binder layout as pauseDownload; only the method called
            // differs.
            localObject = ZendaLioRequest.CREATOR.createFromParcel(data);
          }
          resumeDownload((ZendaLioRequest)localObject, AidlDownloadOprationCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_startDownload: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          if (data.readInt() != 0) {
            localObject = ZendaLioRequest.CREATOR.createFromParcel(data);
          }
          startDownload((ZendaLioRequest)localObject, AidlDownloadOprationCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_setNotifyInterval: 
          data.enforceInterface("com.heytap.market.external.download.api.AidlDownloadManager");
          if (data.readInt() != 0) {
            // Unlike the download cases, no callback binder follows, so the interval is the last
            // item in the parcel.
            localObject = ZendaLioNotifyInterval.CREATOR.createFromParcel(data);
          }
          setNotifyInterval((ZendaLioNotifyInterval)localObject);
          reply.writeNoException();
          return true;
        }
      }
      reply.writeString("com.heytap.market.external.download.api.AidlDownloadManager");
      return true;
    }
    
    public static class Proxy
      implements AidlDownloadManager
    {
      /**
       * Static and shared by every Proxy of this interface, it is read through Stub.getDefaultImpl
       * and written through Stub.setDefaultImpl.
       */
      public static AidlDownloadManager sDefaultImpl;
      /**
       * The service's binder, and the target of every transact call this Proxy makes.
       */
      public IBinder mRemote;
      
      public Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        // Returns the remote binder rather than this Proxy, so passing this object on to another
        // call sends the original service binder.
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
        // Both parcels come from the platform pool and go back in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // Starts true and is cleared only when the reply int is 0, so any nonzero value reads as
          // supported.
          boolean supported = true;
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // Fall back to the default implementation when the transaction is not handled
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_isSupported, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null)) {
            return AidlDownloadManager.Stub.Proxy.sDefaultImpl.isSupported();
          }
          // Must run before readInt, because the reply starts with the exception header the Stub
          // wrote with writeNoException.
          reply.readException();
          if (reply.readInt() == 0) {
            supported = false;
          }
          return supported;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void pauseDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // Writes the presence flag the Stub checks, followed by the request's own fields in
          // place.
          if (request != null)
          {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // A null callback is sent as a null binder, and the Stub turns it back into a null
          // callback.
          IBinder binder;
          if (callback != null) {
            binder = callback.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          // Flag 0 makes this a blocking two-way call, so this thread waits until the service's
          // pauseDownload has returned.
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_pauseDownload, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            // The default receives the original objects, not the parcel, so nothing is marshalled
            // on this path.
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.pauseDownload(request, callback);
            return;
          }
          // Reached after a handled transaction, or when no default is set; it rethrows any
          // exception the service recorded in the reply.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void queryDownload(String packageName, AidlDownloadQueryCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // The package name goes first, because the Stub reads it before the callback binder.
          data.writeString(packageName);
          IBinder binder;
          if (callback != null) {
            binder = callback.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_queryDownload, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.queryDownload(packageName, callback);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void queryDownloadBatch(List<String> packageNames, AidlDownloadQueryBatchCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // The Stub rebuilds this list with createStringArrayList, so a null list reaches the
          // service as null.
          data.writeStringList(packageNames);
          IBinder binder;
          if (callback != null) {
            binder = callback.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_queryDownloadBatch, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.queryDownloadBatch(packageNames, callback);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void registerCtaCallback(AidlCheckCtaCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // Only a binder is sent; the service's Stub wraps it with
          // AidlCheckCtaCallback.Stub.asInterface, which gives the service a way to call
          // reportCheckResult in this process.
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          IBinder binder;
          if (callback != null) {
            binder = callback.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_registerCtaCallback, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.registerCtaCallback(callback);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void registerObserver(String packageName, AidlDownloadObserver observer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          data.writeString(packageName);
          IBinder binder;
          if (observer != null) {
            binder = observer.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_registerObserver, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.registerObserver(packageName, observer);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void resumeDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // Layout is identical to pauseDownload; only transaction code 3 differs.
          if (request != null)
          {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          IBinder binder;
          if (callback != null) {
            binder = callback.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_resumeDownload, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.resumeDownload(request, callback);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setNotifyInterval(ZendaLioNotifyInterval interval)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          // Only the flag and the interval are written, with no callback binder, which matches the
          // Stub's setNotifyInterval case.
          if (interval != null)
          {
            data.writeInt(1);
            interval.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_setNotifyInterval, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.setNotifyInterval(interval);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void startDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          if (request != null)
          {
            data.writeInt(1);
            // Writes the request's fields in place with flags 0, and the Stub's CREATOR reads them
            // back from the same position.
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          IBinder binder;
          if (callback != null) {
            binder = callback.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_startDownload, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.startDownload(request, callback);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void unregisterObserver(String packageName, AidlDownloadObserver observer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.heytap.market.external.download.api.AidlDownloadManager");
          data.writeString(packageName);
          IBinder binder;
          // For an observer Stub, asBinder returns the Stub itself, so registering and
          // unregistering the same object send the same binder.
          if (observer != null) {
            binder = observer.asBinder();
          } else {
            binder = null;
          }
          data.writeStrongBinder(binder);
          if ((!this.mRemote.transact(AidlDownloadManager.Stub.TRANSACTION_unregisterObserver, data, reply, 0)) && (AidlDownloadManager.Stub.getDefaultImpl() != null))
          {
            AidlDownloadManager.Stub.Proxy.sDefaultImpl.unregisterObserver(packageName, observer);
            return;
          }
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
  public static class Default implements AidlDownloadManager
  {
    @Override
    public void registerCtaCallback(AidlCheckCtaCallback callback) throws RemoteException
    {
    }
    
    @Override
    public void registerObserver(String packageName, AidlDownloadObserver observer) throws RemoteException
    {
    }
    
    @Override
    public void startDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException
    {
    }
    
    @Override
    public void queryDownload(String packageName, AidlDownloadQueryCallback callback) throws RemoteException
    {
    }
    
    @Override
    public IBinder asBinder()
    {
      // Null because this object has no binder behind it.
      return null;
    }
    
    @Override
    public void pauseDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException
    {
    }
    
    @Override
    public boolean isSupported() throws RemoteException
    {
      // A caller that uses this class sees the feature as unsupported.
      return false;
    }
    
    @Override
    public void queryDownloadBatch(List<String> packageNames, AidlDownloadQueryBatchCallback callback) throws RemoteException
    {
    }
    
    @Override
    public void resumeDownload(ZendaLioRequest request, AidlDownloadOprationCallback callback) throws RemoteException
    {
    }
    
    @Override
    public void setNotifyInterval(ZendaLioNotifyInterval interval) throws RemoteException
    {
    }
    
    @Override
    public void unregisterObserver(String packageName, AidlDownloadObserver observer) throws RemoteException
    {
    }
  }
}
