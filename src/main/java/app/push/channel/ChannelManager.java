/*
 * Keeps the device's active channel id, 0 or 1, both in a key-value store and in an in-memory
 * cache, and reacts when that id changes. init must run first with a PushConfig, because a read
 * from an empty store falls back to that config's enabled flag; init writes a default when the key
 * is absent and then reloads the cache. Reads use the cache once it holds a value and otherwise
 * load from storage under lock, and every write takes the same lock. setChannelId saves a new
 * valid id, then starts or disables the push service, refreshes PushConfigManager, registers the
 * network callback again and notifies the listener.
 */
package app.push.channel;

import com.heytap.welsaria.constant.Env;

import com.heytap.onepush.connect.ConnectClient;

import com.heytap.onepush.connect.track.EventTracker;

import welsaria.ConnectionListener;

import welsaria.WelsaRiaInitializer;

import welsaria.PushConfig;

import app.context.AppContextHolder;

import app.log3.Logger2;

import app.push.SharedPrefs;

import java.util.concurrent.atomic.AtomicInteger;

public class ChannelManager {

    public static final String TAG = "ChannelConfig";
    public static final int CHANNEL_ID_TALDALOR = 0;
    public static final int CHANNEL_ID_PUSH = 1;
    public static final int CHANNEL_ID_UNSET = -1;

    public static final String CONFIG_FILE_NAME = "welsaria_mmkv_channel_config.ini";

    public static final String KEY_PUSH_CHANNEL_ID = "push_channel_id";

    /**
     * The store is opened when the singleton is built, so AppContextHolder must already hold a
     * context by then; release and test builds use different files.
     */
    public final SharedPrefs storage = SharedPrefs.openMmkv(AppContextHolder.getContext(), getConfigFileName(), 2);

    public final Object lock = new Object();

    // Cached channel id, -1 until it has been read from storage
    public final AtomicInteger channelIdCache = new AtomicInteger(-1);

    public volatile ConnectionListener listener;

    public volatile PushConfig pushConfig;

    public static class InstanceHolder {

        /**
         * The JVM creates this instance when the holder class is first initialized, which happens
         * on the first call to getInstance.
         */
        public static final ChannelManager INSTANCE = new ChannelManager();

        public static ChannelManager getInstance() {
            return INSTANCE;
        }
    }

    public static ChannelManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static String getConfigFileName() {
        return Env.isRelease() ? CONFIG_FILE_NAME : "test_welsaria_mmkv_channel_config.ini";
    }

    public static int toChannelId(PushConfig pushConfig) {
        // An enabled config maps to 1, the push channel, and a disabled one maps to 0.
        return pushConfig.isEnabled() ? 1 : 0;
    }

    public SharedPrefs getStorage() {
        return this.storage;
    }

    public void init(PushConfig pushConfig) {
        this.pushConfig = pushConfig;
        ensureChannelIdSaved();
        refreshChannelIdCache();
    }

    public boolean isPushChannelEnabled() {
        return getChannelId() == 1;
    }

    public void setListener(ConnectionListener connectionListener) {
        this.listener = connectionListener;
    }

    public int getChannelId() {
        int cachedId = this.channelIdCache.get();
        // This fast path takes no lock. The value -1 means not yet loaded, so the slow path checks
        // again under the lock.
        if (cachedId != -1) {
            return cachedId;
        }
        return readChannelIdWithSync();
    }

    public void setChannelId(int channelId) {
        if (!isValidChannelId(channelId)) {
            Logger2.fatalWithTag(TAG, "Invalid channelId: " + channelId);
            return;
        }
        // An id equal to the current one returns before any side effect, so a repeated server
        // answer does not restart or disable anything.
        if (channelId == getChannelId()) {
            Logger2.fatalWithTag(TAG, "Same channelId: " + channelId);
            return;
        }
        synchronized (this.lock) {
            writeChannelId(channelId);
        }
        // This is read after the write, so it reflects the new id.
        boolean pushChannelEnabled = isPushChannelEnabled();
        if (pushChannelEnabled) {
            WelsaRiaInitializer.startInit(AppContextHolder.getContext(), false);
        } else {
            ConnectClient.getInstance().disableService();
        }
        PushConfigManager.getInstance().refreshConfig();
        EventTracker.getInstance().registerNetworkCallback();
        if (this.listener != null) {
            // The listener receives true when the TaldaLor channel is now the active one, that is
            // when the id is 0.
            Logger2.fatalWithTag(TAG, "TaldaLorChannel enabled: " + (!pushChannelEnabled));
            this.listener.onStatusChanged(!pushChannelEnabled);
        }
    }

    public final void writeChannelId(int channelId) {
        this.storage.edit().putInt(KEY_PUSH_CHANNEL_ID, channelId).apply();
        this.channelIdCache.set(channelId);
        Logger2.fatalWithTag(TAG, "writeChannelId: " + channelId);
    }

    public final boolean isValidChannelId(int channelId) {
        return channelId == 0 || channelId == 1;
    }

    public final int readStoredChannelId() {
        // With nothing stored, the default comes from pushConfig, so calling this before init
        // throws NullPointerException.
        return this.storage.getInt(KEY_PUSH_CHANNEL_ID, this.pushConfig.isEnabled() ? 1 : 0);
    }

    public final int readChannelIdWithSync() {
        synchronized (this.lock) {
            int cachedId = this.channelIdCache.get();
            if (cachedId != -1) {
                return cachedId;
            }
            int storedId = readStoredChannelId();
            this.channelIdCache.set(storedId);
            Logger2.fatalWithTag(TAG, "readChannelIdWithSync: " + storedId);
            return storedId;
        }
    }

    public final void refreshChannelIdCache() {
        synchronized (this.lock) {
            int storedId = readStoredChannelId();
            this.channelIdCache.set(storedId);
            Logger2.fatalWithTag(TAG, "refreshChannelIdCache: " + storedId);
        }
    }

    public final void ensureChannelIdSaved() {
        synchronized (this.lock) {
            // Only an absent key is filled, so an id set earlier by a server check survives a
            // later init.
            if (!this.storage.contains(KEY_PUSH_CHANNEL_ID)) {
                Logger2.fatalWithTag(TAG, "saveChannelId when empty now!");
                writeChannelId(toChannelId(this.pushConfig));
            }
        }
    }
}
