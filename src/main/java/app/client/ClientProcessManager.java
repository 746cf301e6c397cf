/*
 * Tracks client processes that registered with a Binder, keyed by pid, and watches each Binder for
 * death. registerClientProcess checks its parameters and skips pids that are already stored. It
 * links a death recipient and stores the record only after the link succeeds. When a client
 * process dies, binderDied unlinks the record, removes the pid from the shared concurrent map and
 * asks LiquidTaskManager to cancel work for that package. The manager is a lazily created
 * singleton, guarded by double-checked locking on a volatile field.
 */
package app.client;

import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;

import app.log.McsLog;
import liquid.dispatch.LiquidTaskManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户端进程管理类
 * 用于管理已注册的客户端进程，监控进程状态，在客户端进程死亡时通知任务管理器处理该包名
 */
public class ClientProcessManager {
    public static final String TAG = "ClientProcessManager";
    
    /**
     * 客户端进程记录，存储进程 ID、包名和客户端 Binder
     */
    public class ClientRecord implements IBinder.DeathRecipient {
        /**
         * Each record is its own death recipient, so the Binder calls binderDied on the record
         * that holds the matching pid and package name.
         */
        public final int pid;
        public final String packageName;
        public final IBinder clientBinder;
        
        public ClientRecord(int pid, String packageName, IBinder binder) {
            this.pid = pid;
            this.packageName = packageName;
            this.clientBinder = binder;
        }

        /**
         * Returns true only when linkToDeath succeeds. On RemoteException it logs and returns
         * false, and the record is not stored.
         */
        public boolean linkDeathMonitor() {
            try {
                this.clientBinder.linkToDeath(this, 0);
                return true;
            } catch (RemoteException e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorTagged(TAG, "Failed to register death monitor for pid=" + this.pid + ", error: " + e.getMessage());
                }
            }
            return false;
        }

        /**
         * 取消死亡监听
         */
        public void unlinkDeathMonitor() {
            // A null Binder is skipped, so unlinking is a no-op instead of a NullPointerException;
            // any exception from unlinkToDeath is logged and swallowed.
            if (this.clientBinder != null) {
                try {
                    this.clientBinder.unlinkToDeath(this, 0);
                } catch (Exception e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.errorTagged(TAG, "Failed to unregister death monitor for pid=" + this.pid + ", error: " + e.getMessage());
                    }
                }
            }
        }
        
        /**
         * 客户端进程死亡回调
         */
        @Override
        public void binderDied() {
            if (McsLog.isLogEnabled()) {
                StringLogAppender.appendAndLog(new StringBuilder("Client process died, pid=").append(this.pid).append(", packageName="), this.packageName, TAG);
            }

            // Unlinking before removal drops the Binder's reference to this record. The remove is
            // boxed to Integer to match the map's key type.
            unlinkDeathMonitor();
            ClientProcessManager.this.clientRecords.remove(Integer.valueOf(this.pid));

            // 通知任务管理器处理该客户端包名
            LiquidTaskManager.getInstance().cancelPackage(this.packageName);
        }
    }
    
    // 存储所有已注册的客户端进程记录
    public final Map<Integer, ClientRecord> clientRecords = new ConcurrentHashMap<>();
    
    // 单例模式
    public static volatile ClientProcessManager instance;

    /**
     * Returns the live map itself, not a copy, so callers see and can change the registered
     * records.
     */
    public static Map getClientRecords(ClientProcessManager manager) {
        return manager.clientRecords;
    }
    
    public static ClientProcessManager getInstance() {
        // The unsynchronized first check skips locking once the instance exists. The second check
        // inside the lock stops two racing threads from both constructing an instance. The
        // volatile field makes the constructed object visible to other threads.
        if (ClientProcessManager.instance == null) {
            synchronized (ClientProcessManager.class) {
                if (ClientProcessManager.instance == null) {
                    ClientProcessManager.instance = new ClientProcessManager();
                }
            }
        }
        return ClientProcessManager.instance;
    }

    
    /**
     * 注册客户端进程
     * @param binder 客户端Binder对象
     * @param pid 客户端进程ID
     * @param packageName 客户端应用包名
     */
    public void registerClientProcess(IBinder binder, int pid, String packageName) {
        // Rejects a null Binder, a pid of zero or below, and a null package name, with a warning
        // and no registration.
        if (binder == null || pid <= 0 || packageName == null) {
            McsLog.warnLogTagged(TAG, "registerClientProcess failed: invalid params, pid=" + pid + ", packageName=" + packageName);
            return;
        }
        
        // A pid that is already present keeps its first record, even if this call passes a
        // different Binder or package.
        if (this.clientRecords.containsKey(pid)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Client already registered, pid=" + pid + ", packageName=" + packageName);
            }
            return;
        }
        
        ClientRecord record = new ClientRecord(pid, packageName, binder);
        // Storing only after a successful link means every record in the map has a death recipient
        // that will later remove it.
        if (record.linkDeathMonitor()) {
            this.clientRecords.put(pid, record);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Successfully registered client, pid=" + pid + ", packageName=" + packageName);
            }
        }
    }

}
