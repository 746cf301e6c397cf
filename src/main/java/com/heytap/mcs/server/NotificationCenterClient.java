/*
 * Binds to the notification center service of the notificationmanager package and runs mute
 * requests against it through the queue inherited from ServerClientWrapper. setMutedAndCheck
 * enqueues a NotificationRequest, and the wrapper then calls fetch, which returns the cached
 * binder or starts a bind and returns null so the wrapper keeps the task and schedules a retry.
 * When the bind completes, onServiceConnected stores the binder and calls tryRequest, so queued
 * tasks reach deliver and run through ThreadUtils.executeFixed. On disconnect the binder is
 * cleared and the queued tasks are cancelled.
 */
package com.heytap.mcs.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.mcs.utils.ThreadUtils;
import com.oplusos.notification.INotificationCenter;

import app.context.AppContextHolder;

public class NotificationCenterClient extends ServerClientWrapper<INotificationCenter> {
    public static final String SERVICE_PACKAGE = "com.oplus.notificationmanager";
    public static final String SERVICE_ACTION = "com.oplus.notificationmanager.NOTIFICATION_CENTER_SERVICE";

    /**
     * Created lazily by getInstance with double-checked locking; volatile so that other threads
     * see a fully built instance once it is published.
     */
    public static volatile NotificationCenterClient instance;

    /**
     * These callbacks are what move the queue forward after fetch has started a bind, because
     * fetch returns null on that call rather than a binder.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            NotificationCenterClient.this.service = INotificationCenter.Stub.asInterface(service);
            NotificationCenterClient.this.tryRequest();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            NotificationCenterClient.this.service = null;
            // Queued tasks get ERROR_CANCELLED here; a later enqueue reaches fetch again, which
            // starts a new bind because service is now null.
            NotificationCenterClient.this.cancelAll();
        }
    };

    public Context context;
    public INotificationCenter service;

    public NotificationCenterClient() {
        super();
        this.context = AppContextHolder.getContext();
    }

    public static final NotificationCenterClient getInstance() {
        if (instance == null) {
            synchronized (NotificationCenterClient.class) {
                if (instance == null) {
                    instance = new NotificationCenterClient();
                }
            }
        }

        return instance;
    }

    @Override
    public INotificationCenter fetch() throws UnSupportException {
        if (this.service != null) {
            return this.service;
        }

        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // A false result makes fetch throw, which dispatchTasks turns into ERROR_UNSUPPORTED for
        // every queued task.
        boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!result) {
            throw new UnSupportException("unsupport service");
        }
        // Null tells dispatchTasks that the bind is still in progress, so it keeps the tasks and
        // arms the retry timer.
        return null;
    }

    @Override
    public void deliver(INotificationCenter result, Task task) {
        // Tasks of any other type get no call here; deliverAll clears the queue afterwards either
        // way.
        if (task instanceof NotificationRequest) {
            ((NotificationRequest) task).execute(result);
        }
    }

    public void setMutedAndCheck(String packageName, int notificationId,
                                 boolean enabled, Callback2<Boolean> callback) {
        // Without a context no bind is possible, so the callback fails at once with
        // ERROR_CANCELLED and nothing is queued.
        if (context == null) {
            if (callback != null) {
                callback.onError(Callback2.ERROR_CANCELLED);
            }
            return;
        }

        enqueue(new NotificationRequest(packageName, notificationId, enabled, callback));
    }

    public static final class NotificationRequest extends Task<INotificationCenter, Boolean> {

        public static final int DEFAULT_TYPE = 1;
        /**
         * Used as the task timeout: a request still queued 1000 ms after enqueue is failed with
         * ERROR_EXPIRED by scheduleRetry.
         */
        public static final int TIMEOUT_MS = 1000;

        public final String packageName;
        public final int notificationId;
        public final boolean enabled;

        public NotificationRequest(String packageName, int notificationId,
                            boolean enabled, Callback2<Boolean> callback) {
            super(TIMEOUT_MS, callback);
            this.packageName = packageName;
            this.notificationId = notificationId;
            this.enabled = enabled;
        }

        @Override
        public void execute(final INotificationCenter service) {
            // The remote calls are posted through ThreadUtils.executeFixed rather than run inline
            // in deliver, and the callback is invoked from that runnable.
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    try {
                        service.N1(packageName, notificationId, enabled);
                        // The callback receives the boolean from H0, called right after N1 with
                        // the same package name and id; a RemoteException from either call reports
                        // error code 1 instead.
                        boolean setResult = service.H0(packageName, notificationId);
                        if (callback != null) {
                            callback.onResult(setResult);
                        }
                    } catch (RemoteException e) {
                        if (callback != null) {
                            callback.onError(1);
                        }
                    }
                }
            });
        }
    }
}
