package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.download.ipc.CacheWriter;
import app.download.ipc.CacheStore;

/**
 * Wraps a delegate store. Values written or handed out pass through mergeValue, and changes are
 * broadcast to weakly held listeners.
 */
public abstract class LayeredCache<K, V> implements CacheStore<K, V> {
    /**
     * These serve twice: as slots of the array from partition, and as notifyEntry codes (3 insert,
     * 2 store, 1 update). notifyMap uses 4, 5 and 6.
     */
    public static final int TYPE_ENTRY = 3;
    public static final int TYPE_MAP = 0;
    public final int insertCode;
    public final int updateCode;
    public final int storeCode;
    public final int removeCode;
    public final int loadCode;
    public final int fetchCode;
    /**
     * Keyed by the listener's hashCode and held only weakly, so a caller must keep its own strong
     * reference or the listener drops out.
     */
    public final Map<Integer, WeakReference<CacheWriter<K, V>>> listeners = new HashMap();
    public static final int TYPE_ALL = 1;
    public static final int TYPE_PARTIAL = 2;
    @NonNull
    public CacheStore<K, V> delegate;
    public CacheWriter<K, V> notifier = new CacheWriter<K, V>() {
        @Override
        public void insert(K k, V v) {
            LayeredCache.this.notifyEntry(k, v, 3);
        }

        @Override
        public void update(K k, V v) {
            LayeredCache.this.notifyEntry(k, v, 1);
        }

        @Override
        public void store(K k, V v) {
            LayeredCache.this.notifyEntry(k, v, 2);
        }

        @Override
        public void replaceAll(Map<K, V> map) {
            LayeredCache.this.notifyMap(map, 4);
        }

        @Override
        public void restoreAll(Map<K, V> map) {
            LayeredCache.this.notifyMap(map, 5);
        }

        @Override
        public void persistAll(Map<K, V> map) {
            LayeredCache.this.notifyMap(map, 6);
        }
    };

    public LayeredCache(@NonNull CacheStore<K, V> cacheStore) {
        this.insertCode = 1;
        this.updateCode = 2;
        this.storeCode = 3;
        this.removeCode = 4;
        this.loadCode = 5;
        this.fetchCode = 6;
        this.delegate = cacheStore;
    }

    @Override
    @NonNull
    public Map<K, V> getAll() {
        // Values come back through mergeValue(null, v), with null values left out, in a new map.
        return copyValues(this.delegate.getAll());
    }

    @Override
    public void putAll(@NonNull Map<K, V> map) {
        if (!map.isEmpty()) {
            // The delegate snapshot is taken before any write, so the split reflects the state on
            // entry.
            Map<K, V>[] b = partition(map, this.delegate.getAll());
            this.delegate.putAll(b[TYPE_MAP]);
            this.delegate.putAll(b[TYPE_ALL]);
            // Unlike putAllIfAbsent, this notifies listeners even when every incoming value was
            // null and this map is empty.
            this.notifier.replaceAll(b[TYPE_PARTIAL]);
        }
    }

    @Override
    public void putAllIfAbsent(@NonNull Map<K, V> map) {
        if (!map.isEmpty()) {
            Map<K, V>[] b = partition(map, this.delegate.getAll());
            if (b[TYPE_MAP] != null && !b[TYPE_MAP].isEmpty()) {
                this.delegate.putAll(b[TYPE_MAP]);
            }
            if (b[TYPE_ALL] != null && !b[TYPE_ALL].isEmpty()) {
                this.delegate.putAllIfAbsent(b[TYPE_ALL]);
            }
            if (b[TYPE_PARTIAL] != null && !b[TYPE_PARTIAL].isEmpty()) {
                this.notifier.restoreAll(b[TYPE_PARTIAL]);
            }
        }
    }

    @Override
    public void put(@NonNull K k, @NonNull V v) {
        putInternal(k, v);
    }

    @Override
    public V remove(@NonNull K k) {
        V remove = this.delegate.remove(k);
        if (remove != null) {
            this.notifier.insert(k, remove);
        }
        return remove;
    }

    @Override
    public void replace(@NonNull K k, @NonNull V v) {
        putInternal(k, v);
    }

    @Override
    @SafeVarargs
    @NonNull
    public final Map<K, V> getAllFor(@NonNull K... keys) {
        return copyValues(this.delegate.getAllFor(keys));
    }

    @Override
    @NonNull
    public Map<K, V> removeAll(@NonNull K... keys) {
        // With no keys, the delegate is not called and nothing is notified.
        if (keys.length == 0) {
            return new HashMap();
        }
        Map<K, V> removeAll = this.delegate.removeAll(keys);
        if (removeAll.isEmpty()) {
            return new HashMap();
        }
        this.notifier.persistAll(removeAll);
        return removeAll;
    }

    /**
     * Called with oldValue null to make the copy given to callers and listeners, and with the
     * stored value when an existing entry is overwritten.
     */
    public abstract V mergeValue(V oldValue, V newValue);

    @Override
    public V get2(@NonNull K k) {
        V v = this.delegate.get2(k);
        if (v != null) {
            v = mergeValue(null, v);
        }
        return v;
    }

    public boolean contains(K k) {
        return this.delegate.get2(k) != null;
    }

    /**
     * A null obj is a no-op. Cleared references are pruned and the rest are copied under the lock.
     * Callbacks run outside the lock, so a listener may add or remove listeners without deadlock.
     * Unknown type codes are ignored.
     */
    public void notifyEntry(K k, Object obj, int type) {
        if (obj != null) {
            HashMap hashMap = new HashMap();
            synchronized (this.listeners) {
                Iterator<Map.Entry<Integer, WeakReference<CacheWriter<K, V>>>> it = this.listeners.entrySet().iterator();
                while (it.hasNext()) {
                    if (it.next().getValue().get() == null) {
                        it.remove();
                    }
                }
                hashMap.putAll(this.listeners);
            }
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                CacheWriter cacheWriter = (CacheWriter) ((WeakReference) entry.getValue()).get();
                if (cacheWriter != null) {
                    try {
                        switch (type) {
                            case TYPE_ENTRY:
                                cacheWriter.insert(k, obj);
                                break;
                            case TYPE_PARTIAL:
                                cacheWriter.store(k, obj);
                                break;
                            case 1:
                                cacheWriter.update(k, obj);
                                break;
                        }
                    } catch (Throwable ignored) {
                        // a failing listener must not stop the others
                    }
                }
            }
        }
    }

    /**
     * Same pruning and locking as notifyEntry, for whole-map events; a null map is ignored.
     */
    public void notifyMap(Map<K, V> map, int type) {
        if (map != null) {
            HashMap hashMap = new HashMap();
            synchronized (this.listeners) {
                Iterator<Map.Entry<Integer, WeakReference<CacheWriter<K, V>>>> it = this.listeners.entrySet().iterator();
                while (it.hasNext()) {
                    if (it.next().getValue().get() == null) {
                        it.remove();
                    }
                }
                hashMap.putAll(this.listeners);
            }
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                CacheWriter cacheWriter = (CacheWriter) ((WeakReference) entry.getValue()).get();
                if (cacheWriter != null) {
                    try {
                        switch (type) {
                            case 4:
                                cacheWriter.replaceAll(map);
                                break;
                            case 5:
                                cacheWriter.restoreAll(map);
                                break;
                            case 6:
                                cacheWriter.persistAll(map);
                                break;
                        }
                    } catch (Throwable ignored) {
                        // a failing listener must not stop the others
                    }
                }
            }
        }
    }

    public void putInternal(K k, V v) {
        V v2;
        // A null key or value is silently ignored. The read and the write are separate delegate
        // calls.
        if (!(k == null || v == null)) {
            V v3 = this.delegate.get2(k);
            // An existing value is merged and replaced, firing store. Otherwise mergeValue(null,
            // v) is put, firing update. Listeners get the result of a further mergeValue(null,
            // ...) call.
            if (v3 != null) {
                v2 = mergeValue(v3, v);
                this.delegate.replace(k, v2);
                this.notifier.store(k, mergeValue(null, v2));
                return;
            }
            V merged = mergeValue(v3, v);
            this.delegate.put(k, merged);
            this.notifier.update(k, mergeValue(null, merged));
        }
    }

    public CacheStore<K, V> getDelegate() {
        return this.delegate;
    }

    public void addListener(CacheWriter<K, V> cacheWriter) {
        synchronized (this.listeners) {
            // Identity is the hashCode, so distinct writers with equal hash codes share one slot.
            // The second is kept only once the first has been collected.
            int hashCode = cacheWriter.hashCode();
            if (!this.listeners.containsKey(Integer.valueOf(hashCode))) {
                this.listeners.put(Integer.valueOf(hashCode), new WeakReference(cacheWriter));
            } else {
                WeakReference weakReference = (WeakReference) this.listeners.get(Integer.valueOf(hashCode));
                if (weakReference == null || weakReference.get() == null) {
                    this.listeners.put(Integer.valueOf(hashCode), new WeakReference(cacheWriter));
                }
            }
        }
    }

    public synchronized void removeListener(CacheWriter<K, V> cacheWriter) {
        synchronized (this.listeners) {
            // Removal is by hashCode too, so any other writer under the same hash goes as well.
            int hashCode = cacheWriter.hashCode();
            if (this.listeners.containsKey(Integer.valueOf(hashCode))) {
                this.listeners.remove(Integer.valueOf(hashCode));
            }
        }
    }

    /**
     * Splits incoming entries into [0] entries without an existing value, [1] entries replacing
     * an existing value, and [2] copies of all incoming entries for the listeners.
     */
    public final Map<K, V>[] partition(@Nullable Map<K, V> map, @Nullable Map<K, V> map2) {
        // Always three non-null maps. Null incoming values are dropped from all three, and a null
        // map2 makes every key new. For incoming {a:1, b:2, c:null} and existing {a:5}: [0]
        // {b:merge(null,2)}, [1] {a:merge(5,1)}, [2] {a:merge(null,1), b:merge(null,2)}.
        Map[] mapArr = {new HashMap(), new HashMap(), new HashMap()};
        if (map != null && !map.isEmpty()) {
            for (K next : map.keySet()) {
                V obj = null;
                if (map2 != null) {
                    obj = map2.get(next);
                }
                V obj2 = map.get(next);
                if (obj2 != null) {
                    V merged = mergeValue(obj, obj2);
                    if (obj != null) {
                        ((Map) mapArr[TYPE_ALL]).put(next, merged);
                    } else {
                        ((Map) mapArr[TYPE_MAP]).put(next, merged);
                    }
                    ((Map) mapArr[TYPE_PARTIAL]).put(next, mergeValue(null, obj2));
                }
            }
        }
        return mapArr;
    }

    public final Map<K, V> copyValues(Map<K, V> map) {
        HashMap<K, V> hashMap = new HashMap<>();
        // Null or empty input yields an empty new map; null values are skipped.
        if (!(map == null || map.isEmpty())) {
            for (K next : map.keySet()) {
                V obj = map.get(next);
                if (obj != null) {
                    hashMap.put(next, mergeValue(null, obj));
                }
            }
        }
        return hashMap;
    }
}
