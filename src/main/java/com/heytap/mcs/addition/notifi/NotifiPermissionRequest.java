/*
 * Represents one popup session for a package, identified by a random id and carrying a start time
 * and source, with tracking events sent through PopupTracker. requestPermission turns
 * notifications on in one of two ways. On a legacy OS it sets the switch directly and re-reads it
 * after a short delay on the main handler. Otherwise it asks NotificationCenterClient
 * asynchronously. Either way, the outcome goes to the ResultCallback that the activity sets.
 * reportAllowed and reportRejected also write to the shared count store that quota checks read.
 */
package com.heytap.mcs.addition.notifi;

import android.content.Context;

import app.context.AppContextHolder;
import app.push.notify.NotificationHelper;
import app.threading.MainHandler;

import com.heytap.mcs.server.NotificationCenterClient;
import com.heytap.mcs.server.ServerClientWrapper;

import notification.api.NotificationManagerApi;

import notifypermission.PopupRecordStore;
import notifypermission.PopupTracker;

import java.util.UUID;

public class NotifiPermissionRequest {
    /**
     * Delay before re-reading the notification switch on the legacy path, so the direct set has
     * time to take effect.
     */
    public static final int DELAY_MS = 100;
    /**
     * May be null, or cleared by the activity's onDestroy; each result path checks for null before
     * calling it.
     */
    public ResultCallback callback;
    public Context context;
    public String packageName;
    public PopupRecordStore permissionStore;
    public int requestType;
    /**
     * A fresh UUID per request, which ties together this session's show, allow, reject, cancel and
     * call events.
     */
    public String requestId;
    public long startTime;
    public int source;
    public int userId;

    public interface ResultCallback {
        void onSuccess();

        void onFailure(int reason);
    }

    /**
     * startTime stays 0 until setStartTime is called.
     */
    public NotifiPermissionRequest(Context context, String packageName, int uid, int requestType, PopupRecordStore permissionStore, int source) {
        this.context = context;
        this.packageName = packageName;
        this.permissionStore = permissionStore;
        this.userId = uid;
        this.requestType = requestType;
        this.requestId = UUID.randomUUID().toString();
        this.source = source;
    }

    // 1 = enabled, 0 = disabled, 9 = state could not be read
    public final int checkState() {
        // Any exception maps to 9 instead of propagating, so the tracking calls that use this
        // state still run.
        try {
            return NotificationManagerApi.isNotificationEnabled(this.packageName, this.userId) ? 1 : 0;
        } catch (Throwable e) {
            return 9;
        }
    }

    public void reportState() {
        PopupTracker.trackCancel(this.context, this.packageName, this.requestId, this.startTime, checkState(), this.source);
    }

    public void requestPermission() {
        if (NotificationHelper.getInstance().isLegacyOsVersion()) {
            NotificationHelper.getInstance().setAppNotificationEnabled(context, packageName, true);
            // Re-reads the switch after DELAY_MS, passing requestType as the fourth argument; the
            // allow event is tracked even if no callback is set.
            MainHandler.MAIN_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final boolean isInlyOsEnabled = NotificationHelper.getInstance().isNotificationsEnabled(NotifiPermissionRequest.this.context, NotifiPermissionRequest.this.packageName, null, NotifiPermissionRequest.this.requestType);
                    if (NotifiPermissionRequest.this.callback != null) {
                        if (isInlyOsEnabled) {
                            NotifiPermissionRequest.this.callback.onSuccess();
                        } else {
                            NotifiPermissionRequest.this.callback.onFailure(-1);
                        }
                    }
                    PopupTracker.trackAllow(AppContextHolder.getContext(), NotifiPermissionRequest.this.packageName, NotifiPermissionRequest.this.requestId, NotifiPermissionRequest.this.startTime, isInlyOsEnabled ? 1 : 0, NotifiPermissionRequest.this.requestType, NotifiPermissionRequest.this.source);
                }
            }, DELAY_MS);
        } else {
            // Asks the notification center to change and check the package's setting; the outcome
            // arrives later in onError or onResult.
            NotificationCenterClient.getInstance().setMutedAndCheck(this.packageName, this.userId, true, new ServerClientWrapper.Callback2<Boolean>() {
                @Override
                public void onError(int errorCode) {
                    if (NotifiPermissionRequest.this.callback != null) {
                        NotifiPermissionRequest.this.callback.onFailure(errorCode);
                    }
                    // An error is tracked with state 9, the same value checkState uses for an
                    // unreadable state.
                    PopupTracker.trackAllow(AppContextHolder.getContext(), NotifiPermissionRequest.this.packageName, NotifiPermissionRequest.this.requestId, NotifiPermissionRequest.this.startTime, 9, NotifiPermissionRequest.this.requestType, NotifiPermissionRequest.this.source);
                }

                @Override
                public void onResult(Boolean isGrant) {
                    if (NotifiPermissionRequest.this.callback != null) {
                        if (isGrant.booleanValue()) {
                            NotifiPermissionRequest.this.callback.onSuccess();
                        } else {
                            NotifiPermissionRequest.this.callback.onFailure(-1);
                        }
                        // Unlike the other paths, this tracking runs only while a callback is set,
                        // so a result that arrives after the callback was cleared is not tracked.
                        PopupTracker.trackAllow(AppContextHolder.getContext(), NotifiPermissionRequest.this.packageName, NotifiPermissionRequest.this.requestId, NotifiPermissionRequest.this.startTime, isGrant.booleanValue() ? 1 : 0, NotifiPermissionRequest.this.requestType, NotifiPermissionRequest.this.source);
                    }
                }
            });
        }
    }

    /**
     * Records an exposure for the package in the shared count store, then tracks the show.
     */
    public void reportAllowed() {
        this.permissionStore.recordExpose(this.packageName);
        PopupTracker.trackShow(this.context, this.packageName, this.requestId, this.startTime, this.requestType, this.source);
    }

    /**
     * Records a rejection in the shared count store and tracks it with the current notification
     * state.
     */
    public void reportRejected() {
        this.permissionStore.recordReject(this.packageName);
        PopupTracker.trackReject(this.context, this.packageName, this.requestId, this.startTime, checkState(), this.source);
    }

    /**
     * Tracks the code from a failed permission check, which the activity passes here before
     * finishing.
     */
    public void reportResult(int result) {
        PopupTracker.trackCall(this.context, this.packageName, this.requestId, this.startTime, result, this.requestType, this.source);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity passes the rule store version here; it is then included in every tracking event
     * for this request.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
