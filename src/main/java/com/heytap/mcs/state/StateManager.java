/*
 * Keeps a process-wide flag for whether the long connection may run, loaded from and saved to the
 * config. Only disabling acts on the connection.
 */
package com.heytap.mcs.state;

import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.longconnector.core.LongConnection;

/**
 * Whether the long connection is enabled, kept in the config as "connection_enabled". Disabling it
 * closes the connection.
 */
public class StateManager {
    private static final StateManager INSTANCE = new StateManager();
    private volatile boolean enabled = true;

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        // Any stored value other than "false", a missing one included, leaves the connection
        // enabled.
        enabled = !"false".equals(ConfigManager.getInstance().getString("connection_enabled"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void update(boolean enabled) {
        // The flag is saved before the close. Enabling does not open a connection.
        this.enabled = enabled;
        ConfigManager.getInstance().putString("connection_enabled", String.valueOf(enabled));
        LongConnection connection = McsCore.getInstance().getConnection();
        if (!enabled && connection != null) {
            connection.close();
        }
    }
}
