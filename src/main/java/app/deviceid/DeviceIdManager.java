/*
 * Keeps one process-wide device identifier and the device info it is built from, both cached in
 * volatile fields. Device info is fetched once from the provider; the id is read from a cache file
 * or, if that yields nothing valid, generated and written back, with the loading paths replacing
 * the cached id under `lock`. init must run first, because generation and device-info loading call
 * checkInit. Each WatchDog connection event calls activate, which flips the id to active and
 * persists it on a pool thread before telling listeners the id is ready. Listeners also hear of a
 * reset (with null) and, once, of an id that replaced an unreadable stored file.
 */
package app.deviceid;

import android.text.TextUtils;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.util2.MathUtils;
import app.watchdog.WatchDog;

import base62.Base62Converter;

import cache.CacheFile;

import com.heytap.welsaria.common.utils.RetryUtil;
import com.heytap.onepush.connect.ConnectListener;
import com.heytap.onepush.connect.tools.ThreadPools;
import com.heytap.welsaria.devices.DeviceInfo;

import compat.annotations.ConstantsHolder;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.functional.Consumer2;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备标识管理器 - 单例模式，管理设备标识的生成、持久化、查询和激活
 *
 */
public class DeviceIdManager {

    public static final String TAG = "DeviceIdManager";

    /** 同步锁对象 */
    public final Object lock = new Object();

    /** 设备信息提供者 */
    public volatile DeviceInfoProvider provider;

    /** 设备信息 */
    public volatile DeviceInfo deviceInfo;

    /** 设备标识 */
    public volatile DeviceId deviceId;

    /** 持久化文件存在但读取失败时设置为 true，之后有监听器时通知一次标识变更 */
    public final AtomicBoolean pendingActivation = new AtomicBoolean(false);

    /**
     * 已注册的监听器列表
     *
     * <p>遍历期间可能有并发 add/remove，CopyOnWriteArrayList 保证遍历不抛 ConcurrentModificationException。</p>
     */
    public final List<DeviceIdListener> listeners = new CopyOnWriteArrayList<>();

    /** 连接事件监听器 - 收到 onConnected 事件时触发激活流程 */
    public final ConnectListener activationListener = new ConnectListener() {
        @Override
        public void onConnected() {
            // Runs on every connection event; after the first successful activation the isActive
            // check makes later calls return without writing.
            activate();
        }
    };

    /**
     * 初始化设备标识管理器
     *
     * @param provider 设备信息提供者，不可为 null
     */
    public void init(DeviceInfoProvider provider) {
        this.provider = provider;
        // From here on connection events can arrive at any time; if no id has been loaded yet,
        // activate only logs an error and nothing is retried.
        WatchDog.getInstance().addListener(activationListener);
    }

    /**
     * 激活设备标识 - 将 active 标记设为 true 并异步持久化
     */
    public void activate() {
        String idToSave;
        // The state flip and serialization happen under lock, so the text written matches the
        // activated state. The file write runs later, under lock, only if the id is still current.
        final DeviceId activated;
        synchronized (lock) {
            if (deviceId == null) {
                Logger2.errorWithTagPlain(TAG, "active device id failed, device id is null");
                return;
            }
            // An id that is already active is neither rewritten nor announced to listeners again.
            if (deviceId.isActive()) {
                return;
            }
            deviceId.activate();
            idToSave = deviceId.serialize();
            // Kept so the background task can compare identity with the field, since reset or
            // refreshDeviceId may swap in another object before the task runs.
            activated = deviceId;
        }
        // 异步持久化
        ThreadPools.executeDefault(() -> {
            try {
                synchronized (lock) {
                    if (deviceId != activated) {
                        return;
                    }
                    getStorageFile().write(idToSave);
                }
                Logger2.verboseWithTag(TAG, "active device id success");
                // Reached only after a successful write, outside the lock; if the write throws,
                // the in-memory id stays active but listeners are not told.
                notifyActivated();
            } catch (Exception e) {
                Logger2.errorWithTagAndCausePlain(TAG, "Failed to persist active state", e);
            }
        });
    }

    /**
     * 通知监听器设备标识已激活 - 遍历所有监听器触发 onDeviceIdReady
     */
    public void notifyActivated() {
        // Read once so a concurrent reset cannot make the field null partway through the loop.
        DeviceId current = deviceId;
        if (current == null) {
            return;
        }
        for (DeviceIdListener l : listeners) {
            l.onDeviceIdReady(current);
        }
    }

    /**
     * 通知监听器设备标识已变更 - 遍历所有监听器触发 onDeviceIdChanged
     *
     * @param newId 新的设备标识，null表示清除
     */
    public void notifyDeviceIdChanged(@Nullable DeviceId newId) {
        for (DeviceIdListener l : listeners) {
            l.onDeviceIdChanged(newId);
        }
    }

    /**
     * 移除监听器 - 从监听器列表中移除指定监听器
     *
     * @param listener 待移除的监听器，null时忽略
     */
    public void removeListener(DeviceIdListener listener) {
        if (null != listener) {
            this.listeners.remove(listener);
        }
    }

    /**
     * 添加监听器 - 将监听器加入监听器列表，加入后按需通知标识变更
     *
     * @param listener 待添加的监听器，null时忽略
     */
    public void addListener(DeviceIdListener listener) {
        if (null != listener) {
            this.listeners.add(listener);
        }
        // Runs even when the argument is null, so a pending change notice can still reach
        // listeners that were already registered.
        notifyIfReady();
    }

    /**
     * 检查管理器是否已初始化
     *
     * @throws IllegalStateException provider 未初始化时抛出
     */
    public void checkInit() {
        if (this.provider == null) {
            throw new IllegalStateException("DeviceIdManager not init");
        }
    }

    /**
     * 若设备标识已就绪、已有监听器且 pendingActivation 为 true，通知一次标识变更
     *
     * <p>pendingActivation.compareAndSet(true, false) 确保只通知一次。</p>
     */
    public void notifyIfReady() {
        DeviceId currentId = this.deviceId;
        // compareAndSet is evaluated last, so the pending flag is only consumed when there is both
        // an id and someone to receive it; with no listeners the flag stays true until
        // addListener.
        if (currentId != null && !listeners.isEmpty()
                && pendingActivation.compareAndSet(true, false)) {
            notifyDeviceIdChanged(currentId);
        }
    }

    /**
     * 获取持久化存储的设备标识文件对象
     *
     * @return CacheFile 持久化文件对象
     */
    @NonNull
    public static CacheFile getStorageFile() {
        // Each call builds a new handle, but activate, reset and loadOrCreate all name the same
        // directory and file, so they share one stored record.
        return CacheFile.create(AppContextHolder.getContext(), "welsaria", "device_id.ini");
    }

    /**
     * 重置设备标识 - 清除内存缓存并删除持久化文件，通知监听器标识被清除
     */
    @ConstantsHolder
    public void reset() {
        synchronized (lock) {
            // Clearing the field first makes the next getDeviceId call load again (and, with the
            // file gone, generate a new id), and makes any queued activation write skip itself.
            deviceId = null;
            CacheFile cacheFile = getStorageFile();
            try {
                // A false result from delete is only reported when the file is still there, so
                // deleting a file that never existed is silent.
                if (!cacheFile.delete() && cacheFile.exists()) {
                    Logger2.warnWithTag(TAG, "Failed to delete device id file");
                }
            } catch (Exception e) {
                Logger2.errorWithTagAndCausePlain(TAG, "Error deleting device id file", e);
            }
            // Listeners are called while `lock` is held, so they all see the null before another
            // thread can load a new id through loadOrCreateLocked.
            notifyDeviceIdChanged(null);
        }
    }

    /**
     * 根据设备信息生成设备标识
     *
     * <p>生成规则 = GUID编码（优先）或 clientId + androidId，拼接 Base62 随机数，拼接 userId</p>
     *
     * @param deviceInfo 设备信息
     * @return 生成的设备标识值
     */
    public String generateId(@Nullable DeviceInfo deviceInfo) {
        // Throws IllegalStateException before anything is built if init was never called.
        checkInit();

        if (deviceInfo == null) {
            Logger2.warnWithTag(TAG, "deviceInfo is null when gen deviceId");
        }

        StringBuilder sb = new StringBuilder();
        String suffix = "";
        String userId = "";

        if (deviceInfo != null) {
            // 若 GUID 存在，以 GUID 编码结果作为设备标识前缀
            String guid = encodeGuid(deviceInfo.getGuid());
            if (guid != null) {
                sb.append(guid);
            }
        }

        // Fallback joins clientId and androidId with no separator, each skipped when empty.
        if (TextUtils.isEmpty(sb)) {
            Logger2.warnWithTag(TAG, "guid is empty");
            if (deviceInfo != null) {
                String clientId = deviceInfo.getClientId();
                String androidId = deviceInfo.getAndroidId();
                if (!TextUtils.isEmpty(clientId)) {
                    sb.append(clientId);
                }
                if (!TextUtils.isEmpty(androidId)) {
                    sb.append(androidId);
                }
            }
        }

        if (TextUtils.isEmpty(sb)) {
            Logger2.warnWithTag(TAG, "hardwareId is empty");
        }

        if (TextUtils.isEmpty(sb)) {
            // 若仍然为空，则使用UUID作为设备标识
            sb.append(UUID.randomUUID().toString());
        }

        if (deviceInfo != null) {
            userId = deviceInfo.getUserId();
        }
        // 拼接 guid 或 hardwareId 或 UUID + 随机字符串 + userId
        suffix = toSuffix(MathUtils.randomIntBetween(0, Integer.MAX_VALUE - 1));
        return sb + "_" + suffix + "_" + userId;
    }

    /**
     * 异步获取设备标识（通过 Consumer2 回调）
     *
     * @param consumer 回调函数，接收 DeviceId 参数
     */
    public void getDeviceIdAsync(Consumer2<DeviceId> consumer) {
        // The callback runs on the calling thread when an id is cached and on a pool thread
        // otherwise, so callers must handle both.
        if (deviceId != null) {
            consumer.accept(deviceId);
            return;
        }
        ThreadPools.runAsync(() -> consumer.accept(getDeviceId()));
    }

    /**
     * 重新加载或生成设备标识（在当前线程执行 IO）
     *
     * @return 设备标识对象，不为 null
     */
    @NonNull
    public DeviceId refreshDeviceId() {
        // Device info is loaded before taking `lock`; loadDeviceInfo synchronizes on this, a
        // different monitor.
        DeviceInfo info = loadDeviceInfo();
        synchronized (lock) {
            // Unlike getDeviceId, this always rereads the file and replaces the cached id, and it
            // does not call notifyIfReady.
            deviceId = loadOrCreate(info);
            return deviceId;
        }
    }
    
    /**
     * 同步获取设备标识（在当前线程执行 IO，已初始化则直接返回）
     *
     * @return 设备标识对象，不为 null
     */
    @NonNull
    public DeviceId getDeviceId() {
        if (deviceId == null) {
            // Slow path; repeated concurrent callers all funnel into the double-checked block in
            // loadOrCreateLocked.
            return loadOrCreateLocked(loadDeviceInfo());
        }
        return deviceId;
    }

    /** 异步获取设备标识字符串 */
    public void getDeviceIdStringAsync(Consumer2<String> consumer) {
        if (deviceId != null) {
            consumer.accept(deviceId.getValue());
            return;
        }
        ThreadPools.runAsync(() -> consumer.accept(getDeviceId().getValue()));
    }

    /**
     * 同步获取设备标识字符串（在当前线程执行 IO，已初始化则直接返回）
     *
     * @return 设备标识字符串（value 部分），不为 null
     */
    public String getDeviceIdString() {
        return getDeviceId().getValue();
    }

    /**
     * 获取已缓存的设备信息
     *
     * @return 设备信息对象，尚未加载时为 null
     */
    public DeviceInfo getDeviceInfo() {
        // Requires init but does not load anything, so this returns null until some path has
        // called loadDeviceInfo.
        checkInit();
        return deviceInfo;
    }

    /**
     * 异步获取设备信息（通过 Consumer2 回调）
     *
     * @param consumer 回调函数，接收 DeviceInfo 参数
     */
    public void getDeviceInfoAsync(Consumer2<DeviceInfo> consumer) {
        checkInit();
        // 若设备信息已初始化，则直接返回
        if (deviceInfo == null) {
            // Callback runs on a pool thread here but on the calling thread in the else branch.
            ThreadPools.runAsync(() -> consumer.accept(loadDeviceInfo()));
        } else {
            consumer.accept(deviceInfo);
        }
    }

    /**
     * 加载设备信息
     *
     * @return DeviceInfo 设备信息对象
     */
    public DeviceInfo loadDeviceInfo() {

        // 设备信息只在第一次初始化，后续无需再初始化
        if (null == deviceInfo) {
            // Double-checked on the volatile field so the provider is queried once; if it returns
            // null, the next call queries it again.
            synchronized (this) {
                // 已经初始化
                if (deviceInfo == null) {
                    checkInit();
                    deviceInfo = provider.getDeviceInfo();
                    Logger2.verboseWithTag(TAG, "deviceInfo init : " + deviceInfo);
                }
            }
        }
        return deviceInfo;
    }

    /**
     * 获取或创建设备标识（持有 lock 锁内执行，保证原子性）
     *
     * <p>双重检查锁定：已初始化则直接返回，避免重复加锁开销</p>
     *
     * @param deviceInfo 已加载的设备信息
     * @return 设备标识对象
     */
    public DeviceId loadOrCreateLocked(@NonNull DeviceInfo deviceInfo) {
        // 双重检查锁定: 已初始化则直接返回，避免重复加锁开销
        if (deviceId == null) {
            synchronized (lock) {
                if (deviceId == null) {
                    deviceId = loadOrCreate(deviceInfo);
                }
            }
        }
        // Runs on the fast path too, so a pending change notice is delivered as soon as both an id
        // and a listener exist.
        notifyIfReady();
        Logger2.infoWithTag(TAG, "loadOrCreate deviceId : " + deviceId);
        return deviceId;
    }

    /**
     * 确保设备标识已初始化（若未初始化则执行 IO 加载或生成）
     *
     * <p>此方法在调用线程执行 IO，建议在后台线程调用</p>
     * <p>已初始化则直接返回，避免不必要的磁盘 IO</p>
     */
    public synchronized void ensureInitialized() {
        // 判断是否已初始化
        if (deviceId != null) {
            return;
        }
        // This method already holds the monitor on this, which loadDeviceInfo re-enters;
        // loadOrCreateLocked then takes `lock`, giving the order this, then lock.
        DeviceInfo info = loadDeviceInfo();
        loadOrCreateLocked(info);
    }

    /**
     * 检查设备是否已激活
     *
     * @param forceCheck true 表示强制重新检查（重新加载或生成设备标识），false 表示仅检查内存中的状态
     * @return true表示已激活，false表示未激活
     */
    public boolean isActive(boolean forceCheck) {
        if (forceCheck) {
            // A forced check rereads the file through refreshDeviceId, so an activation written by
            // another path is picked up.
            return refreshDeviceId().isActive();
        }
        return getDeviceId().isActive();
    }

    /**
     * 编码 GUID 字符串 - 编码为 Base62 字符串
     *
     * <p>编码失败时返回原始 GUID 字符串，不中断流程</p>
     *
     * @param guid GUID 字符串
     * @return Base62 编码后的 GUID 字符串，空或编码失败时返回原值
     */
    public static String encodeGuid(String guid) {
        try {
            if (TextUtils.isEmpty(guid)) {
                return guid;
            }
            // On any exception guid keeps its original value, so the raw GUID becomes the prefix.
            guid = Base62Converter.encodeHex(guid);
        } catch (Exception ignored) {
            // 编码失败时使用原始 GUID，不中断流程
        }
        return guid;
    }

    /**
     * 将整数转换为 Base62 后缀字符串
     *
     * @param value 待转换的整数
     * @return Base62 编码后的字符串，失败时返回原整数的字符串表示
     */
    public static String toSuffix(int value) {
        try {
            // Falls back to decimal text, so the suffix is never null.
            return Base62Converter.encodeInt(value);
        } catch (Exception e) {
            // 转换失败时使用原整数字符串表示
            return String.valueOf(value);
        }
    }

    /**
     * 加载已存在的设备标识，无效或不存在时生成新标识并持久化
     *
     * <p>读取失败不中断流程，改为生成新标识</p>
     *
     * @param currentDeviceInfo 当前设备信息
     * @return 设备标识对象
     */
    public DeviceId loadOrCreate(DeviceInfo currentDeviceInfo) {
        final CacheFile cacheFile = getStorageFile();
        Logger2.verboseWithTag(TAG, "deviceid file =" + cacheFile);
        DeviceId current = null;

        if (cacheFile.exists()) {
            try {
                // Any Throwable from reading or parsing is caught below and leaves current null.
                String para = RetryUtil.retryWithInterval(cacheFile::read, 2, 100);

                if (!TextUtils.isEmpty(para)) {
                    String trimmed = para.trim();
                    // Trimmed so surrounding whitespace or a trailing newline in the stored text
                    // does not reach the parser.
                    current = DeviceId.parse(trimmed);
                }
            } catch (Throwable e) {
                Logger2.errorWithTagPlain(TAG, "loadOrCreate e: " + e);
            }
            // 文件存在但无法读取出有效标识，标记待通知
            if (current == null) {
                // An empty or unparsable file counts here as well; the flag makes the first
                // listener get onDeviceIdChanged for the newly generated id.
                pendingActivation.compareAndSet(false, true);
            }
        }

        // 不存在则生成一个新设备标识
        if (current == null) {
            String id = generateId(currentDeviceInfo);
            current = DeviceId.create(id);
            Logger2.debugWithTag(TAG, "gen device id : " + id);
            // 持久化失败不影响本次运行
            try {
                // If this write fails the new id is still used for this run, but the next load
                // from file will not find it and may generate a different one.
                cacheFile.write(current.serialize());
            } catch (Exception e) {
                Logger2.errorWithCause(TAG, e);
            }
        }
        return current;
    }

    /**
     * 单例持有者 - 使用 Holder 模式实现线程安全的单例（JVM 保证类加载的线程安全性）
     */
    public static class Holder {
        /**
         * Created when Holder is first loaded, which the JVM performs once under its
         * class-initialization lock.
         */
        public static final DeviceIdManager INSTANCE = new DeviceIdManager();

        public static DeviceIdManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取 DeviceIdManager 单例实例
     *
     * @return DeviceIdManager 单例
     */
    public static DeviceIdManager getInstance() {
        return Holder.getInstance();
    }
}
