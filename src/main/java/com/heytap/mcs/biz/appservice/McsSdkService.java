/*
 * Routes push-SDK requests into the app's internal intent dispatcher. It has two entry points.
 * Intents started on the service run on the IntentService worker thread and are dispatched with
 * the flag false. Binder calls to ServiceBinder.process are dispatched with the flag true, and
 * only when the calling uid owns the package named in the bundle. Both paths first add a
 * "userIdentifier" value. The binder path always gets it from the calling user via
 * getCallingUserId.
 */
package com.heytap.mcs.biz.appservice;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;

import app.log.McsLog;

import com.heytap.mcs.utils.PackageUidUtils;
import com.heytap.mcs.utils.UserIdUtil;
import com.dratefen.aidl.IMcsSdkService;

import java.lang.reflect.Method;

import app.context.AppContextHolder;
import taldalor.api.IpcCompatibility;

public class McsSdkService
        extends IntentService
{
    /**
     * Also names the IntentService worker thread when the no-argument constructor is used.
     */
    public static final String LOG_TAG      = McsSdkService.class.getSimpleName();
    public static final  String ACTION_RECEIVE_SDK_MESSAGE = "com.dratefen.action.RECEIVE_SDK_MESSAGE";
    public final static String ACTION_RECEIVE_MCS_MESSAGE  = "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE";
    public final static String ACTION_LAUNCH_COMPONENT_VIA_MCS = "com.heytap.mcs.action.LAUNCH_COMPONENT_VIA_MCS";

    public McsSdkService()
    {
        super(LOG_TAG);
    }

    public McsSdkService(String name)
    {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new binder. Its process method runs on a binder thread, not on the
        // IntentService worker.
        return new ServiceBinder();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onHandleIntent(Intent intent){
        if (intent == null) return ;

        // Only intents that carry extras get a user id. One already marked as coming from MCS
        // keeps its own value; any other has "userIdentifier" set or overwritten by UserIdUtil.
        if (intent.getExtras() != null) {
            if (!isFromMcs(intent)){
                intent.putExtra("userIdentifier", UserIdUtil.getUserId(intent));
            }
        }
        try
        {
            // Passes false, so the dispatcher can tell started intents from the binder path, which
            // passes true. Dispatch failures are logged and not rethrown.
            IpcCompatibility.dispatchIntent(this, intent, false);
        } catch (Exception e) {
            McsLog.error(e);
        }
    }

    public final boolean isFromMcs(Intent intent){

        // The default -1 makes a missing "fromMcs" count as not from MCS. Both tests must pass:
        // fromMcs=1 without a "userIdentifier" extra still returns false.
        int fromMcs = intent.getIntExtra("fromMcs", -1);
        boolean isFlag = intent.hasExtra("userIdentifier");
        if (fromMcs == 1 && isFlag){
            return true;
        }
        return false;
    }

    public class ServiceBinder
            extends IMcsSdkService.Stub
    {

        @Override
        public void process(Bundle data)
        {
            try
            {
                // Read at the start of the incoming transaction, on the binder thread that serves
                // it.
                int callingUid = Binder.getCallingUid();
                int userId = resolveUserId(McsSdkService.this, data);
                data.putInt("userIdentifier", userId);
                String appPackage = data.getString("appPackage");
                // The package name comes from the caller's own bundle, so comparing its uid with
                // the calling uid lets a caller dispatch only for a package it runs as. On a
                // mismatch nothing is dispatched and the request is only logged.
                int uid = PackageUidUtils.getPackageUid(McsSdkService.this.getApplicationContext(), appPackage);
                if (uid == callingUid) {
                    Intent mSdkIntent = new Intent();
                    // Copies every bundle entry into the new intent, including the
                    // "userIdentifier" set above.
                    mSdkIntent.putExtras(data);
                    IpcCompatibility.dispatchIntent(McsSdkService.this, mSdkIntent, true);
                } else if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged("mcs", "McsSdkService--process- package " + appPackage + " " + uid + " does not match the calling uid " + callingUid);
                }
            } catch (Exception localException) {
                McsLog.error(localException);
            }

        }
    }

    /**
     * Reads the calling user's id through reflection on UserHandle; on failure
     * falls back to the "userIdentifier" value of the bundle.
     */
    public final int getCallingUserId(Bundle extras) {
        // Used only if reflection fails and the bundle has no "userIdentifier" either.
        int callingUserId = AppContextHolder.getUserId();
        try
        {
            UserHandle callingUserHandle = Binder.getCallingUserHandle();

            Method getIdentifier = callingUserHandle.getClass().
                    getDeclaredMethod("getIdentifier", new Class[0]);
            getIdentifier.setAccessible(true);
            Integer userId = (Integer) getIdentifier.invoke(callingUserHandle, new Object[0]);
            callingUserId = userId.intValue();
            McsLog.debugTagged(LOG_TAG, "reflection userId" + callingUserId);
        } catch (Exception e) {
            McsLog.debugTagged(LOG_TAG, "get userId exception," + e);
            callingUserId = extras.getInt("userIdentifier", callingUserId);
        }
        return callingUserId;
    }

    /**
     * Static entry point that delegates to the service instance's getCallingUserId.
     */
    public static int resolveUserId(McsSdkService service, Bundle extras)
    {
        return service.getCallingUserId(extras);
    }
}
