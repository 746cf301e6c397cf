/*
 * Resolves the API host through the system resolver and returns its addresses as HARDCODE IP
 * items, except in the DEBUG environment, where the result is always empty. Each lookup runs on a
 * small shared executor and must finish within 4000 ms. A wake lock is held while the lookup runs.
 * Non-empty results are cached per host and network id for six hours, and each hit hands back a
 * copy.
 */
package ip.source;

import com.heytap.welsaria.constant.Env;
import com.heytap.welsaria.ip.model.HostAddress;
import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import compat.MapCompat;
import androidx.annotation.NonNull;

import app.log3.Logger2;

import app.network2.NetworkInfo2;

import app.net.HttpClientHolder;

import app.config3.ServerHosts;

import app.power.WakeLockHolder;

import app.context.AppContextHolder;

import app.util6.SafeUtils;

import timing.TimeUtils;

import text.KeyValueJoiner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class HardcodeDnsSource implements IpSource {
    public static final String LOG_TAG = "IPManager-Hardcode";
    public static final long TIMEOUT_MS = 4000L;
    /**
     * The pool starts with no threads, grows to at most four, and lets idle threads die after 20
     * s. The queue holds two tasks, and when it is full and no thread can be added, the oldest
     * queued lookup is dropped to admit the new one.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(0, 4, 20L, TimeUnit.SECONDS, new LinkedBlockingQueue(2), new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Each key is built from the API host, "&" and the network id, so results from different
     * networks are kept apart.
     */
    public final Map<String, CacheEntry> cache = new ConcurrentHashMap();

    public static class CacheEntry {
        /**
         * Always invalid because its list is empty, so using it as a lookup default forces a fresh
         * lookup.
         */
        public static final CacheEntry EMPTY = new CacheEntry(new ArrayList());
        /**
         * 21,600,000 ms is 6 h.
         */
        public static final long TTL_MS = 21600000L;
        public final long createdAt;
        public final List<IPItem> ips;

        public CacheEntry(List<IPItem> list) {
            this.ips = list;
            this.createdAt = System.currentTimeMillis();
        }

        /**
         * An entry is valid only if it holds at least one IP and is no older than 6 h. An entry
         * created 6 h and 1 ms ago fails the check.
         */
        public boolean isValid() {
            return !this.ips.isEmpty() && System.currentTimeMillis() - this.createdAt <= TTL_MS;
        }
    }

    public static Dns getDns() {
        Dns dns = HttpClientHolder.getInstance().getClient().dns();
        Logger2.verboseWithTag(LOG_TAG, "dns: " + dns);
        return dns;
    }

    /**
     * Every failure, including an unknown host, is logged and turned into null, so callers cannot
     * tell a failure from an empty answer.
     */
    public static List<InetAddress> lookupAll(String host) {
        List<InetAddress> addresses;
        try {
            InetAddress[] resolved = InetAddress.getAllByName(host);
            addresses = resolved != null ? Arrays.asList(resolved) : null;
            return addresses;
        } catch (Throwable th) {
            Logger2.errorWithTagPlain(LOG_TAG, "lookup e: " + th);
            return null;
        }
    }

    @Override
    @NonNull
    public List<IPItem> resolve(NetworkInfo2 networkInfo2) {
        return resolveForEnv(networkInfo2);
    }

    public void clearCache() {
        Logger2.debugWithTag(LOG_TAG, "clear DNS IP Cache now!");
        this.cache.clear();
    }

    public final List<IPItem> fetchIps(NetworkInfo2 networkInfo2) {
        String host = ServerHosts.apiHost();
        String cacheKey = KeyValueJoiner.join(host , "&").append(networkInfo2.id).toString();
        // If the entry disappears between this check and the read, the EMPTY default fails isValid
        // and the code falls through to a new lookup.
        if (this.cache.containsKey(cacheKey)) {
            CacheEntry cacheEntry = MapCompat.getOrDefault(this.cache , cacheKey , CacheEntry.EMPTY);
            if (cacheEntry.isValid()) {
                // The copy keeps callers from changing the cached list.
                ArrayList ips = new ArrayList(cacheEntry.ips);
                Logger2.debugWithTag(LOG_TAG, "fetch valid hardcode from cache, size: " + ips.size());
                return ips;
            }
            // Stale or empty entries are dropped before the new lookup, so a failed lookup leaves
            // no entry behind.
            this.cache.remove(cacheKey);
        }
        long currentTimeMillis = System.currentTimeMillis();
        try {
            try {
                // The outer finally releases this lock on every path, including the empty return
                // and the catch below.
                WakeLockHolder.acquireWakeLockDefault(AppContextHolder.getContext(), LOG_TAG);
                // The lookup runs on the shared executor and is bounded by TIMEOUT_MS. Anything it
                // throws ends in the catch, which returns an empty list.
                List<InetAddress> lookupAll = (List)SafeUtils.runWithTimeoutAndCancel(executor,

                        () -> lookupAll(host),

                        TIMEOUT_MS , LOG_TAG , true);
                // Empty results are not cached, so the next call looks up again.
                if (lookupAll == null || lookupAll.isEmpty()) {
                    return new ArrayList();
                }
                ArrayList fetchedIps = new ArrayList();
                for (InetAddress inetAddress : lookupAll) {
                    fetchedIps.add(IPItem.fromHostAddress(HostAddress.fromInetAddress(inetAddress), IPSourceType.HARDCODE));
                }
                // The six-hour age of the entry is counted from this moment.
                CacheEntry newEntry = new CacheEntry(fetchedIps);
                this.cache.put(cacheKey, newEntry);
                Logger2.debugWithTag(LOG_TAG, "request hardcode dns, size: " + fetchedIps.size() + ", cost " + TimeUtils.formatDuration(System.currentTimeMillis() - currentTimeMillis));
                return fetchedIps;
            } catch (Throwable th) {
                Logger2.errorWithTagPlain(LOG_TAG, "getBackIPList e: " + th);
                return new ArrayList();
            }
        } finally {
            WakeLockHolder.releaseWakeLock();
        }
    }

    @NonNull
    public final List<IPItem> resolveForEnv(NetworkInfo2 networkInfo2) {
        switch (Env.getEnv()) {
            case DEBUG:
                return new ArrayList();
            default:
                return fetchIps(networkInfo2);
        }
    }
}
