package com.heytap.market.external.download.client.core.ipc.aidl.remote;

import java.util.ArrayList;
import java.util.List;

import app.download.ipc.DownloadListener;

/**
 * Tells the listeners of the app store's download service when the connection to it starts, so
 * observers can register again, and when it is lost, so that pending calls can be answered.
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

    public void activate() {
        for (DownloadListener listener : copyListeners()) {
            listener.onStarted();
        }
    }

    /**
     * Listeners are copied under the lock and told outside it, so one may remove itself.
     */
    public void deactivate() {
        for (DownloadListener listener : copyListeners()) {
            listener.onStopped();
        }
    }

    private List<DownloadListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
