/*
 * Exposes one IPC entry point through ContentProvider.call(); query, insert, update and delete do
 * nothing. A call must pass three gates in order. First, the caller must match one fixed package
 * name and the system UID. Second, SaleModeAppRegistry must report the notification manager
 * feature as enabled. Third, the method must not have been accepted in the last 10 seconds, a
 * timestamp kept in SaleModeSettings. Accepted requests are handed to a background executor and
 * answered at once. Each reply is a Bundle whose "result" key holds success, error or
 * unauthorized, plus a readable "message".
 */
package com.heytap.mcs.addition.salemode;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;

import salemode.SaleModeAppRegistry;
import salemode.SaleModeSettings;

/**
 * ContentProvider for sale mode notification manager
 * Uses call() method for IPC communication
 */
public class SaleModeExportProvider extends ContentProvider {

    private static final String TAG = "SaleModeExportProvider";
    private static final String AUTHORITY = "com.heytap.mcs.salemode.export.provider";

    // Method names for call()
    private static final String METHOD_PROCESS_NOTIFICATION_SALE_MODE = "processNotificationSaleMode";

    // Result keys
    private static final String KEY_RESULT = "result";
    private static final String KEY_MESSAGE = "message";

    // Result values
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_ERROR = "error";
    /**
     * Returned only when validateCallerPermission fails, so a caller can tell an access failure
     * apart from a disabled feature or a rejected method, which both report RESULT_ERROR.
     */
    private static final String RESULT_UNAUTHORIZED = "unauthorized";

    @Override
    public boolean onCreate() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "SaleModeExportProvider onCreate");
        }
        // Nothing is prepared here; every later call fetches the singletons it needs when it runs.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Not used in this implementation
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Not used in this implementation
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Not used in this implementation
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Not used in this implementation
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The start time is taken before any check, but the duration is logged only on paths that
        // reach the end of the switch; the three early returns skip it.
        long startTime = System.currentTimeMillis();
        Bundle result = new Bundle();

        if (McsLog.isVerboseEnabled()) {
            McsLog.debugLogTagged(TAG, "call method: " + method);
        }

        // 验证调用方权限
        if (!validateCallerPermission()) {
            if (McsLog.logEnabled) {
                McsLog.errorTagged(TAG, "Permission validation failed");
            }
            result.putString(KEY_RESULT, RESULT_UNAUTHORIZED);
            result.putString(KEY_MESSAGE, "Unauthorized access");
            return result;
        }

        // 检查功能是否启用
        if (!SaleModeAppRegistry.getInstance().isNotificationManagerEnabled(getContext())) {
            if (McsLog.logEnabled) {
                McsLog.warnTagged(TAG, "Sale mode notification manager is disabled");
            }
            result.putString(KEY_RESULT, RESULT_ERROR);
            result.putString(KEY_MESSAGE, "Sale mode notification manager is disabled");
            return result;
        }

        // The rate limit is consulted only after both gates pass, so unauthorized or disabled
        // calls never move the stored timestamp and cannot lock out the next valid caller.
        switch (method) {
            case METHOD_PROCESS_NOTIFICATION_SALE_MODE:
                if (!checkMethodCallFrequency(method)) {
                    result.putString(KEY_RESULT, RESULT_ERROR);
                    result.putString(KEY_MESSAGE, "Method called too frequently");
                    return result;
                }
                // The handler's fresh Bundle replaces the one built above, which is still empty at
                // this point.
                result = handleProcessNotificationSaleMode();
                break;
            default:
                McsLog.warnTagged(TAG, "Unknown method: " + method);
                result.putString(KEY_RESULT, RESULT_ERROR);
                result.putString(KEY_MESSAGE, "Unknown method: " + method);
                break;
        }

        long endTime = System.currentTimeMillis();
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "call completed " +
                    ", duration: " + (endTime - startTime) + "ms");
        }

        return result;
    }

    /**
     * Check if sale mode notification manager is enabled
     *
     * @return true if enabled, false otherwise
     */
    private boolean isSaleModeNotificationManagerEnabled() {
        return SaleModeSettings.getInstance().getBooleanData("block_notification_sale_mode", false);
    }

    /**
     * Check method call frequency
     *
     * @param method method name
     * @return true if allowed, false if too frequent
     */
    private synchronized boolean checkMethodCallFrequency(String method) {
        // 只检查 processNotificationSaleMode 方法
        if (!METHOD_PROCESS_NOTIFICATION_SALE_MODE.equals(method)) {
            // Any other method passes without touching the stored timestamp; call() only runs this
            // check for processNotificationSaleMode anyway.
            return true;
        }

        SaleModeSettings settings = SaleModeSettings.getInstance();
        // The last accepted time is read from SaleModeSettings rather than a field; with nothing
        // stored the default 0 makes the difference equal to the whole current time, so a first
        // call passes.
        long lastPermissionTime = settings.getLongData(
                "last_call_salemode_permission_time", 0L);

        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastPermissionTime;

        // The window is 10,000 ms from the last accepted call: with 1,000,000 stored and a current
        // time of 1,005,000 the difference 5,000 is rejected, and because a rejection does not
        // rewrite the timestamp, a call at 1,010,000 passes.
        if (timeDiff < 10000L) {
            if (McsLog.isLogEnabled()) {
                McsLog.warnTagged(TAG, "Method " + method + " called too frequently");
            }
            return false;
        }

        // The timestamp is written only on acceptance; because the method is synchronized, two
        // concurrent calls on this provider cannot both read the old value and both pass.
        SaleModeSettings.SettingsHolder.getInstance().setLongData(
                "last_call_salemode_permission_time", currentTime);

        return true;
    }

    /**
     * Handle process notification sale mode
     *
     * @return result bundle
     */
    private Bundle handleProcessNotificationSaleMode() {
        Bundle result = new Bundle();
        try {
            // 异步处理，快速返回给调用方
            ThreadUtils.executeFixed(() -> {
                try {
                    SaleModeAppRegistry.getInstance().handleSaleMode(getContext());
                } catch (Exception e) {
                    ErrorLogger.logError(e,
                            new StringBuilder("Error in async processing: , error: "), TAG);
                }
            });

            result.putString(KEY_RESULT, RESULT_SUCCESS);
            result.putString(KEY_MESSAGE, "Request accepted and processing asynchronously");

        } catch (Exception e) {
            // This outer catch covers exceptions thrown while submitting the task and returns
            // their message to the caller as an error.
            ErrorLogger.logError(e,
                    new StringBuilder("Error processing notification in market mode: , error: "), TAG);
            result.putString(KEY_RESULT, RESULT_ERROR);
            result.putString(KEY_MESSAGE, "Error: " + e.getMessage());
        }

        return result;
    }

    /**
     * Validate caller permission
     *
     * @return true if caller is authorized
     */
    private boolean validateCallerPermission() {
        // getCallingPackage names the app making the current call; a null or empty value fails at
        // once.
        String callingPackage = getCallingPackage();
        if (TextUtils.isEmpty(callingPackage)) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "Calling package is empty");
            }
            return false;
        }

        // Check if calling package is allowed
        String allowedPackage = "com.oppo.daydreamvideo";
        // The comparison is exact, so exactly one package name is accepted.
        if (!allowedPackage.equals(callingPackage)) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "Unauthorized package: " + callingPackage);
            }
            return false;
        }

        // Passing the package check is not enough: the Binder caller UID must also equal 1000, the
        // system UID, so both conditions hold for every accepted call.
        int callingUid = Binder.getCallingUid();
        int systemUid = 1000; // android.os.Process.SYSTEM_UID

        // Only allow system UID
        if (callingUid != systemUid) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "Unauthorized UID: " + callingUid + ", expected: " + systemUid);
            }
            return false;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "Permission validation passed" +
                    ", package: " + callingPackage + ", uid: " + callingUid);
        }

        // Reached only when all three checks have passed.
        return true;
    }
}
