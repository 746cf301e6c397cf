/*
 * Holds the state of one service binding for a package: fixed package name, connection, message id
 * and message type, plus mutable bound status, keep-alive length, bind time and pending unbind
 * task. ServiceBindManager creates one record per bind attempt. It sets the bound flag, keep-alive
 * and bind time only after bindService succeeds, and reads them on a later rebind to work out the
 * remaining keep-alive.
 */
package app.push.message;

import android.content.ServiceConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

// 统一管理绑定记录和定时任务
public class BindingRecord {
    private final String packageName;
    private final ServiceConnection connection;
    /**
     * The mutable fields are volatile and their accessors synchronized because the record is read
     * and changed both by the binding caller and by the delayed unbind task on a worker thread.
     */
    private volatile Runnable unbindTask;
    private volatile boolean bound;
    private volatile int keepAliveSeconds;
    private volatile long bindTimeMillis; // 绑定时间戳（毫秒）
    private final String messageId;
    private final String messageType;

    public BindingRecord(@NonNull String packageName, @NonNull ServiceConnection connection,
                  @NonNull String messageId, @NonNull String messageType) {
        this.packageName = packageName;
        this.connection = connection;
        this.messageId = messageId;
        this.messageType = messageType;
        // A new record starts unbound, with zero keep-alive and zero bind time, until a successful
        // bind sets them.
        this.bound = false;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public ServiceConnection getConnection() {
        return connection;
    }

    @Nullable
    public synchronized Runnable getUnbindTask() {
        return unbindTask;
    }

    public synchronized void setUnbindTask(@Nullable Runnable task) {
        this.unbindTask = task;
    }

    public synchronized void clearUnbindTask() {
        this.unbindTask = null;
    }

    public synchronized boolean isBound() {
        return bound;
    }

    public synchronized void setBound(boolean bound) {
        this.bound = bound;
    }

    public synchronized int getKeepAliveSeconds() {
        return keepAliveSeconds;
    }

    public synchronized void setKeepAliveSeconds(int keepAliveSeconds) {
        this.keepAliveSeconds = keepAliveSeconds;
    }

    public synchronized long getBindTimeMillis() {
        return bindTimeMillis;
    }

    public synchronized void setBindTimeMillis(long bindTimeMillis) {
        this.bindTimeMillis = bindTimeMillis;
    }

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    @NonNull
    public String getMessageType() {
        return messageType;
    }
}
