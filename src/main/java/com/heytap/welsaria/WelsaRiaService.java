/*
 * Runs a bound service whose binder lets other apps report message statistics and ask the register
 * manager to act on a registration token. Both token calls pass the same gates in order: the
 * network check from LongLinkManager, a check that the claimed calling package belongs to the
 * caller's uid, and a check that app key, secret and sign are present. Each failing gate answers
 * the callback itself and stops the call. Passing requests become RegisterParams and run on
 * AppExecutor, and the register manager's ApiResult is turned into a Response for the callback. A
 * static device-id listener, added once per process in onCreate, replays entries from the static
 * pendingCallbacks map when the device id turns active.
 */
package com.heytap.welsaria;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.heytap.onepush.connect.LongLinkManager;

import app.context.AppContextHolder;
import app.deviceid.DeviceId;
import app.deviceid.DeviceIdListener;
import app.deviceid.DeviceIdManager;
import app.push.dispatch.MessageStatisticsUtils;
import app.log3.Logger2;
import app.push.message2.RegisterParams;
import app.register.AppRegisterManager;
import app.register.AppRegisterUtils;
import app.result.ApiResult;
import app.thread.AppExecutor;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WelsaRiaService extends Service {
   public static final String TAG = "WelsaRiaService";
   // Token requests waiting for the device id to become active, keyed by a string and then by request bundle.
   public static final Map<String, Map<Bundle, ICallback>> pendingCallbacks = new HashMap();
   /**
    * Every binder method answers only through the ICallback it is given, and each reply path
    * checks that callback for null before using it.
    */
   public final IWelsaRiaBinder.Stub binder = new IWelsaRiaBinder.Stub() {
      @Override
      public void send(Bundle bundle, ICallback callback) {
         // Unlike register and request, send skips the network, package and parameter gates and
         // goes straight to reportSptMessageData.
         Logger2.debugWithTag("WelsaRiaService", "receivedSptMessage report bundle : " + bundle.toString());
         WelsaRiaService.this.reportSptMessageData(bundle, callback);
      }

      @Override
      public void register(Bundle bundle, ICallback callback) {
         // The gates nest so that each one runs only after the previous one passed. Each gate has
         // already sent its own error Response when it returns false, so a failed branch here
         // simply ends.
         if (WelsaRiaService.this.isServiceEnabled(callback)) {
            // PackageManager.getPackagesForUid can return null for an unknown uid;
            // checkCallingPackage treats that as a mismatch and replies 211.
            String[] packagesForUid = AppContextHolder.getContext().getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String callingPkg = bundle.getString("calling_pkg");
            Logger2.fatalWithTag("WelsaRiaService", "getToken, " + callingPkg);
            if (WelsaRiaService.this.checkCallingPackage(callingPkg, packagesForUid, callback)) {
               if (WelsaRiaService.this.checkNeedParams(bundle, callback)) {
                  String appKey = bundle.getString("app_key");
                  String appSecret = bundle.getString("app_secret");
                  String appSign = bundle.getString("app_sign");
                  int userId = bundle.getInt("user_id");
                  // An inactive device id gets an immediate 210 reply. This call does not queue or
                  // retry the request.
                  if (!DeviceIdManager.Holder.getInstance().isActive(false)) {
                     WelsaRiaService.this.callBackDeviceIdNoActive(callback);
                  } else {
                     // This only schedules the work and returns; the token reaches the caller
                     // later through handleGetTokenResult.
                     WelsaRiaService.requestToken(appKey, appSecret, callingPkg, appSign, userId, callback);
                  }
               }
            }
         }
      }

      @Override
      public void request(Bundle bundle, ICallback callback) {
         if (WelsaRiaService.this.isServiceEnabled(callback)) {
            String[] packagesForUid = AppContextHolder.getContext().getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String callingPkg = bundle.getString("calling_pkg");
            if (WelsaRiaService.this.checkCallingPackage(callingPkg, packagesForUid, callback)) {
               if (WelsaRiaService.this.checkNeedParams(bundle, callback)) {
                  String appKey = bundle.getString("app_key");
                  String appSecret = bundle.getString("app_secret");
                  String appSign = bundle.getString("app_sign");
                  int userId = bundle.getInt("user_id");
                  // The token stored locally for this package and user decides the branch. A null
                  // or empty token gets code 207 without calling the register manager.
                  String token = AppRegisterUtils.getTokenFromLocal(callingPkg, userId);
                  if (TextUtils.isEmpty(token)) {
                     Logger2.errorWithTagPlain("WelsaRiaService", "token is null");
                     Response response = new Response();
                     response.code = 207;
                     response.message = "token is null";
                     response.data = new Bundle();
                     if (callback != null) {
                        try {
                           callback.onResponse(response);
                        } catch (RemoteException e) {
                           Logger2.errorWithTagAndCausePlain("WelsaRiaService", "deleteToken", e);
                        }
                     }

                  } else {
                     // These params carry the existing token, while the params built in
                     // requestToken have none. They go to deleteTokenAsync on the executor, so the
                     // binder thread returns at once.
                     RegisterParams params = new RegisterParams();
                     params.appKey = appKey;
                     params.appSecret = appSecret;
                     params.token = token;
                     params.packageName = callingPkg;
                     params.appSign = appSign;
                     params.userId = userId;
                     Logger2.debugWithTag("WelsaRiaService", "delete token : " + token);
                     AppExecutor.getInstance().execute(() -> {
                        WelsaRiaService.deleteTokenAsync(params, callback);
                     });
                  }
               }
            }
         }
      }
   };

   /**
    * Returns the shared map object itself, untyped, so any change made through it changes the
    * queue that the device-id listener replays.
    */
   public static Map getPendingCallbacks() {
      return pendingCallbacks;
   }

   /**
    * Copies the arguments into a token-less RegisterParams and hands getTokenAsync to AppExecutor,
    * so the method returns before any result exists.
    */
   @WorkerThread
   public static void requestToken(String appKey, String appSecret, final String packageName, String appSign, int userId, final ICallback callback) {
      RegisterParams params = new RegisterParams();
      params.appKey = appKey;
      params.appSecret = appSecret;
      params.packageName = packageName;
      params.appSign = appSign;
      params.userId = userId;
      AppExecutor.getInstance().execute(() -> {
         WelsaRiaService.getTokenAsync(params, packageName, callback);
      });
   }

   /**
    * Passes params, including the token, to registerApp; the result lambda forwards the ApiResult
    * unchanged to replyDeleteToken.
    */
   public static void deleteTokenAsync(RegisterParams params, ICallback callback) {
      AppRegisterManager.SingletonHolder.get().registerApp(AppContextHolder.getContext(), params, (apiResult) -> {
         replyDeleteToken(callback, apiResult);
      });
   }

   /**
    * Copies only code and message from the ApiResult. Unlike the other replies in this class,
    * response.data is not set here.
    */
   public static void replyDeleteToken(ICallback callback, ApiResult apiResult) {
      Response response = new Response();
      response.code = apiResult.getCode();
      response.message = apiResult.getMessage();
      if (callback != null) {
         try {
            callback.onResponse(response);
         } catch (RemoteException e) {
            Logger2.errorWithTagAndCausePlain("WelsaRiaService", "deleteToken2", e);
         }
      }

   }

   /**
    * Uses registerWithInfo. packageName travels separately and is used only for the logs in
    * handleGetTokenResult.
    */
   public static void getTokenAsync(RegisterParams params, String packageName, ICallback callback) {
      AppRegisterManager.SingletonHolder.get().registerWithInfo(AppContextHolder.getContext(), params, (apiResult) -> {
         handleGetTokenResult(packageName, callback, apiResult);
      });
   }

   /**
    * The token comes from the result content and is put under "token" only when non-null. A result
    * with no content therefore still reaches the caller, with its code and message and an empty
    * data bundle.
    */
   public static void handleGetTokenResult(String packageName, ICallback callback, ApiResult apiResult) {
      Response response = new Response();
      response.code = apiResult.getCode();
      response.message = apiResult.getMessage();
      String token = apiResult.getContent();
      Bundle data = new Bundle();
      if (token != null) {
         data.putString("token", token);
      }

      Logger2.fatalWithTag("WelsaRiaService", packageName + ", " + "getToken success");
      Logger2.debugWithTag("WelsaRiaService", packageName + ", " + "getToken : " + token);
      response.data = data;
      if (callback != null) {
         try {
            callback.onResponse(response);
         } catch (RemoteException e) {
            Logger2.errorWithTagAndCausePlain("WelsaRiaService", "handleGetTokenRequest", e);
         }
      }

   }

   @Override
   public IBinder onBind(Intent intent) {
      Logger2.debugWithTag("WelsaRiaService", "onBind");
      // Every bind receives the same binder instance, which is created with the service.
      return this.binder;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      Logger2.debugWithTag("WelsaRiaService", "onCreate");
      // The static flag keeps the listener from being added twice when the service is destroyed
      // and created again in the same process.
      if (!listenerAdded) {
         listenerAdded = true;
         DeviceIdManager.Holder.getInstance().addListener(DEVICE_ID_LISTENER);
      }
   }

   private static boolean listenerAdded;

   // Once the device id is active, replay the queued token requests.
   private static final DeviceIdListener DEVICE_ID_LISTENER = new DeviceIdListener() {
         @Override
         public void onDeviceIdReady(@NonNull DeviceId deviceId) {
            // While the device id is inactive nothing is replayed and the map keeps its entries
            // for a later notification.
            if (deviceId.isActive()) {
               if (!WelsaRiaService.getPendingCallbacks().isEmpty()) {
                  Logger2.fatalWithTag("WelsaRiaService", "device id is active");
                  // The outer string keys are not read. For each inner entry the Bundle key
                  // supplies the request fields and the value is the callback. For example, two
                  // bundles under one key lead to two requestToken calls.
                  Iterator entries = WelsaRiaService.pendingCallbacks.entrySet().iterator();

                  while(entries.hasNext()) {
                     Map callbacks = (Map)((Map.Entry)entries.next()).getValue();
                     Iterator callbackEntries = callbacks.entrySet().iterator();

                     while(callbackEntries.hasNext()) {
                        Map.Entry entry = (Map.Entry)callbackEntries.next();
                        Bundle key = (Bundle)entry.getKey();
                        String appKey = key.getString("app_key");
                        String appSecret = key.getString("app_secret");
                        String appSign = key.getString("app_sign");
                        // Replayed requests do not pass the network, package or parameter gates
                        // again; they reuse the fields stored in the bundle.
                        WelsaRiaService.requestToken(appKey, appSecret, key.getString("calling_pkg"), appSign, key.getInt("user_id"), (ICallback)entry.getValue());
                     }
                  }

                  // Clearing happens after both loops, because removing entries while a HashMap
                  // iterator is open would break the iteration. Each queued entry is therefore
                  // replayed exactly once.
                  WelsaRiaService.pendingCallbacks.clear();
               }
            }
         }
   };

   public final boolean isServiceEnabled(ICallback callback) {
      // When the network check fails, the reply is code 212, "service is disabled", with an empty
      // data bundle, and the caller gets false.
      if (!LongLinkManager.isNetworkAllowed()) {
         Response response = new Response();
         response.code = 212;
         response.message = "service is disabled";
         response.data = new Bundle();
         if (callback != null) {
            try {
               callback.onResponse(response);
            } catch (RemoteException e) {
               Logger2.errorWithTagAndCausePlain("WelsaRiaService", "isServiceEnabled", e);
            }
         }

         Logger2.errorWithTagPlain("WelsaRiaService", "isServiceEnabled, " + response);
         return false;
      } else {
         return true;
      }
   }

   /**
    * calling_pkg and user_id are read only for logging; only key, secret and sign decide the
    * result. Bundle.getInt returns 0 when user_id is absent. For example, appSign "" fails
    * TextUtils.isEmpty and yields a 207 "ipc invalid params" reply.
    */
   public final boolean checkNeedParams(Bundle bundle, ICallback callback) {
      String appKey = bundle.getString("app_key");
      String appSecret = bundle.getString("app_secret");
      String appSign = bundle.getString("app_sign");
      String callingPkg = bundle.getString("calling_pkg");
      int userId = bundle.getInt("user_id");
      Logger2.fatalWithTag("WelsaRiaService", "checkNeedParams, calling appPkg = " + callingPkg + ", userId = " + userId);
      if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(appSign)) {
         return true;
      } else {
         Response response = new Response();
         response.code = 207;
         response.message = "ipc invalid params";
         response.data = new Bundle();
         if (callback != null) {
            try {
               callback.onResponse(response);
            } catch (RemoteException e) {
               Logger2.errorWithTagAndCausePlain("WelsaRiaService", "checkNeedParams", e);
            }
         }

         Logger2.errorWithTagPlain("WelsaRiaService", "checkNeedParams, " + response);
         return false;
      }
   }

   /**
    * The claimed package must equal one of the uid's packages exactly. For example, "a.b" against
    * ["c.d", "a.b"] matches on the second pass and returns true, while null input or no match
    * falls through to the 211 reply.
    */
   public final boolean checkCallingPackage(CharSequence callingPkg, CharSequence[] packagesForUid, ICallback callback) {
      if (packagesForUid != null && callingPkg != null) {
         CharSequence[] candidates = packagesForUid;
         int count = packagesForUid.length;

         for(int index = 0; index < count; ++index) {
            CharSequence candidate = candidates[index];
            if (TextUtils.equals(callingPkg, candidate)) {
               return true;
            }
         }
      }

      Response response = new Response();
      response.code = 211;
      response.message = "calling pkg error";
      response.data = new Bundle();
      if (callback != null) {
         try {
            callback.onResponse(response);
         } catch (RemoteException e) {
            Logger2.errorWithTagAndCausePlain("WelsaRiaService", "checkCallingPackage", e);
         }
      }

      Logger2.errorWithTagPlain("WelsaRiaService", "checkCallingPackage, " + callingPkg + ", " + response);
      return false;
   }

   /**
    * Sends code 210 with an empty data bundle and then logs the response; it returns nothing and
    * leaves the decision to stop to the caller.
    */
   public final void callBackDeviceIdNoActive(ICallback callback) {
      Response response = new Response();
      response.code = 210;
      response.message = "deviceId is not active";
      response.data = new Bundle();
      if (callback != null) {
         try {
            callback.onResponse(response);
         } catch (RemoteException e) {
            Logger2.errorWithTagAndCausePlain("WelsaRiaService", "callBackDeviceIdNoActive", e);
         }
      }

      Logger2.errorWithTagPlain("WelsaRiaService", "callBackDeviceIdNoActive, " + response);
   }

   /**
    * The reporting package name comes from the binder caller's uid, not from the bundle. The reply
    * is always code 0, set without checking the outcome of uploadSptMessageStatistics, and
    * response.data is left unset.
    */
   public final void reportSptMessageData(Bundle bundle, ICallback callback) {
      String messageType = bundle.getString("message_type");
      String appId = bundle.getString("app_id");
      String messageId = bundle.getString("message_id");
      String messagePathType = bundle.getString("message_path_type");
      String nameForUid = AppContextHolder.getContext().getPackageManager().getNameForUid(Binder.getCallingUid());
      MessageStatisticsUtils.uploadSptMessageStatistics(appId, nameForUid, messageId, messageType, messagePathType);
      Response response = new Response();
      response.code = 0;
      if (callback != null) {
         try {
            callback.onResponse(response);
         } catch (RemoteException e) {
            Logger2.errorWithTagAndCausePlain("WelsaRiaService", "reportSptMessageData", e);
         }
      }

      Logger2.fatalWithTag("WelsaRiaService", "reportSptMessageData, " + nameForUid + ", " + response);
   }
}
