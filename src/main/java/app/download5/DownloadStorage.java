/*
 * Keeps per-package download info in a tiered cache backed by a database, and keeps it in step
 * with package installs, removals and the remote download service. Reads and writes go through
 * withStorage, which builds the cache lazily on the executor the first time and afterwards runs
 * callbacks directly on the caller's thread. knownPackages is filled from the cache's keys at load
 * and by markKnown. It decides whether an update is persisted or held in memory only, and whether
 * filtered queries may return data. Package broadcasts and remote disconnects feed back into
 * updateInfo, which reports every call to the StorageListener.
 */
package app.download5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.cache.tiered.TieredStorageCache;

import app.download.DownloadLogger;

import app.download.callback.Callback2;

import app.download.ipc.DeepThinkSceneKeyMapper;
import app.download.ipc.PackageUtils;
import app.download.ipc.DownloadListener;
import app.download.ipc.Serializer;

import app.concurrent.ThreadPools;

import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.api.ZendaLioStatus;
import com.heytap.market.external.download.client.core.ipc.aidl.remote.ConnectionManager;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import market.api.MarketJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载信息的本地存储
 *
 * <h3>主要功能盘点</h3>
 * <ul>
 *     <li>基于 {@link TieredStorageCache} 实现下载信息的存储</li>
 *     <li>基于 {@link PackageReceiver} 实现包状态监听</li>
 *     <li>基于 {@link StorageListener} 实现数据库初始化回调</li>
 * </ul>
 *
 * <h3>缓存刷新</h3>
 * <ul>
 *     <li>当有应用安装时,更新或清除对应的数据</li>
 *     <li>当有应用卸载时,清除已安装/待更新状态的数据</li>
 * </ul>
 */
public class DownloadStorage {
    /**
     * 上下文对象
     */
    @NonNull
    public final Context context;

    /**
     * 监听器
     */
    @NonNull
    public final StorageListener listener;

    /**
     * 本地数据库
     */
    @Nullable
    public TieredStorageCache<String, ZendaLioInfo> database;

    /**
     * 保存被获取过的 packageName
     */
    @NonNull
    public final Set<String> knownPackages = new ConcurrentSkipListSet<>();
    /**
     * 存储线程池
     */
    public final ThreadPoolExecutor executor = ThreadPools.createExecutor("client_download_storage", true);

    /**
     * 同步锁
     */
    public final Object lock = new Object();

    /**
     * 构造方法
     *
     * @param context  上下文对象
     * @param listener 监听器
     */
    public DownloadStorage(@NonNull Context context, @NonNull StorageListener listener) {
        // The context returned by PackageUtils.getAppContext is the one kept and later used both
        // for the package receiver and for the database.
        this.context = PackageUtils.getAppContext(context);
        this.listener = listener;

        // 注册包监听
        registerPackageReceiver(this.context);
        // 注册服务通知监听
        registerRemoteListener();
    }

    /**
     * 注册远端监听
     */
    public final void registerRemoteListener() {
        // The listener is added to the ConnectionManager singleton; only the stop event has an
        // effect, since onStarted is empty.
        ConnectionManager.getInstance().addListener(new DownloadListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onStopped() {
                // When the remote service stops, every cached entry still in PREPARE or STARTED is
                // turned into FAILED with error code -11000. For example, with one entry STARTED
                // and one INSTALLED, only the first is changed and pushed through updateInfo.
                DownloadStorage.this.withStorage(storage -> {
                    // 获取可能掉线的数据信息
                    List<ZendaLioInfo> disconnectedList = new ArrayList<>();
                    // 遍历已获取的缓存
                    for (Map.Entry<String, ZendaLioInfo> current : storage.getAll().entrySet()) {
                        ZendaLioInfo downloadInfo = current.getValue();
                        ZendaLioStatus downloadStatus = downloadInfo.getDownloadStatus();

                        // 仅更新下载中/准备下载的任务
                        if (ZendaLioStatus.PREPARE == downloadStatus || ZendaLioStatus.STARTED == downloadStatus) {
                            // The entry object is changed in place before updateInfo sees it, so
                            // status and error code arrive together.
                            downloadInfo.setDownloadStatus(ZendaLioStatus.FAILED);
                            downloadInfo.setErrorCode(-11000);
                            DownloadLogger.debugInfo("remote", "onRemoteDisconnected: " + downloadInfo);
                            disconnectedList.add(downloadInfo);
                        }
                    }

                    // 使用 #updateInfo, 维持内部数据结构
                    for(ZendaLioInfo downloadInfo : disconnectedList) {
                        // Updates are applied only after the scan is complete. Inside a storage
                        // callback database is already assigned, so each updateInfo call runs
                        // inline. Because FAILED is not STARTED, a known package's entry is
                        // written through storage.replace rather than only to memory.
                        DownloadStorage.this.updateInfo(downloadInfo.getPackageName(), downloadInfo);
                    }
                });
            }
        });
    }

    /**
     * 注册包名监听服务
     *
     * @param context 上下文对象
     */
    public final void registerPackageReceiver(@NonNull Context context) {
        // Registration is queued on the storage executor instead of running on the constructor's
        // thread, and its elapsed time is logged; broadcasts are not received until this task has
        // run.
        executor.execute(() -> {
            long st = System.currentTimeMillis();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry the package name in a package: URI, which is why the scheme
            // is needed; dispatchIntent reads the name back with getSchemeSpecificPart.
            intentFilter.addDataScheme("package");

            context.registerReceiver(new PackageReceiver(), intentFilter);
            DownloadLogger.debugInfo("storage", "registerPackageReceiver: cost "
                    + (System.currentTimeMillis() - st));
        });
    }

    /**
     * 将包名标记为已关注
     *
     * @param packageName 包名
     */
    public void markKnown(@NonNull String packageName) {
        // A known package gets non-STARTED updates written through storage.replace instead of
        // memory only, and filtered queries may return its entry. The concurrent set allows calls
        // from any thread but rejects null.
        knownPackages.add(packageName);
    }

    /**
     * 更新数据库
     *
     * @param packageName 包名
     * @param msg         请求结果,可能为空
     */
    public void updateInfo(@NonNull String packageName, @Nullable ZendaLioInfo msg) {
        withStorage(storage -> {
            ZendaLioInfo oldInfo = storage.get(packageName);
            // Both values are read before anything changes, so the known flag sent to the listener
            // reflects the state on entry, even when the branch below removes the package.
            boolean known = knownPackages.contains(packageName);

            // A known package in STARTED updates only the memory tier, while any other known
            // status goes through storage.replace, and an unknown package is kept in memory only.
            // A null msg, or one in UNINITIALIZED, clears the entry and its known mark, but only
            // if an entry already existed.
            if (msg != null && msg.getDownloadStatus() != ZendaLioStatus.UNINITIALIZED) {
                if (known) {
                    if (msg.getDownloadStatus() == ZendaLioStatus.STARTED) {
                        // 正在下载中, 仅更新内存缓存
                        storage.getMemoryCache().replace(packageName, msg);
                    } else {
                        // 替换旧数据
                        storage.replace(packageName, msg);
                    }
                } else {
                    // 仅内存缓存
                    storage.getMemoryCache().replace(packageName, msg);

                }
            } else if (oldInfo != null) {
                // msg 为空时,清除缓存
                storage.remove(packageName);
                knownPackages.remove(packageName);
            }

            // 分发通知
            if (msg != null) {
                // The pre-update known flag is stamped on the message, and the listener is called
                // on every path, including when nothing was stored or removed.
                msg.setKnown(known);
            }
            listener.onInfoChanged(packageName, msg, known);
        });
    }

    /**
     * 查询数据库
     *
     * @param packageName 包名
     * @param callback    回调
     * @param filterIfAbsent 未关注时是否过滤
     */
    public void queryInfo(@NonNull String packageName, @NonNull Callback2<ZendaLioInfo> callback, boolean filterIfAbsent) {
        withStorage(storage -> {
            ZendaLioInfo info;

            // With filterIfAbsent set, a package missing from knownPackages yields null without
            // reading storage, even if the cache holds an entry for it.
            if (filterIfAbsent) {
                if (knownPackages.contains(packageName)) {

                    info = storage.get(packageName);
                } else {
                    info = null;
                }
            } else {
                info = storage.get(packageName);
            }

            // The callback runs on whichever thread withStorage chose: the executor on first use,
            // otherwise the caller's own thread.
            callback.onResult(info);
        });
    }

    /**
     * 查询数据库
     *
     * @param packageNames   包名集合(可能为空)
     * @param callback       回调
     * @param filterIfAbsent 未关注时是否过滤
     */
    public void queryInfos(@Nullable List<String> packageNames, @NonNull Callback2<Map<String, ZendaLioInfo>> callback, boolean filterIfAbsent) {
        withStorage(storage -> {
            Map<String, ZendaLioInfo> result = new HashMap<>();

            // A null or empty list means every cached entry. With filterIfAbsent, unknown packages
            // stay as keys mapped to null, so the result has the same key set as getAll. For
            // example, cached keys a and b with only a known give {a: info, b: null}.
            if (packageNames == null || packageNames.isEmpty()) {
                // 查询所有本地数据
                Map<String, ZendaLioInfo> all = storage.getAll();

                for (String packageName : all.keySet()) {
                    if (filterIfAbsent) {
                        if (knownPackages.contains(packageName)) {
                            result.put(packageName, all.get(packageName));
                        } else {
                            result.put(packageName, null);
                        }
                    } else {
                        result.put(packageName, all.get(packageName));
                    }
                }
            } else {
                // 查询指定数据
                for (String packageName : packageNames) {
                    // Every requested name becomes a key. Its value is null when filtered or when
                    // storage has no entry, and duplicate names collapse into one key.
                    if (filterIfAbsent) {
                        if (knownPackages.contains(packageName)) {
                            result.put(packageName, storage.get(packageName));
                        } else {
                            result.put(packageName, null);
                        }
                    } else {
                        result.put(packageName, storage.get(packageName));
                    }
                }
            }

            callback.onResult(result);
        });
    }

    /**
     * 获取本地数据
     *
     * @return 如果本地数据为空, 则进行初始化
     */
    @Deprecated
    public final TieredStorageCache<String, ZendaLioInfo> ensureStorage() {
        // The lock ensures the DeepThinkSceneKeyMapper is created once, and onStorageLoaded is called once, even
        // when several queued callbacks race here.
        synchronized (lock) {
            // The cache is built once. knownPackages is then seeded from the keys in the new
            // cache's memory tier, so everything the cache starts with counts as known.
            if (database == null) {
                // 初始化数据库并读取缓存数据
                TieredStorageCache<String, ZendaLioInfo> storage = new DeepThinkSceneKeyMapper<>(
                        context, "market_external_download.db", "market_external_download", new Serializer<ZendaLioInfo>() {
                    @Nullable
                    @Override
                    public String serialize(@NonNull ZendaLioInfo entity) {
                        return MarketJsonUtils.toJson(entity, MarketJsonUtils.DOWNLOAD_INFO_TYPE);
                    }

                    @Nullable
                    @Override
                    public ZendaLioInfo deserialize(@NonNull String data) {
                        return (ZendaLioInfo) MarketJsonUtils.fromJson(data, MarketJsonUtils.DOWNLOAD_INFO_TYPE);
                    }
                });

                // 添加数据库内的 key 到关注的数据包
                knownPackages.addAll(storage.memoryCache.getAll().keySet());
                Map<String, ZendaLioInfo> all = storage.memoryCache.getAll();
                DownloadLogger.debugInfo("storage", "download db init: count: "
                        + all.size() + ", map: " + DownloadLogger.collectionToString(all.values()));
                // 赋值并通知监听器
                database = storage;
                // database is assigned before onStorageLoaded runs, so storage calls made from
                // inside the listener execute inline instead of queueing again.
                listener.onStorageLoaded(all);
            }

            return database;
        }
    }

    /**
     * 更新数据库
     *
     * @param packageName 包名
     * @param msg         请求结果,可能为空
     */
    public void setInfo(@NonNull String packageName, @Nullable ZendaLioInfo msg) {
        // Delegates unchanged to updateInfo, so it follows the same write rules and listener
        // notification.
        updateInfo(packageName, msg);
    }

    /**
     * 获取存储对象
     *
     * @param callback 回调
     */
    public final void withStorage(@NonNull StorageCallback callback) {
        // database is read here without the lock. When it is null, the callback is queued and
        // ensureStorage builds or returns the cache on the executor. Once it is set, the callback
        // runs immediately on the calling thread.
        if (database == null) {
            executor.execute(() -> callback.accept(ensureStorage()));
        } else {
            callback.accept(database);
        }
    }

    /**
     * 定义存储执行的回调
     */
    public interface StorageCallback {
        /**
         * @param storage 存储对象
         */
        void accept(@NonNull TieredStorageCache<String, ZendaLioInfo> storage);
    }

    /**
     * 监听器
     */
    public interface StorageListener {
        /**
         * @param storage 本地存储数据
         */
        void onStorageLoaded(@NonNull Map<String, ZendaLioInfo> storage);


        /**
         * 包状态变更
         *
         * @param packageName 包名
         * @param info        下载信息
         * @param notify      是否已被关注
         */
        void onInfoChanged(@NonNull String packageName, @Nullable ZendaLioInfo info, boolean notify);
    }

    /**
     * 监听包状态变化
     */
    public class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handling is moved off the receiver's thread through ThreadPools.runAsync, whereas
            // handleBroadcast does the same work inline on its caller's thread.
            ThreadPools.runAsync(() -> dispatchIntent(context, intent));
        }

        public final void handleBroadcast(Context context, Intent intent) {
            dispatchIntent(context, intent);
        }

        /**
         * 包安装时的处理
         *
         * @param context     上下文对象
         * @param packageName 包名
         */
        public final void onPackageAdded(@NonNull Context context, @NonNull String packageName) {
            // The lookup does not use the known filter, so an install also affects entries for
            // packages held only in memory.
            queryInfo(packageName, storedInfo -> {
                checkAddedVersion(context, packageName, storedInfo);
            }, false);
        }

        /**
         * 检查已安装应用的版本,并更新本地数据库数据
         *
         * @param context    上下文
         * @param appId      当前安装的应用包名
         * @param localInfo  本地存储的下载信息
         */
        public final void checkAddedVersion(Context context, String appId, ZendaLioInfo localInfo) {
            // A null entry means nothing is recorded for this package. Otherwise the stored
            // version code is compared with the installed one. For example, stored 120 with
            // installed 120 gives INSTALLED, written back via updateInfo. Stored 100 with
            // installed 120 removes the entry. Stored 130 with installed 120 leaves it unchanged.
            if (localInfo == null) return;
            long currentVersion = PackageUtils.getVersionCode(context, appId);
            if (localInfo.getVersionCode() == currentVersion) {
                // 1. 当前安装的版本与记录版本一致 -> 设置为已安装状态
                ZendaLioStatus status = ZendaLioStatus.INSTALLED;
                localInfo.setDownloadStatus(status);
                DownloadLogger.debugInfo("storage", "onAppAdded: "
                        + appId + ", set downloadStatus " + status
                        + ", because localVersionCode: " + currentVersion
                        + ", downloadVersionCode: " + localInfo.getVersionCode());
                updateInfo(appId, localInfo);
            } else if (localInfo.getVersionCode() < currentVersion) {
                // 2. 本地存储版本 < 当前安装版本 -> 移除该应用记录
                DownloadLogger.debugInfo("storage", "onAppAdded: "
                        + appId + ", remove because localVersionCode: " + currentVersion
                        + ", downloadVersionCode: " + localInfo.getVersionCode());
                updateInfo(appId, null);
            }
        }

        /**
         * 包移除时的处理
         *
         * @param appId 包名
         */
        public final void onPackageRemoved(@NonNull String appId) {
            // Again unfiltered, so an uninstall is checked against any cached entry, known or not.
            queryInfo(appId, storedInfo -> {
                removeIfInstalled(appId, storedInfo);
            }, false);
        }

        /**
         * 移除缓存信息的方法
         *
         * @param appId     应用包名
         * @param localInfo 本地存储的下载信息
         */
        public final void removeIfInstalled(String appId, ZendaLioInfo localInfo) {
            // Only INSTALLED or UPDATE entries are dropped on uninstall; an entry in any other
            // status, such as FAILED, stays in the cache.
            if (localInfo != null) {
                ZendaLioStatus status = localInfo.getDownloadStatus();
                if (ZendaLioStatus.INSTALLED.equals(status) ||
                        ZendaLioStatus.UPDATE.equals(status)) {
                    DownloadLogger.debugInfo("storage", "onAppRemoved: " + appId
                            + ", remove because last downloadStatus is " + status);
                    updateInfo(appId, null);
                }
            }
        }

        /**
         * 处理 intent
         *
         * @param context 上下文对象
         * @param intent  包装有数据的意图
         */
        public final void dispatchIntent(Context context, Intent intent) {
            // Broadcasts lacking a context, an intent or a data URI, or carrying an empty package
            // name, are ignored.
            if (context == null || intent == null || intent.getData() == null) {
                return;
            }

            final String action = intent.getAction();
            final String appId = intent.getData().getSchemeSpecificPart();
            if (TextUtils.isEmpty(appId)) {
                return;
            }

            boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // EXTRA_DATA_REMOVED defaults to true when absent. An app update sends REMOVED with
            // EXTRA_REPLACING true and data kept, which is skipped, followed by ADDED and
            // REPLACED, so onPackageAdded can run twice for one update. A plain uninstall has
            // EXTRA_REPLACING false and reaches onPackageRemoved.
            boolean isEmptyDataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, true);

            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && (!isReplace || isEmptyDataRemoved)) {
                onPackageRemoved(appId);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                onPackageAdded(context, appId);
            }
        }
    }
}
