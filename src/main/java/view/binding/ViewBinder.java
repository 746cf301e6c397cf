/*
 * Tracks which views currently show which key, so a change for a key reaches exactly those views.
 * bind stores the key and a callback as view tags and keeps the view weakly in bindings under the
 * key. notifyChange walks a key's views, drops entries whose view was collected, and calls the
 * callback of each view whose id tag still equals the key. Collected views are also swept through
 * the monitored weak reference, which schedules removeRecycled on ThreadPools. Map changes happen
 * under one lock, and subclasses supply the tag keys and the hooks for a key's first and last
 * view.
 */
package view.binding;

import android.view.View;

import app.concurrent.ThreadPools;
import app.download.DownloadLogger;
import app.download.callback.ViewItemCallback;
import app.download.ipc.ViewTags;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import market.weakref.MonitoredWeakReference;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ViewBinder<V extends View, K, T> {
    /**
     * Key to an inner map from view hashCode to a weak reference of the view; an inner map is
     * dropped as soon as it becomes empty.
     */
    public final Map<K, Map<Integer, WeakReference<Object>>> bindings = new ConcurrentHashMap();
    public final Object lock = new Object();
    /**
     * Given to every MonitoredWeakReference created in bind, so clearing a view reference leads to
     * onReferenceCleared.
     */
    public final MonitoredWeakReference.Callback2 recycleListener = (MonitoredWeakReference.Callback2) this::onReferenceCleared;
    public boolean debug;
    public final String tag;

    public ViewBinder(String tagType) {
        // Used only as the debug log tag; tagType "download" gives "bind_view_download".
        tag = "bind_view_" + tagType;
    }

    /**
     * Static forwarders taking a raw binder, so key and value types are not checked at compile
     * time.
     */
    public static void removeRecycledOf(ViewBinder binder, WeakReference ref) {
        binder.removeRecycled(ref);
    }

    public static void onReferenceClearedOf(ViewBinder binder, WeakReference ref) {
        binder.onReferenceCleared(ref);
    }

    public static void notifyChangeOf(ViewBinder binder, Object key, Object value) {
        binder.notifyChange(key, value);
    }

    public void bind(@NonNull V view, @NonNull K id, @NonNull ViewItemCallback<V, K, T> callback) {
        boolean empty = false;
        synchronized (lock) {
            // Removes the view from whatever key it was bound to before, so one view is not listed
            // under two keys; this can fire onKeyRemoved for the old key.
            unbindView(view, "replace");
            Map<Integer, WeakReference<Object>> recyclerViews = bindings.get(id);
            if (recyclerViews == null) {
                recyclerViews = new ConcurrentHashMap<>();
                bindings.put(id, recyclerViews);
                // empty marks the first view for this key; onViewsEmpty is called for it only
                // after the lock is released.
                empty = true;
            }
            ViewTags.setTag(view, getIdKey(), id);
            ViewTags.setTag(view, getListenerKey(), callback);
            WeakReference<Object> weakReference = new MonitoredWeakReference(view, this.recycleListener);
            // Indexed by hashCode, so binding the same view again replaces its earlier reference.
            recyclerViews.put(view.hashCode(), weakReference);
            if (debug) {
                DownloadLogger.debugInfo(tag, "bindView: " + view.hashCode() + "_" + id + "_" + weakReference.hashCode());
            }
        }
        if (empty) {
            onViewsEmpty(id);
        }
    }

    public void unbind(@NonNull V view) {
        unbindView(view, "unbind");
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public final void unbindView(@NonNull V view, String from) {
        synchronized (lock) {
            // The key comes from the view's own id tag, so a view that was never bound is ignored;
            // the tags remain on the view after removal.
            Object tag = ViewTags.getTag(view, getIdKey());
            if (tag != null) {
                Map<Integer, WeakReference<Object>> recyclerViews = bindings.get(tag);
                if (recyclerViews != null && !recyclerViews.isEmpty()) {
                    WeakReference<Object> removed = recyclerViews.remove(view.hashCode());
                    if (debug) {
                        DownloadLogger.debugInfo(this.tag, "unbindView: from " + from +
                                ": " + view.hashCode() + "_" + tag + "_" + (removed == null ? "null" : removed.hashCode()));
                    }
                    if (recyclerViews.isEmpty()) {
                        bindings.remove(tag);
                        // Runs while the lock is held, so the subclass hook executes inside the
                        // critical section.
                        onKeyRemoved((K) tag);
                    }
                }
            }
        }
    }

    public final void notifyChange(@NonNull K key, @Nullable T value) {
        synchronized (lock) {
            Map<Integer, WeakReference<Object>> recyclerViews = bindings.get(key);
            if (recyclerViews != null && recyclerViews.size() > 0) {
                Iterator<Map.Entry<Integer, WeakReference<Object>>> it = recyclerViews.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, WeakReference<Object>> next = it.next();
                    WeakReference<Object> weakReference = next.getValue();
                    View item = weakReference == null ? null : (View)weakReference.get();
                    if (item == null) {
                        // Iterator removal on the ConcurrentHashMap entry set drops collected
                        // views during the same pass.
                        it.remove();
                        if (debug) {
                            DownloadLogger.debugInfo(tag, "unbind: from onChange: " +
                                    next.getKey() + "_" + key + "_" + (weakReference == null ? null : Integer.valueOf(weakReference.hashCode())));
                        }
                    } else {
                        ViewItemCallback callback = (ViewItemCallback) ViewTags.getTag(item, getListenerKey());
                        if (callback != null) {
                            Object tag = ViewTags.getTag(item, getIdKey());
                            // A view may have been reused for another key; only views whose id tag
                            // still equals this key receive the event.
                            if (key.equals(tag)) {
                                callback.onEvent(item, key, value);
                            }
                        }
                    }
                }
                if (recyclerViews.isEmpty()) {
                    bindings.remove(key);
                    onKeyRemoved(key);
                }
            }
        }
    }

    public final void notifyChangeRaw(Object key, Object value) {
        // The casts are unchecked; with erased generics nothing is verified at this point.
        notifyChange((K) key, (T) value);
    }

    public final void onReferenceCleared(WeakReference ref) {
        // Cleanup is handed to ThreadPools so whoever invokes the listener does not block on lock.
        ThreadPools.execute(() -> removeRecycled(ref));
    }

    public final void recycle(WeakReference ref) {
        removeRecycled(ref);
    }

    public final void removeRecycled(@NonNull WeakReference<Object> reference) {
        synchronized (lock) {
            Iterator<Map.Entry<K, Map<Integer, WeakReference<Object>>>> iterator = bindings.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<K, Map<Integer, WeakReference<Object>>> entry = iterator.next();
                Map<Integer, WeakReference<Object>> bindings = entry.getValue();
                if (bindings != null) {
                    Iterator<Map.Entry<Integer, WeakReference<Object>>> iterator2 = bindings.entrySet().iterator();
                    while (iterator2.hasNext()) {
                        Map.Entry<Integer, WeakReference<Object>> holderEntry = iterator2.next();
                        WeakReference<Object> holderReference = holderEntry.getValue();
                        // Besides the given reference, null entries and entries whose view was
                        // collected are removed too, so one call sweeps every key.
                        if (reference == holderReference ||
                                holderReference == null ||
                                holderReference.get() == null) {
                            iterator2.remove();
                            if (debug) {
                                DownloadLogger.debugInfo(tag, "unbindView: from: recycle: " +
                                        holderEntry.getKey() + "_" + entry.getKey() + "_" + reference.hashCode());
                            }
                        }
                    }
                }
                // Keys left without views are removed and reported through onKeyRemoved, as in
                // unbindView.
                if (bindings == null || bindings.isEmpty()) {
                    iterator.remove();
                    onKeyRemoved(entry.getKey());
                }
            }
        }
    }

    public void notifyChangeAsync(@NonNull K key, @Nullable T item) {
        // Same as notifyChange but run on ThreadPools, so callbacks fire on that pool thread.
        ThreadPools.execute(() -> notifyChange(key, item));
    }

    /**
     * View tag key under which bind stores the key; it must differ from getListenerKey, or the
     * callback tag would overwrite the id and notifyChange would never match.
     */
    public abstract int getIdKey();

    public abstract int getListenerKey();

    /**
     * Called when a key gets its inner map for the first time, outside the lock.
     */
    public abstract void onViewsEmpty(@NonNull K key);

    public abstract void onKeyRemoved(@NonNull K key);


}
