/*
 * Keeps a per-package list of download listeners and passes download updates to them. Subclasses
 * learn through onFirstObserver and onLastObserver when a package gains its first listener or
 * loses its last. All map access goes through one lock, and callbacks run on copies or after the
 * lock is released. Each time the inner listener registered with ConnectionManager reports
 * onStarted, onFirstObserver is replayed for every package that still has listeners.
 */
package app.download5;

import com.heytap.market.external.download.api.ZendaLioInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.callback.DownloadListener;
import com.heytap.market.external.download.client.core.ipc.aidl.remote.ConnectionManager;

public abstract class ObserverRegistry {

    private final app.download.ipc.DownloadListener listener = new app.download.ipc.DownloadListener() {
        @Override
        public void onStarted() {
            // Copying under the lock lets onFirstObserver run without holding it, and lets it add
            // or remove observers while the loop walks the copy.
            HashMap snapshot;
            synchronized (lock) {
                snapshot = new HashMap<>(observerMap);
            }
            for (Map.Entry<String, List<DownloadListener>> pkgEntry : ((Map<String, List<DownloadListener>>) snapshot).entrySet()) {
                onFirstObserver(pkgEntry.getKey());
            }
        }

        @Override
        public void onStopped() {

        }
    };

    public abstract void onFirstObserver(@NonNull String pkgName);

    /**
     * Guards observerMap; every read and write of the map and its lists happens inside
     * synchronized(lock).
     */
    private final Object lock;

    /**
     * key : pkgName
     * value: observers
     */
    private final Map<String, List<DownloadListener>> observerMap;

    public ObserverRegistry() {
        lock = new Object();
        observerMap = new HashMap<>();
        // Registration comes last, after lock and observerMap are set, so an early onStarted
        // cannot meet null fields.
        ConnectionManager.getInstance().addListener(listener);
    }

    /**
     * Copies the package's list under the lock and calls onDownloadUpdate outside it, so an
     * observer may unregister itself inside the callback; an unknown package gets no calls.
     */
    public void notifyObservers(@NonNull String pkgName, @Nullable ZendaLioInfo info, boolean updated) {
        List<DownloadListener> downloadObservers = new ArrayList<>();
        synchronized (lock) {
            List<DownloadListener> tempObservers = observerMap.get(pkgName);
            if (tempObservers != null && !tempObservers.isEmpty()) {
                downloadObservers = new ArrayList<>(tempObservers);
            }
        }
        for (DownloadListener observer : downloadObservers) {
            observer.onDownloadUpdate(pkgName, info, updated);
        }
    }

    /**
     * Adds an observer for a specific package
     */
    public void addObserver(String pkgName, @NonNull DownloadListener observer) {
        // True only when this call created the package's list; the hook then runs after the lock
        // is released.
        boolean firstlyAdd = false;
        synchronized (lock) {
            List<DownloadListener> observers = observerMap.get(pkgName);

            if (observers == null) {
                observers = new ArrayList<>();
                observerMap.put(pkgName, observers);
                firstlyAdd = true;
            }

            // Avoid duplicate registration
            if (!observers.contains(observer)) {
                // contains uses equals, so adding the same listener twice keeps one entry and
                // fires no second hook.
                observers.add(observer);
            }
        }

        // First observer added for this package
        if (firstlyAdd) {
            onFirstObserver(pkgName);
        }
    }

    /**
     * Removes an observer
     * Removing the last observer of a package calls onLastObserver
     */
    public void removeObserver(String pkgName, @NonNull DownloadListener observer) {
        boolean lastRemoveed = false;
        synchronized (lock) {
            List<DownloadListener> observers = observerMap.get(pkgName);
            if (observers == null || observers.isEmpty()) {
                return;
            }

            // Removing a listener that is not in the list changes nothing, and no hook fires
            // unless the list is now empty.
            observers.remove(observer);

            if (observers.isEmpty()) {
                // Dropping the key keeps every list in the map non-empty, so the next addObserver
                // for this package counts as first again.
                observerMap.remove(pkgName);
                lastRemoveed = true;
            }
        }
        if (lastRemoveed) {
            onLastObserver(pkgName);
        }
    }

    public abstract void onLastObserver(@NonNull String pkgName);

    public boolean hasObservers(@NonNull String pkgName) {
        synchronized (lock) {
            List<DownloadListener> observers = observerMap.get(pkgName);
            return observers != null && !observers.isEmpty();
        }
    }
}
