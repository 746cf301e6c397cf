/*
 * Tracks per-package download statistics and turns raw download status updates into an ordered
 * series of listener callbacks. recordStatus reports the add and stores a STARTED record with the
 * caller's stat map in a tiered cache keyed by package name. Each later onDownloadUpdate reads
 * that record, fills in default map keys, and fires a callback for every stage between the
 * recorded status and the new one, then advances, keeps or drops the record. All cache work goes
 * through withStatCache under the shared lock, and all callbacks go to the one StatusListener set
 * by setListener.
 */
package download.stat;

import android.content.Context;

import app.cache.tiered.TieredStorageCache;

import app.download.DownloadLogger;
import app.download.callback.DownloadListener;
import app.download.callback.StatusListener;
import app.download.ipc.PackageUtils;
import app.download.ipc.DeepThinkSceneKeyMapper;
import app.download.ipc.DownloadStatInfo;
import app.download.ipc.Serializer;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioStatus;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.concurrent.ThreadPools;

import market.api.MarketJsonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DownloadStatCollector implements DownloadListener {

    /**
     * Built by getStatCache and read by withStatCache, both only while holding lock; it stays null
     * until the first cache access reaches a worker thread.
     */
    @Nullable
    public TieredStorageCache<String, DownloadStatInfo> statCache;

    public final Context context;

    public DownloadStatCollector(@NonNull Context context) {
        // Stores whatever context PackageUtils.getAppContext derives from the argument; that
        // context is later used to open the stat database.
        this.context = PackageUtils.getAppContext(context);
    }

    /**
     * Receiver of every notify method; while it is null the notify methods do nothing, so updates
     * still change the cache but report nothing.
     */
    public StatusListener listener = null;
    /**
     * Guards creation of statCache and serialises every callback run through withStatCache,
     * including callbacks that are deferred to a pool thread.
     */
    public final Object lock = new Object();

    /**
     * Puts a fresh STARTED record for the package, so the next update is compared against STARTED
     * and reports every stage from there.
     */
    public static void recordStarted(String pkgName, Map map, TieredStorageCache cache) {
        DownloadStatInfo statInfo = new DownloadStatInfo();
        statInfo.setPkgName(pkgName);
        statInfo.setDownloadStatus(ZendaLioStatus.STARTED);
        statInfo.setStatMap(map);
        cache.put(pkgName, statInfo);
    }

    @Override
    public void onDownloadUpdate(@NonNull String pkgName, @Nullable ZendaLioInfo downloadInfo, boolean success) {
        // The lambda runs only once the cache is available; on first use that happens on a pool
        // thread, after this method has already returned.
        withStatCache(cache -> {
            DownloadStatInfo info = cache.get(pkgName);

            // Updates for a package that was never passed to recordStatus, or whose record was
            // already removed, produce no callback.
            if (info != null) {
                // The defaults added below go into this copy, and the copy is what the listener
                // receives.
                HashMap map = new HashMap(info.getStatMap());

                // Keys already present in the recorded map are never overwritten by these
                // defaults.
                if (!map.containsKey("sdk_pkg_name")) {
                    map.put("sdk_pkg_name", pkgName);
                }

                // String.valueOf turns a null app name into the text "null" rather than leaving
                // the key out.
                if (!map.containsKey("sdk_app_name") && downloadInfo != null) {
                    map.put("sdk_app_name", String.valueOf(downloadInfo.getAppName()));
                }

                // A null info or an UNINITIALIZED status takes the else branch, which reports an
                // unknown state and drops the record.
                if (downloadInfo != null && downloadInfo.getDownloadStatus() != ZendaLioStatus.UNINITIALIZED) {
                    ZendaLioStatus previousStatus = info.getDownloadStatus();
                    ZendaLioStatus currentStatus = downloadInfo.getDownloadStatus();

                    // Steps skipped since the recorded status are reported before the current one
                    switch (currentStatus) {
                        // Any status not listed below, STARTED included, produces no callback and
                        // leaves the record as it is.
                        default:
                            break;

                        // The error code is added before either callback. A failure after the
                        // recorded status reached FINISHED or INSTALLING is reported as an install
                        // failure; any earlier one is reported as a download failure. The record
                        // is kept, so a later update still progresses from the old status.
                        case FAILED:
                            map.put("sdk_failed_code", String.valueOf(downloadInfo.getErrorCode()));
                            if (previousStatus == ZendaLioStatus.FINISHED || previousStatus == ZendaLioStatus.INSTALLING) {
                                this.notifyInstallFailed(pkgName, map);
                            } else {
                                this.notifyFailed(pkgName, map);
                            }
                            break;

                        case FINISHED:
                            // FINISHED is reported only once; a repeated FINISHED, or one arriving
                            // after installing has begun, is ignored.
                            if (previousStatus != ZendaLioStatus.FINISHED && previousStatus != ZendaLioStatus.INSTALLING && previousStatus != ZendaLioStatus.INSTALLED) {
                                this.notifyFinished(pkgName, map);
                                info.setDownloadStatus(ZendaLioStatus.FINISHED);
                                cache.replace(pkgName, info);
                            }
                            break;

                        case INSTALLING:
                            // Example: recorded STARTED plus update INSTALLING gives
                            // notifyFinished then notifyInstalling; recorded FINISHED gives only
                            // notifyInstalling.
                            if (previousStatus != ZendaLioStatus.INSTALLING && previousStatus != ZendaLioStatus.INSTALLED) {
                                if (previousStatus != ZendaLioStatus.FINISHED) {
                                    this.notifyFinished(pkgName, map);
                                }
                                this.notifyInstalling(pkgName, map);
                                info.setDownloadStatus(ZendaLioStatus.INSTALLING);
                                cache.replace(pkgName, info);
                            }
                            break;

                        case INSTALLED:
                            // Example: recorded STARTED plus update INSTALLED fires finished,
                            // installing and installed in that order, while recorded INSTALLING
                            // fires only installed. The record is then removed, so further updates
                            // are ignored until recordStatus runs again.
                            if (previousStatus != ZendaLioStatus.INSTALLED) {
                                if (previousStatus != ZendaLioStatus.INSTALLING) {
                                    if (previousStatus != ZendaLioStatus.FINISHED) {
                                        this.notifyFinished(pkgName, map);
                                    }
                                    this.notifyInstalling(pkgName, map);
                                }
                                this.notifyInstalled(pkgName, map);
                                cache.remove(pkgName);
                            }
                            break;
                    }
                } else {
                    this.notifyUnknown(pkgName, map);
                    cache.remove(pkgName);
                }
            }
        });
    }

    @WorkerThread
    public final TieredStorageCache<String, DownloadStatInfo> getStatCache() {
        synchronized (this.lock) {
            if (this.statCache == null) {
                // Records are stored as JSON strings of DownloadStatInfo through the anonymous
                // serializer.
                this.statCache = new DeepThinkSceneKeyMapper<>(this.context, "market_external_download_stat.db", "market_external_download_stat", new Serializer<DownloadStatInfo>() {
                    public final Type type = DownloadStatInfo.class;

                    @Override
                    @Nullable
                    public String serialize(@NonNull DownloadStatInfo data) {
                        return MarketJsonUtils.toJson(data, this.type);
                    }

                    @Override
                    @Nullable
                    public DownloadStatInfo deserialize(@NonNull String serializedData) {
                        return (DownloadStatInfo) MarketJsonUtils.fromJson(serializedData, this.type);
                    }
                });

                // Reads the in-memory layer right after creation only to log its record count and
                // contents.
                Map initialStates = this.statCache.memoryCache.getAll();
                DownloadLogger.debugInfo("storage", "stat db init: count: " + initialStates.size() + ", map: " + DownloadLogger.collectionToString(initialStates.values()));
            }

            return this.statCache;
        }
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    // Opens the stat cache on a background thread the first time it is needed
    public final void withStatCache(@NonNull CacheCallback callback) {
        synchronized (this.lock) {
            TieredStorageCache<String, DownloadStatInfo> cache = this.statCache;
            if (cache == null) {
                // Before the cache exists the callback is deferred to a pool thread and this call
                // returns at once, so callers cannot assume the work is done on return. The pool
                // task takes the same lock, so deferred and direct callbacks never overlap.
                ThreadPools.execute(() -> {
                    synchronized (lock) {
                        TieredStorageCache<String, DownloadStatInfo> newCache = this.getStatCache();
                        callback.onCache(newCache);
                    }
                });
            } else {
                // Once the cache exists, the callback runs synchronously on the caller's thread
                // while lock is held.
                callback.onCache(cache);
            }
        }
    }

    /**
     * The caller's map is modified when the package key is missing, so a read-only map without
     * that key would throw. The add is reported at once, while the STARTED record may be stored
     * later on a pool thread.
     */
    public void recordStatus(@NonNull String packageName, @NonNull Map<String, String> statMap) {
        if (!statMap.containsKey("sdk_pkg_name")) {
            statMap.put("sdk_pkg_name", packageName);
        }

        this.notifyAdded(packageName, statMap);
        this.withStatCache(cache -> recordStarted(packageName, statMap, cache));
    }

    /**
     * The notify methods pass events to these listener callbacks: unknown to onPause, failed to
     * onCancel, added to onComplete, finished to onResume, install failed to onError, installing
     * to onDelete, installed to onStart.
     */
    public final void notifyUnknown(@NonNull String packageName, @Nullable Map<String, String> statMap) {
        if (this.listener != null) {
            this.listener.onPause(packageName, statMap);
        }
    }

    public final void notifyFailed(@NonNull String packageName, @Nullable Map<String, String> statMap) {
        if (this.listener != null) {
            this.listener.onCancel(packageName, statMap);
        }
    }

    public final void notifyAdded(@NonNull String packageName, @Nullable Map<String, String> statMap) {
        if (this.listener != null) {
            this.listener.onComplete(packageName, statMap);
        }
    }

    public final void notifyFinished(@NonNull String packageName, @Nullable Map<String, String> statMap) {
        if (this.listener != null) {
            this.listener.onResume(packageName, statMap);
        }
    }

    public final void notifyInstallFailed(@NonNull String packageName, @Nullable Map<String, String> statMap) {
        if (this.listener != null) {
            this.listener.onError(packageName, statMap);
        }
    }

    public final void notifyInstalling(@NonNull String packageName, @Nullable Map<String, String> statMap) {
        if (this.listener != null) {
            this.listener.onDelete(packageName, statMap);
        }
    }

    public final void notifyInstalled(@NonNull String packageName, @Nullable Map<String, String> statMap) {
        if (this.listener != null) {
            this.listener.onStart(packageName, statMap);
        }
    }

    /**
     * These are the map keys the code above adds, written there as the same string literals.
     */
    public static final String KEY_PKG_NAME = "sdk_pkg_name";
    public static final String KEY_APP_NAME = "sdk_app_name";
    public static final String KEY_FAILED_CODE = "sdk_failed_code";

    /**
     * Work to run against the opened stat cache; withStatCache calls it while holding lock, either
     * on the caller's thread or on a pool thread.
     */
    public interface CacheCallback {
        void onCache(@NonNull TieredStorageCache<String, DownloadStatInfo> cache);
    }
}
