/*
 * Wraps a delegate DataStore so that every value read or written passes through the subclass's
 * merge method, and reports writes to weakly held listeners. Reads fetch from the delegate and
 * hand out merge(null, value) copies. Writes first merge incoming values with what the delegate
 * already stores, save the merged result, and then send the listeners merge(null, …) forms through
 * the internal notifier. The notifier turns each call into a type code, and notifyListeners or
 * notifyMapListeners turns that code back into the same-named callback on every live listener,
 * pruning cleared references as it goes.
 */
package app.data;

import app.download4.DownloadInfo;
import app.log5.Logger2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply only merge; everything else here relies on it for both the stored form and the
 * handed-out form of a value.
 */
public abstract class BaseStorage implements DataStore {
    /**
     * Every read and write goes to this store, so a null delegate makes each operation except the
     * empty-input early returns throw NullPointerException.
     */
    public DataStore delegate = null;

    /**
     * 通知类型
     */
    public final int insertType = 1;
    /**
     * Codes 1 to 3 drive notifyListeners and 4 to 6 drive notifyMapListeners; being final ints set
     * to constants, they can serve as switch case labels.
     */
    public final int changeType = 2;
    public final int deleteType = 3;
    public final int mapInsertType = 4;
    public final int mapChangeType = 5;
    public final int mapDeleteType = 6;

    /**
     * Keyed by the listener's hashCode, so two listeners with equal hash codes share one slot;
     * weak references let a listener be collected without unregistering, and its entry is dropped
     * on the next notification.
     */
    public Map<Integer, WeakReference<ItemListener>> listeners =
            new ConcurrentHashMap<>();

    /**
     * Net effect of each callback: it reaches the same-named method on every live listener, for
     * example putItem here becomes deleteType, which calls listener.putItem.
     */
    public ItemListener notifier = new ItemListener() {
        @Override
        public void onDataRemoved(Map<String, DownloadInfo> data) {
            notifyMapListeners(data, mapDeleteType);
        }

        @Override
        public void onDataUpdated(Map<String, DownloadInfo> data) {
            notifyMapListeners(data, mapChangeType);
        }

        @Override
        public void onDataLoaded(Map<String, DownloadInfo> data) {
            notifyMapListeners(data, mapInsertType);
        }

        @Override
        public void putItem(String key, DownloadInfo valueAdv) {
            // Used by removeItem, so listeners learn of a removal through their putItem callback.
            notifyListeners(key, valueAdv, deleteType);

        }

        @Override
        public void replaceItem(String key, DownloadInfo valueAdv) {
            notifyListeners(key, valueAdv, insertType);
        }

        @Override
        public void addItem(String key, DownloadInfo valueAdv) {
            notifyListeners(key, valueAdv, changeType);
        }
    };

    public BaseStorage(DataStore delegate) {
        this.delegate = delegate;
    }

    @Override
    public Map<String, DownloadInfo> getAll() {
        //读取所有数据需要先从delegate中取出，调用merge方法进行处理，处理完后返回处理后数据
        Map<String, DownloadInfo> all = delegate.getAll();
        // copyEntries drops null values and returns a new map, which is empty when the delegate
        // returns null.
        return copyEntries(all);
    }

    @Override
    public void putAll(Map<String, DownloadInfo> resolved) {
        // Null or empty input leaves the delegate untouched and sends no notification.
        if (resolved == null || resolved.isEmpty()) {
            return;
        }

        Map<String, DownloadInfo> delegateData = delegate.getAll();

        // Index 0 holds values merged with stored data for saving; index 1 holds incoming values
        // merged alone for listeners, so listeners never see the stored half of the merge.
        Map<String, DownloadInfo>[] changeData = computeChanges(resolved, delegateData);
        delegate.putAll(changeData[0]);
        // Sent even if index 1 is empty because every incoming value was null, and sent as a load
        // even for keys that already existed.
        notifier.onDataLoaded(changeData[1]);

    }

    @Override
    public void replaceAll(Map<String, DownloadInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        Map<String, DownloadInfo> delegateData = delegate.getAll();

        // Same split as putAll, but the delegate replaces and listeners get onDataUpdated.
        Map<String, DownloadInfo>[] changeData = computeChanges(data, delegateData);
        delegate.replaceAll(changeData[0]);
        notifier.onDataUpdated(changeData[1]);
    }

    @Override
    public DownloadInfo getItem(String adId) {
        DownloadInfo item = delegate.getItem(adId);
        if (item != null) {
            // Callers get the merge(null, …) form, never the stored value itself; an absent id
            // yields null.
            return merge(null, item);
        }
        return null;
    }

    /**
     * Called as merge(existing, incoming) on writes, where existing may be null, and as
     * merge(null, value) to produce anything handed to callers or listeners.
     */
    public abstract DownloadInfo merge(DownloadInfo dao, DownloadInfo remote);

    @Override
    public void putItem(String adId, DownloadInfo value) {
        // Both put and replace go through upsert, which picks insert or replace by whether the key
        // already exists.
        upsert(adId, value);
    }

    @Override
    public void replaceItem(String adId, DownloadInfo value) {
        upsert(adId, value);
    }

    @Override
    public DownloadInfo removeItem(String adId) {
        // A null id returns before the delegate is asked.
        if (adId == null) {
            return null;
        }

        DownloadInfo removed = delegate.removeItem(adId);
        // Only an actual removal notifies; both listeners and the caller get the raw removed
        // value, not a merged copy.
        if (removed != null) {
            notifier.putItem(adId, removed);
        }
        return removed;
    }

    @Override
    public Map<String, DownloadInfo> getItems(String... adIds) {
        // No ids means no delegate call and a fresh empty map.
        if (adIds == null || adIds.length == 0) {
            return new HashMap<>();
        }

        Map<String, DownloadInfo> data = delegate.getItems(adIds);
        if (data != null && !data.isEmpty()) {
            return copyEntries(data);
        }
        return new HashMap<>();
    }

    @Override
    public Map<String, DownloadInfo> removeItems(String... adId) {
        // Unlike removeItem there is no null-id check here, and the returned values are merged
        // copies.
        Map<String, DownloadInfo> removed = delegate.removeItems(adId);
        Map<String, DownloadInfo> result = copyEntries(removed);
        if (!result.isEmpty()) {
            notifier.onDataRemoved(result);
        }
        return result;
    }

    public void notifyListeners(String adId, Object item, int type) {
        synchronized (listeners) {
            // A null item returns before any dead listener is pruned.
            if (item == null) {
                return;
            }

            Iterator<Map.Entry<Integer, WeakReference<ItemListener>>> it =
                    listeners.entrySet().iterator();
            while (it.hasNext()) {
                WeakReference<ItemListener> ref = it.next().getValue();
                ItemListener listener = (ref == null) ? null : ref.get();
                if (listener == null) {
                    if (Logger2.isLoggable()) {
                        Logger2.log("oaps_sdk_storage", "weak remove listener: null\n"
                                + "type: " + type + " key: " + adId + " value: " + item.toString());
                    }

                    // Removing through the entry-set iterator removes the entry from the map
                    // itself.
                    it.remove();
                    continue;
                }

                // An unknown code calls nothing, though dead references above are still pruned.
                switch (type) {
                    case insertType:
                        if (Logger2.isLoggable()) {
                            Logger2.log("oaps_sdk_storage", "listener: " + listener.toString() +"\n insert: "
                                    + " key: " + adId + " value: " + item.toString());
                        }

                        listener.replaceItem(adId, (DownloadInfo) item);
                        break;
                    case changeType:
                        if (Logger2.isLoggable()) {
                            Logger2.log("oaps_sdk_storage", "listener: " + listener.toString() +"\n change: "
                                    + " key: " + adId + " value: " + item.toString());
                        }
                        listener.addItem(adId, (DownloadInfo) item);
                        break;
                    case deleteType:
                        if (Logger2.isLoggable()) {
                            Logger2.log("oaps_sdk_storage", "listener: " + listener.toString() +"\n delete: "
                                    + " key: " + adId + " value: " + item.toString());
                        }
                        listener.putItem(adId, (DownloadInfo) item);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Callbacks run while the listeners lock is held; the same map instance goes to every
     * listener, so a listener that edits it changes what later listeners receive.
     */
    public void notifyMapListeners(Map<String, DownloadInfo> datas, int changeType) {
        synchronized (listeners) {
            // An empty map is not null, so it is still delivered.
            if (datas == null) {
                return;
            }

            Iterator<Map.Entry<Integer, WeakReference<ItemListener>>> it =
                    listeners.entrySet().iterator();
            while (it.hasNext()) {
                WeakReference<ItemListener> ref = it.next().getValue();
                ItemListener listener = (ref == null) ? null : ref.get();
                if (listener == null) {
                    if (Logger2.isLoggable()) {
                        Logger2.log("oaps_sdk_storage", "weak remove listener: null\n"
                                + "map type: " + changeType + " map delete: key: " + datas.size());
                    }

                    it.remove();
                    continue;
                }

                switch (changeType) {
                    case mapInsertType:
                        if (Logger2.isLoggable()) {
                            Logger2.log("oaps_sdk_storage", " listener: " + listener.toString() +"\n map insert: key: " + datas.size());
                        }

                        listener.onDataLoaded(datas);
                        break;
                    case mapChangeType:
                        if (Logger2.isLoggable()) {
                            Logger2.log("oaps_sdk_storage", " listener: " + listener.toString() +"\n map change: key: " + datas.size());
                        }

                        listener.onDataUpdated(datas);
                        break;
                    case mapDeleteType:
                        if (Logger2.isLoggable()) {
                            Logger2.log("oaps_sdk_storage", " listener: " + listener.toString() +"\n map delete: key: " + datas.size());
                        }

                        listener.onDataRemoved(datas);
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A null listener throws at hashCode; an occupied slot with a live reference is left as is,
     * even when it holds a different object with the same hash.
     */
    public void registerListener(ItemListener listener) {
        synchronized (listeners) {
            int hashcode = listener.hashCode();
            if (!listeners.containsKey(hashcode)) {
                Logger2.log("oaps_sdk_storage", "register: listener: " + listener.toString());
                listeners.put(hashcode, new WeakReference<>(listener));
            } else {
                WeakReference<ItemListener> weakListener = listeners.get(hashcode);
                // A cleared reference counts as free and is overwritten.
                if (weakListener == null || weakListener.get() == null) {
                    Logger2.log("oaps_sdk_storage", "weak register: listener: " + listener.toString());
                    listeners.put(hashcode, new WeakReference<>(listener));
                }
            }
        }
    }

    /**
     * Example: growth {a: x, b: null} with existing {a: y} gives index 0 {a: merge(y, x)} and
     * index 1 {a: merge(null, x)}; b is skipped. The existing map must be non-null whenever growth
     * has entries.
     */
    public final Map<String, DownloadInfo>[] computeChanges(
            Map<String, DownloadInfo> growth, Map<String, DownloadInfo> existing) {
        Map<String, DownloadInfo>[] changes = new HashMap[]{new HashMap<>(), new HashMap<>()};

        if (growth == null || growth.isEmpty()) {
            return changes;
        }

        for (String adId : growth.keySet()) {
            DownloadInfo ex = existing.get(adId);
            DownloadInfo added = growth.get(adId);
            if (added == null) {
                continue;
            }

            DownloadInfo merged = merge(ex, added);
            changes[0].put(adId, merged);
            changes[1].put(adId, merge(null, added));
        }
        return changes;
    }

    /**
     * Removes by hash code, so it drops whichever listener holds that slot; the method locks both
     * this object and the map.
     */
    public synchronized void unregisterListener(ItemListener listener) {
        synchronized (listeners) {
            int hashcode = listener.hashCode();
            if (listeners.containsKey(hashcode)) {
                Logger2.log("oaps_sdk_storage", "unregister: listener: " + listener.toString());
                listeners.remove(hashcode);
            }
        }
    }

    /**
     * Each non-null value is replaced by merge(null, value); null values are left out.
     */
    public final Map<String, DownloadInfo> copyEntries(Map<String, DownloadInfo> entries) {
        Map<String, DownloadInfo> result = new HashMap<>();
        if (entries == null || entries.isEmpty()) {
            return result;
        }

        for (String adId : entries.keySet()) {
            DownloadInfo dao = entries.get(adId);
            if (dao != null) {
                DownloadInfo valueAdv = merge(null, dao);
                result.put(adId, valueAdv);
            }
        }
        return result;
    }

    public void upsert(String adId, DownloadInfo value) {
        // A null id or value is ignored silently.
        if (adId == null || value == null) {
            return;
        }

        DownloadInfo existing = delegate.getItem(adId);
        DownloadInfo merged = merge(existing, value);
        // An existing key is replaced and reported through addItem; a new key is put and reported
        // through replaceItem; listeners receive merge(null, merged).
        if (existing != null) {
            delegate.replaceItem(adId, merged);
            notifier.addItem(adId, merge(null, merged));
        } else {
            delegate.putItem(adId, merged);
            notifier.replaceItem(adId, merge(null, merged));
        }
    }

    public boolean contains(String adId) {
        // Checks the raw delegate value without calling merge.
        return delegate.getItem(adId) != null;
    }
}
