/*
 * Wraps another CacheStore so that every value going in or coming out passes through the
 * subclass's mergeValue, and reports each change to CacheWriter listeners that are held weakly.
 * Writes first read the delegate's current value, or a full getAll snapshot for bulk writes, to
 * decide whether a key is new or replaces one. They then store the merged result in the delegate
 * and notify. The inner notifier turns each event into a numeric type code, and notifyEntry or
 * notifyMap map that code back to the matching listener method. Listeners are called from a
 * snapshot taken under the lock on the listener map.
 */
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

public abstract class LayeredCache<K, V> implements CacheStore<K, V> {
    /**
     * TYPE_MAP, TYPE_ALL and TYPE_PARTIAL (0, 1, 2) index the array returned by partition.
     * TYPE_ENTRY, TYPE_PARTIAL and the literal 1 are also the entry event codes that notifyEntry
     * switches on, so changing one of these values changes both uses.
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
     * Listeners are keyed by their hashCode and held through weak references, so registering one
     * does not keep it from being garbage-collected. Cleared references are pruned on each
     * notification, and all access synchronizes on this map.
     */
    public final Map<Integer, WeakReference<CacheWriter<K, V>>> listeners = new HashMap();
    public static final int TYPE_ALL = 1;
    public static final int TYPE_PARTIAL = 2;
    /**
     * The backing store that holds all data; this class keeps no entries of its own.
     */
    @NonNull
    public CacheStore<K, V> delegate;
    /**
     * Store operations call this writer after a change. Its entry methods forward to notifyEntry
     * with codes 3, 1 and 2, and its map methods forward to notifyMap with 4, 5 and 6; each code
     * picks the same-named method on every listener.
     */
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

    /**
     * Every operation calls the delegate directly, so it must not be null.
     */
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
        // Returns a new HashMap in which null values from the delegate are dropped and each value
        // is passed through mergeValue(null, v), so callers never receive the delegate's own map.
        return copyValues(this.delegate.getAll());
    }

    @Override
    public void putAll(@NonNull Map<K, V> map) {
        if (!map.isEmpty()) {
            // Keys are classified against one getAll snapshot, so a key written to the delegate
            // after this read is still treated as new or existing by the snapshot.
            Map<K, V>[] parts = partition(map, this.delegate.getAll());
            // New keys are written first, then keys that already had a value, whose values are
            // already merged with the old ones. Listeners get the incoming values passed through
            // mergeValue(null, v); entries with a null incoming value appear in none of the three
            // maps.
            this.delegate.putAll(parts[TYPE_MAP]);
            this.delegate.putAll(parts[TYPE_ALL]);
            this.notifier.replaceAll(parts[TYPE_PARTIAL]);
        }
    }

    @Override
    public void putAllIfAbsent(@NonNull Map<K, V> map) {
        if (!map.isEmpty()) {
            // Keys missing from the snapshot are written with putAll. Only keys that already had a
            // value go through the delegate's putAllIfAbsent, so their outcome depends on the
            // delegate. Each step, including restoreAll to listeners, runs only when its map is
            // non-empty.
            Map<K, V>[] parts = partition(map, this.delegate.getAll());
            if (parts[TYPE_MAP] != null && !parts[TYPE_MAP].isEmpty()) {
                this.delegate.putAll(parts[TYPE_MAP]);
            }
            if (parts[TYPE_ALL] != null && !parts[TYPE_ALL].isEmpty()) {
                this.delegate.putAllIfAbsent(parts[TYPE_ALL]);
            }
            if (parts[TYPE_PARTIAL] != null && !parts[TYPE_PARTIAL].isEmpty()) {
                this.notifier.restoreAll(parts[TYPE_PARTIAL]);
            }
        }
    }

    @Override
    public void put(@NonNull K k, @NonNull V v) {
        // put and replace both go to putInternal, so either one inserts when the key is absent and
        // merges when it is present.
        putInternal(k, v);
    }

    @Override
    public V remove(@NonNull K k) {
        V removed = this.delegate.remove(k);
        // Listeners are told only when the delegate returned a value, through the notifier's
        // insert path (code 3). The raw removed value is returned without passing through
        // mergeValue.
        if (removed != null) {
            this.notifier.insert(k, removed);
        }
        return removed;
    }

    @Override
    public void replace(@NonNull K k, @NonNull V v) {
        putInternal(k, v);
    }

    @Override
    @SafeVarargs
    @NonNull
    public final Map<K, V> getAllFor(@NonNull K... keys) {
        // Same filtering as getAll: null values are dropped and every value is passed through
        // mergeValue(null, v).
        return copyValues(this.delegate.getAllFor(keys));
    }

    @Override
    @NonNull
    public Map<K, V> removeAll(@NonNull K... keys) {
        // With no keys, a fresh empty map is returned without calling the delegate or the
        // listeners.
        if (keys.length == 0) {
            return new HashMap();
        }
        Map<K, V> removed = this.delegate.removeAll(keys);
        // When nothing was removed, no persistAll notification is sent.
        if (removed.isEmpty()) {
            return new HashMap();
        }
        // The same map instance goes to the listeners and to the caller, without passing through
        // mergeValue.
        this.notifier.persistAll(removed);
        return removed;
    }

    /**
     * Called with (existing, incoming) when a key already has a value, and with a null oldValue
     * when storing a new key and for every value handed out by reads and notifications. The result
     * is what gets stored or returned.
     */
    public abstract V mergeValue(V oldValue, V newValue);

    @Override
    public V get(@NonNull K k) {
        V v = this.delegate.get(k);
        // A miss returns null without calling mergeValue.
        if (v != null) {
            v = mergeValue(null, v);
        }
        return v;
    }

    public boolean contains(K k) {
        // Goes straight to the delegate, so unlike get it never calls mergeValue; a stored null
        // counts as absent.
        return this.delegate.get(k) != null;
    }

    /**
     * A null value is a no-op. Cleared references are pruned and the rest are copied under the lock.
     * Callbacks run outside the lock, so a listener may add or remove listeners without deadlock.
     * Unknown type codes are ignored.
     */
    public void notifyEntry(K k, Object value, int type) {
        if (value != null) {
            HashMap snapshot = new HashMap();
            synchronized (this.listeners) {
                Iterator<Map.Entry<Integer, WeakReference<CacheWriter<K, V>>>> it = this.listeners.entrySet().iterator();
                while (it.hasNext()) {
                    if (it.next().getValue().get() == null) {
                        it.remove();
                    }
                }
                snapshot.putAll(this.listeners);
            }
            for (Map.Entry entry : (Set<Map.Entry>) snapshot.entrySet()) {
                CacheWriter cacheWriter = (CacheWriter) ((WeakReference) entry.getValue()).get();
                if (cacheWriter != null) {
                    try {
                        // Code 3 calls insert, 2 calls store and 1 calls update, matching the
                        // notifier's insert, store and update methods.
                        switch (type) {
                            case TYPE_ENTRY:
                                cacheWriter.insert(k, value);
                                break;
                            case TYPE_PARTIAL:
                                cacheWriter.store(k, value);
                                break;
                            case 1:
                                cacheWriter.update(k, value);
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
     * Map counterpart of notifyEntry. A null map is a no-op; cleared listeners are pruned and the
     * rest are snapshotted under the lock, then called outside it. Codes 4, 5 and 6 call
     * replaceAll, restoreAll and persistAll, any other code calls nothing, and a throwing listener
     * does not stop the rest. Call order follows HashMap iteration and is unspecified.
     */
    public void notifyMap(Map<K, V> map, int type) {
        if (map != null) {
            HashMap snapshot = new HashMap();
            synchronized (this.listeners) {
                Iterator<Map.Entry<Integer, WeakReference<CacheWriter<K, V>>>> it = this.listeners.entrySet().iterator();
                while (it.hasNext()) {
                    if (it.next().getValue().get() == null) {
                        it.remove();
                    }
                }
                snapshot.putAll(this.listeners);
            }
            for (Map.Entry entry : (Set<Map.Entry>) snapshot.entrySet()) {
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

    /**
     * A null key or value does nothing. If a value is stored, the merge of old and new replaces it
     * and listeners get store; otherwise mergeValue(null, v) is put and listeners get update.
     * Example: with 5 stored, putting 1 stores merge(5, 1) and notifies merge(null, merge(5, 1)).
     * The read and the write are separate delegate calls with no lock between them.
     */
    public void putInternal(K k, V v) {
        V replacement;
        if (!(k == null || v == null)) {
            V existing = this.delegate.get(k);
            if (existing != null) {
                replacement = mergeValue(existing, v);
                this.delegate.replace(k, replacement);
                this.notifier.store(k, mergeValue(null, replacement));
                return;
            }
            V merged = mergeValue(existing, v);
            this.delegate.put(k, merged);
            this.notifier.update(k, mergeValue(null, merged));
        }
    }

    /**
     * Returns the backing store itself, so writes made through it bypass merging and listeners.
     */
    public CacheStore<K, V> getDelegate() {
        return this.delegate;
    }

    /**
     * Registration is by hashCode. A listener whose hash is already present is stored only if the
     * earlier reference has been cleared, so a second distinct listener with the same hash is not
     * added while the first is still reachable. A null argument throws NullPointerException at
     * hashCode.
     */
    public void addListener(CacheWriter<K, V> cacheWriter) {
        synchronized (this.listeners) {
            int hashCode = cacheWriter.hashCode();
            if (!this.listeners.containsKey(Integer.valueOf(hashCode))) {
                this.listeners.put(Integer.valueOf(hashCode), new WeakReference(cacheWriter));
            } else {
                WeakReference weakReference = this.listeners.get(Integer.valueOf(hashCode));
                if (weakReference == null || weakReference.get() == null) {
                    this.listeners.put(Integer.valueOf(hashCode), new WeakReference(cacheWriter));
                }
            }
        }
    }

    /**
     * Removes by hashCode, so it drops whichever listener is stored under that hash. It also holds
     * the instance lock, which addListener does not take.
     */
    public synchronized void removeListener(CacheWriter<K, V> cacheWriter) {
        synchronized (this.listeners) {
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
    public final Map<K, V>[] partition(@Nullable Map<K, V> incoming, @Nullable Map<K, V> existing) {
        // Always three non-null maps. Null incoming values are dropped from all three, and a null
        // existing makes every key new. For incoming {a:1, b:2, c:null} and existing {a:5}: [0]
        // {b:merge(null,2)}, [1] {a:merge(5,1)}, [2] {a:merge(null,1), b:merge(null,2)}.
        Map[] parts = {new HashMap(), new HashMap(), new HashMap()};
        if (incoming != null && !incoming.isEmpty()) {
            for (K key : incoming.keySet()) {
                V existingValue = null;
                // Lookups use the existing map passed in, not the live delegate.
                if (existing != null) {
                    existingValue = existing.get(key);
                }
                V incomingValue = incoming.get(key);
                if (incomingValue != null) {
                    V merged = mergeValue(existingValue, incomingValue);
                    if (existingValue != null) {
                        parts[TYPE_ALL].put(key, merged);
                    } else {
                        parts[TYPE_MAP].put(key, merged);
                    }
                    parts[TYPE_PARTIAL].put(key, mergeValue(null, incomingValue));
                }
            }
        }
        return parts;
    }

    /**
     * Always returns a new HashMap. Null or empty input gives an empty map, and null values are
     * left out.
     */
    public final Map<K, V> copyValues(Map<K, V> map) {
        HashMap<K, V> copy = new HashMap<>();
        if (!(map == null || map.isEmpty())) {
            for (K key : map.keySet()) {
                V value = map.get(key);
                if (value != null) {
                    copy.put(key, mergeValue(null, value));
                }
            }
        }
        return copy;
    }
}
