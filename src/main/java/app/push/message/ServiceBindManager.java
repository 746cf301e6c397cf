/*
 * Binds to other apps' services for a limited time, with a concurrent map holding one
 * BindingRecord per package name. bindWithLifecycle validates the request. When the package is
 * still bound, bindServiceInternal keeps the longer of the remaining and the requested keep-alive
 * and releases the old binding and its timer. It then stores a new record and binds with a fresh
 * BindConnection. A successful bind posts runScheduledUnbind to the worker thread after the
 * keep-alive, while a failed one drops the record and reports an open-fail event. The synchronized
 * bind method and unbindRecord's block share this instance's monitor.
 */
package app.push.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Note: 线程安全, 如果修改调用线程请同步添加相关的线程同步
 */
public class ServiceBindManager {

    //服务绑定记录管理
    private final ConcurrentHashMap<String, BindingRecord> bindingRecords = new ConcurrentHashMap<>();

    private static final String TAG = "g";

    /**
     * Holder idiom: the single instance is built on the first getInstance call, and the private
     * constructor keeps other code from making more.
     */
    private static class ServiceManagerHolder {
        private static final ServiceBindManager INSTANCE = new ServiceBindManager();

        static ServiceBindManager getInstance() {
            return INSTANCE;
        }
    }

    public static ServiceBindManager getInstance() {
        return ServiceManagerHolder.getInstance();
    }

    private ServiceBindManager() {
    }

    /**
     * 绑定服务并自动管理生命周期
     *
     * @param context 上下文，不能为空
     * @param intent  绑定意图，不能为空且必须包含Package信息
     * @param keepAliveTime 保持绑定时长（秒）
     * @return 是否绑定成功
     */
    public synchronized boolean bindWithLifecycle(@NonNull Context context, @NonNull Intent intent,
                                      @NonNull String openMessageId, int keepAliveTime, String cmd, String messageType) {
        //必须有包名，否则无法绑定服务
        if (context == null || intent == null || openMessageId == null || TextUtils.isEmpty(intent.getPackage())) {
            // Returns false without binding when context, intent or openMessageId is null or the
            // intent names no package; cmd and messageType are not checked. Being synchronized on
            // this instance, it excludes unbindRecord's block, so a bind and a timed unbind don't
            // interleave.
            return false;
        }
        String packageName = intent.getPackage();
        if(McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "bindServiceWithLifeCycle: packageName=" + packageName
                    + ", messageId=" + openMessageId + ", keepAliveTime=" + keepAliveTime
                    + ", messageType=" + messageType);
        }

        // Any exception from the internal steps is logged and turned into false.
        try {
            return bindServiceInternal(context, intent, packageName, openMessageId, keepAliveTime, cmd, messageType);
        } catch (Exception e) {
            McsLog.errorTagged(TAG, "bindServiceWithLifeCycle failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 创建服务连接
     */
    @NonNull
    private ServiceConnection createConnection(@NonNull Context context,
                                               @NonNull String packageName,
                                               @NonNull String openMessageId,
                                               @Nullable String cmd,
                                               @NonNull String messageType) {

        // Each bind gets its own BindConnection carrying the message details, so its callbacks
        // report against the request that created it.
        return new BindConnection(this, packageName, context, openMessageId, cmd, messageType);
    }

    /**
     * 统一处理绑定和重绑定逻辑。
     */
    private boolean bindServiceInternal(@NonNull Context context, @NonNull Intent intent,
                                        @NonNull String packageName, @NonNull String openMessageId,
                                        int keepAliveTime, @Nullable String cmd, @NonNull String messageType) {
        // Starts as the requested seconds and is raised only when an earlier bind for the package
        // is still live.
        int finalKeepAlive = keepAliveTime;
        // 检查是否已有绑定记录
        BindingRecord existingRecord = bindingRecords.get(packageName);
        if (existingRecord != null && existingRecord.isBound()) {
            // 应用已绑定，需要计算剩余时间
            if(McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "App " + packageName + " already bound, calculating remaining time");
            }

            // The old binding is released and its timer cancelled before the new bind, so the new
            // connection replaces the old one instead of joining it.
            int currentKeepAlive = existingRecord.getKeepAliveSeconds();
            long bindTime = existingRecord.getBindTimeMillis();
            long currentTime = System.currentTimeMillis();

            // 计算剩余时间（秒）
            long elapsedMillis = currentTime - bindTime;
            long elapsedSeconds = elapsedMillis / 1000;
            // Example: a 60 s bind that started 45 s ago leaves 15 s, so a new 30 s request yields
            // 30 and a 10 s request yields 15. Elapsed seconds are truncated, and once the old
            // window has passed the negative remainder loses to the new value.
            int remainingTime = (int) (currentKeepAlive - elapsedSeconds);
            int updatedKeepAlive = Math.max(remainingTime, keepAliveTime);

            if(McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Remaining time: " + remainingTime + "s, new keepAliveTime: " + keepAliveTime + "s, final keepAliveTime: " + updatedKeepAlive + "s");
            }

            // 取消原有的定时任务并解绑
            unbindRecord(context, existingRecord, false);//cancleTask = false 取消旧任务
            finalKeepAlive = updatedKeepAlive;
        } else if (existingRecord != null) {
            // 有记录但未绑定
            if(McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Found existing binding record for " + packageName + ", but not bound");
            }
        } else {
            if(McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "No existing binding record for " + packageName);
            }
        }

        // 创建连接和记录
        ServiceConnection connection = createConnection(context, packageName, openMessageId, cmd, messageType);
        // The record goes into the map before bindService and is taken out again on either failure
        // path; a leftover unbound record for the package is overwritten here.
        BindingRecord newRecord = new BindingRecord(packageName, connection, openMessageId, messageType);
        bindingRecords.put(packageName, newRecord);

        // 绑定服务
        boolean bindSuccess;
        try {
            // BIND_AUTO_CREATE lets the system create the target service if it is not running.
            bindSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // A thrown bind drops the record and reports open failure without calling
            // unbindService.
            bindingRecords.remove(packageName);
            ErrorLogger.logException(e, new StringBuilder("bindService failed for ").append(packageName).append(": "), TAG);
            reportOpenFail(context, openMessageId, packageName, cmd, messageType);
            return false;
        }

        if (bindSuccess) {
            // Bound state, keep-alive and bind time are set only after success; a later call's
            // remaining-time math reads them.
            newRecord.setBound(true);
            newRecord.setKeepAliveSeconds(finalKeepAlive);
            newRecord.setBindTimeMillis(System.currentTimeMillis());
            // 更新定时任务和记录
            bindingRecords.put(packageName, newRecord);
            // Starts the timer that releases this binding after finalKeepAlive seconds.
            scheduleUnbind(context, newRecord, finalKeepAlive);
            if(McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Service bound successfully for " + packageName);
            }
        } else {
            // 绑定失败，不保留记录
            bindingRecords.remove(packageName);
            reportOpenFail(context, openMessageId, packageName, cmd, messageType);
            // The connection is released even though binding returned false.
            context.unbindService(connection);
            if(McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Service bind failed for " + packageName);
            }
        }

        return bindSuccess;
    }

    /**
     * 解绑服务，cancelTask = false 仅在取消定时任务的时候false，或者时间到执行任务的时候true
     */
    private void unbindRecord(@NonNull Context context, @Nullable BindingRecord record, boolean cancelTask) {
        // Releases one record's binding and drops it from the map. cancelTask works against its
        // name: false removes the pending timer from the worker queue, as when a new bind replaces
        // the record, and true only clears the task reference because the timer itself is the
        // caller.
        if (record == null) {
            return;
        }

        // 使用synchronized确保原子性
        synchronized (this) {
            // Everything below runs in one try. If unbindService throws, the bound flag, the timer
            // handling and the map removal are skipped and only an error is logged. The final
            // remove takes both key and record, so it deletes only while the map still holds this
            // same record, and a newer record for the package survives.
            try {
                // 解绑服务
                if (record.isBound()) {
                    context.unbindService(record.getConnection());
                    record.setBound(false);
                    if(McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Service unbound: " + record.getPackageName());
                    }
                }

                // 使用传入的参数来判断是否需要取消定时任务
                if (!cancelTask) {
                    Runnable task = record.getUnbindTask();//再取消定时任务
                    if (task != null) {
                        // Removes the delayed runnable posted by scheduleUnbind so it cannot
                        // unbind later.
                        ThreadUtils.removeWorkerCallbacks(task);
                        record.clearUnbindTask();
                        if(McsLog.isLogOrHLogEnabled()) {
                            McsLog.debugLogTagged(TAG, "Cancelled scheduled unbind task for " + record.getPackageName());
                        }
                    }
                } else {
                    // 即使不取消任务，也要清空任务引用
                    record.clearUnbindTask();
                }

                // 从记录中移除
                bindingRecords.remove(record.getPackageName(), record);

            } catch (Exception e) {
                McsLog.errorTagged(TAG, "unbindService failed: " + e.getMessage());
            }
        }
    }

    /**
     * 统一卡点上报失败
     */
    private void reportOpenFail(@NonNull Context context,
                                @NonNull String messageId,
                                @NonNull String packageName,
                                @Nullable String cmd,
                                @NonNull String messageType) {
        // The error type follows messageType: enhanced_data gives ipc_exception, callkit_data
        // gives error_binder_data, and any other type reports null.
        String errorType;
        if ("enhanced_data".equals(messageType)) {
            errorType = "ipc_exception";
        } else if ("callkit_data".equals(messageType)) {
            errorType = "error_binder_data";
        } else {
            errorType = null;
        }
        StatisticUtil.statisticMessageLaunchEvent(context,
                "push_transmit_open_fail",
                messageId,
                packageName,
                errorType,
                cmd,
                messageType);
    }

    private void reportOpenSuccess(@NonNull Context context,
                                   @NonNull String messageId,
                                   @NonNull String packageName,
                                   @Nullable String cmd,
                                   @NonNull String messageType) {
        // Same launch event as reportOpenFail with the success name and no error type;
        // onServiceConnected calls it.
        StatisticUtil.statisticMessageLaunchEvent(context,
                "push_transmit_open_success",
                messageId,
                packageName,
                null,
                cmd,
                messageType);
    }

    /**
     * 是否有绑定的服务
     */
    public boolean hasBoundService() {
        // True when any record still in the map is marked bound; records already removed, e.g.
        // after a disconnect, are not counted.
        return bindingRecords.values().stream().anyMatch(BindingRecord::isBound);
    }

    // --------------------- 真正执行的方法 ---------------------

    private void runScheduledUnbind(BindingRecord record, Context context) {
        // Runs on the worker thread when the keep-alive delay ends; passing true stops
        // unbindRecord from trying to remove the task that is already running.
        try {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "Scheduled unbind task executing for " + record.getPackageName());
            }
            unbindRecord(context, record, true);
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in scheduled unbind task: "), TAG);
        }
    }

    private void scheduleUnbind(@NonNull Context context, @NonNull BindingRecord record, int keepAliveSeconds) {
        // The task is stored on the record before posting so unbindRecord can cancel it; the 1000L
        // factor makes the delay a long in milliseconds, e.g. 30 s becomes 30000 ms.
        Runnable unbindTask = () -> runScheduledUnbind(record, context);
        record.setUnbindTask(unbindTask);
        ThreadUtils.postWorkerDelayed(unbindTask, keepAliveSeconds * 1000L);
    }

    /**
     * Service连接监听类
     */
    private static class BindConnection implements ServiceConnection {
        /**
         * The manager and request details are kept so the callbacks can report the launch event
         * for the message behind this bind.
         */
        private final ServiceBindManager manager;
        private final String packageName;
        private final Context context;
        private final String messageId;
        private final String cmd;
        private final String messageType;

        public BindConnection(ServiceBindManager manager, String packageName, Context context,
                              String messageId, String cmd, String messageType) {

            this.manager = manager;
            this.packageName = packageName;
            this.context = context;
            this.messageId = messageId;
            this.cmd = cmd;
            this.messageType = messageType;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The system calls this on the main thread each time the connection comes up, and each
            // call reports a success event.
            if (McsLog.isLogOrHLogEnabled()) {
                StringLogger.appendAndLog(new StringBuilder("onServiceConnected: "), packageName, TAG);
            }
            //统一卡点上报成功
            manager.reportOpenSuccess(context, messageId, packageName, cmd, messageType);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the map entry is dropped. The binding and the record's bound flag stay, and the
            // pending timer still holds the record, so unbindRecord releases the binding when the
            // keep-alive ends.
            if (McsLog.isLogEnabled()) {
                StringLogAppender.appendAndLog(new StringBuilder("onServiceDisconnected: "), packageName, TAG);
            }
            // 清理断开的连接
            manager.bindingRecords.remove(packageName);
        }
    }

}
