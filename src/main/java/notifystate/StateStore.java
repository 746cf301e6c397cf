package notifystate;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.mcs.utils.DebugLog;

/**
 * The notification white list's state. Channels: 1 the server's list, 2 the ROM's (RUS) list; the
 * config channel is the one asked for, the data channel the one whose list is stored. Also the
 * stored lists' versions, whether the native permission config is still to apply, and whether the
 * last request failed.
 */
public class StateStore extends MmkvWrapper {
    public static final String storeName = "mmkv_com.heytap.mcs.notification.white.list.state";
    private static final String configChannelKey = "config_channel";
    private static final String dataChannelKey = "data_channel";
    private static final String listVersionKey = "list_version";
    private static final String rusVersionKey = "rus_version";
    private static final String rusConfigIdKey = "rus_config_id";
    private static final String nativePendingKey = "native_config_pending";
    private static final String initializedKey = "initialized";
    private static final String requestFailedKey = "request_failed";

    public StateStore() {
        super(storeName, 2);
    }

    /**
     * The ROM list's version and the id of the ROM row it came from, stored once it is applied.
     */
    public void putString(String version, String configId) {
        setStringData(rusVersionKey, version);
        setStringData(rusConfigIdKey, configId);
    }

    /**
     * The native config has been applied.
     */
    public void resetState() {
        setBooleanData(nativePendingKey, false);
    }

    public void clearState() {
        setBooleanData(requestFailedKey, false);
    }

    public void resetFlags() {
        setBooleanData(requestFailedKey, true);
    }

    public boolean isInitialized() {
        return getBooleanData(initializedKey, false);
    }

    public void markInitialized() {
        setBooleanData(initializedKey, true);
    }

    public boolean isFirstRunPending() {
        return isEnabled();
    }

    /**
     * The native permission config is still to apply.
     */
    public boolean isEnabled() {
        return getBooleanData(nativePendingKey, true);
    }

    /**
     * The ROM list was cleared, so its version no longer holds.
     */
    public void resetDaily() {
        removeValueForKey(rusVersionKey);
        removeValueForKey(rusConfigIdKey);
    }

    /**
     * The stored white list is gone or stale: the next list is taken whole and the native config
     * applies again.
     */
    public void markDismissed() {
        removeValueForKey(listVersionKey);
        setBooleanData(nativePendingKey, true);
    }

    public int getShownCount() {
        return getSavedMode();
    }

    public int getRejectedCount() {
        return getIntData(dataChannelKey, 1);
    }

    public int getSavedMode() {
        return getIntData(configChannelKey, 1);
    }

    public boolean isOpened() {
        return !isEnabled();
    }

    public boolean isBlocked() {
        return getBooleanData(requestFailedKey, false);
    }

    public String getLastPackage() {
        return getStringData(listVersionKey, "");
    }

    /**
     * The ROM list's version as a number; 0 while none is stored or it is not a number.
     */
    public long getLastTime() {
        String version = getLastKey();
        try {
            return TextUtils.isEmpty(version) ? 0L : Long.parseLong(version);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getLastKey() {
        return getStringData(rusVersionKey, "");
    }

    public void resetLastPrompt() {
        DebugLog.record("white_list", "white list updated, version " + getLastPackage());
    }

    public void setSavedMode(int mode) {
        setIntData(configChannelKey, mode);
    }

    public void setSavedChoice(int choice) {
        setIntData(dataChannelKey, choice);
    }

    public void setLimitType(int type) {
        setSavedMode(type);
    }

    public void setLastPackage(String version) {
        setStringData(listVersionKey, version);
    }
}
