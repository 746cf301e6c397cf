package com.heytap.mcs.core;

import android.content.Context;

import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.longconnector.core.LongConnection;
import com.heytap.mcs.model.IpInfo;
import com.heytap.mcs.state.StateManager;
import com.heytap.mcs.statistics.storage.PreferenceHandler;
import com.heytap.mcs.utils.DebugLog;

/**
 * The MCS core: it owns the long connection to the push server and runs the commands that the
 * push service receives. The server is the config's "mcs_push_ip" entry, in IpInfo's form.
 */
public class McsCore {
    public static final String KEY_PUSH_IP = "mcs_push_ip";

    private static final McsCore INSTANCE = new McsCore();

    private Context context;
    private volatile boolean started;
    private LongConnection connection;
    private final PushManager pushManager = new PushManager();

    public static McsCore getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
            connection = new LongConnection(context.getPackageName());
        }
    }

    public void start(Context ctx) {
        init(ctx);
        started = true;
        DebugLog.record("client", "core started");
    }

    public boolean isStarted() {
        return started;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public LongConnection getConnection() {
        return connection;
    }

    /**
     * Connects to the configured push server, unless the connection is disabled or no server is
     * configured.
     */
    public void startPush() {
        if (connection == null || !StateManager.getInstance().isEnabled()) {
            return;
        }
        IpInfo ipInfo = IpInfo.parse(ConfigManager.getInstance().getString(KEY_PUSH_IP));
        if (ipInfo == null) {
            DebugLog.record("client", "no push server configured");
            return;
        }
        connection.connect(ipInfo);
    }

    public void heartbeat() {
        if (connection != null && !connection.ping()) {
            connection.check();
        }
    }

    public void reconnect() {
        if (connection != null) {
            connection.close();
        }
        startPush();
    }

    public void setFlag(int flag) {
        DebugLog.setFlag(flag);
    }

    public void send(int type, String content) {
        if (connection != null) {
            connection.publish(type, content);
        }
    }

    /**
     * Brings the connection in line with the stored state: down while disabled, up otherwise.
     */
    public void syncStatus() {
        if (connection == null) {
            return;
        }
        if (!StateManager.getInstance().isEnabled()) {
            connection.close();
        } else if (!connection.isConnected()) {
            startPush();
        }
    }

    public void reportStatistics() {
        if (context != null) {
            DebugLog.record("stat", "startup_count=" + PreferenceHandler.getInt(context, "startup_count")
                    + ",connect_failed_count=" + PreferenceHandler.getInt(context, "connect_failed_count"));
        }
    }
}
