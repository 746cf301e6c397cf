/*
 * Tracks whether a core binder can be obtained by querying a detection content provider, and runs
 * that query at most once until the state is cleared. checkRelativeConnect guards the query with
 * two flags, and performRelativeCheck queries, sets connected and links a death recipient. Binder
 * death or onMspExit clears the flags, so the next check queries again. needReset is set when the
 * runtime config is enabled, and lets resetIfNeeded clear all three flags.
 */
package com.heytap.mspsdk.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.msp.IMspCoreBinder;
import com.heytap.mspsdk.log.MspLog;
import com.heytap.mspsdk.proxy.MspRequest;
import com.heytap.mspsdk.util.ProviderQueryHelper;

/**
 * Relative connect manager.
 *
 */
public class RelativeConnectManager {
    public static final String TAG = "RelativeConnect";
    /**
     * Volatile so that unsynchronized readers such as isConnected see writes from the synchronized
     * check and from the death callback.
     */
    public static volatile boolean connected;
    public static volatile boolean checkDone;
    public static volatile boolean needReset;

    /**
     * Call this when msp exit or crash.
     */
    public static void onBinderDied() {
        onMspExit();
    }

    public static synchronized void checkRelativeConnect(MspApkState state, MspRequest request) {
        if (request == null) {
            return;
        }
        request.mark("checkRStart");
        // A connected state skips the query, and checkDone stops repeat queries even when the last
        // one failed or found the app not installed.
        if (connected) {
            return;
        }
        if (checkDone) {
            return;
        }
        request.mark("realCheckStart");
        performRelativeCheck(state, request);
        request.mark("realCheckEnd");
        // Set even when no binder was found, so a failed check is not retried until onMspExit or
        // resetState.
        checkDone = true;
    }

    public static boolean isChecked() {
        return checkDone;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void onMspExit() {
        MspLog.iIgnore(TAG, "msp is exit");
        connected = false;
        checkDone = false;
    }

    public static void resetIfNeeded() {
        if (needReset) {
            resetState();
        }
    }

    public static void performRelativeCheck(MspApkState state, MspRequest request) {
        Context context = SdkRunTime.getEnv().getContext();
        if (!state.checkInstalled(context)) {
            return;
        }
        if (SdkRunTime.Config.getValue().isEnabled()) {
            needReset = true;
        }
        Cursor cursor = null;
        try {
            request.mark("checkProviderStart");
            cursor = ProviderQueryHelper.query(context, Uri.parse("content://com.heytap.msp.v2.dectect.provider"));
            if (cursor != null) {
                MspLog.iIgnore(TAG, "relative connect check success");
                Bundle extras = cursor.getExtras();
                // A null extras Bundle throws here and is caught below, which leaves connected
                // false.
                IBinder binder = extras.getBinder("msp-core");
                if (binder != null) {
                    connected = true;
                    IMspCoreBinder coreBinder = IMspCoreBinder.Stub.asInterface(binder);
                    try {
                        // Links death so that binderDied clears the flags; if linking fails, the
                        // binder is treated as unusable.
                        coreBinder.asBinder().linkToDeath(new RelativeConnectDeathRecipient(0), 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        connected = false;
                    }
                }
            }
            request.mark("checkProviderEnd");
        } catch (Exception e) {
            connected = false;
            e.printStackTrace();
            MspLog.iIgnore(TAG, "relative connect check failed");
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static void resetState() {
        checkDone = false;
        connected = false;
        needReset = false;
    }
}
