package com.heytap.market.external.download.client.core.ipc.aidl.remote;

import java.util.ArrayList;
import java.util.List;

import app.download.ipc.DownloadListener;

/**
 * Tells the listeners of the app store's download service when the connection to it is lost, so
 * that pending calls can be answered.
 */
public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final List<DownloadListener> listeners = new ArrayList<>();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DownloadListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(DownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are copied under the lock and told outside it, so one may remove itself.
     */
    public void deactivate() {
        List<DownloadListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (DownloadListener listener : copy) {
            listener.onStopped();
        }
    }
}
