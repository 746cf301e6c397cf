/*
 * Tracks which packages have their ongoing notifications blocked or made clearable, using one
 * shared instance. initialize reads a JSON array of {pkg, type} entries from the ongoing MMKV
 * store into the two sets, and the setters can replace either set later. isBlockApp and
 * isClearableApp are plain membership checks on whatever sets are current.
 */
package app.notification;

import android.text.TextUtils;

import app.log.McsLog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.HashSet;
import java.util.Set;

public class OngoingNotificationConfig {


    public static final String TAG = "OngoingNotificationConfigMgr";

    /**
     * Only typeBlock and typeClearable are acted on; entries with typeDefault or any other type
     * are dropped.
     */
    public static final int typeDefault = 1;
    public static final int typeBlock = 2;
    public static final int typeClearable = 3;

    public static final String keyPkg = "pkg";
    public static final String keyType = "type";

    /**
     * Both sets are replaced whole, never changed in place, by parseAppConfig and the setters.
     */
    public Set<String> clearableAppSet = new HashSet<>();
    public Set<String> blockAppSet = new HashSet<>();


    public static OngoingNotificationConfig getInstance() {
        return OngoingConfigHolder.getInstance();
    }

    public static class OngoingConfigHolder {
        public static final OngoingNotificationConfig instance = new OngoingNotificationConfig();

        public static OngoingNotificationConfig getInstance() {
            return instance;
        }
    }

    public OngoingNotificationConfig() {
    }


    public void initialize() {
        parseAppConfig();
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "initializeData mClearAbleAppSet = " + clearableAppSet + "\n" +
                    "mBlockAppSet = " + blockAppSet);
        }
    }


    public boolean isBlockApp(String pkg) {
        if (blockAppSet != null) {
            return blockAppSet.contains(pkg);
        }
        return false;
    }

    public boolean isClearableApp(String pkg) {
        if (clearableAppSet != null) {
            return clearableAppSet.contains(pkg);
        }
        return false;
    }


    // Reads the stored JSON array of {pkg, type} entries into the block and clearable sets.
    public final void parseAppConfig() {

        String data = OngoingNotificationMmkvManager.OngoingMmkvHolder.getInstance().getStringData("ongoing_notification_app_manager", "");

        // When no data is stored, the current sets stay as they are.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        JsonArray jsonArray;
        try {
            jsonArray = new Gson().fromJson(data, JsonArray.class);
        } catch (JsonSyntaxException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.warnTagged(TAG, "parseAndInitApps: Invalid JSON data = " + data);
            }
            return;
        }

        if (jsonArray == null || jsonArray.size() == 0) {
            return;
        }

        // The new sets are filled in temporaries and only swapped in after the whole array has
        // been read, so an error on any element leaves the previous sets intact.
        Set<String> tempClearAbleAppSet = new HashSet<>();
        Set<String> tempBlockAppSet = new HashSet<>();

        try {
            // For example, [{"pkg":"a","type":2},{"pkg":"b","type":3},{"pkg":"c","type":1}] gives
            // block {a} and clearable {b}; "c" is dropped, and a package listed twice is stored
            // once per set.
            for (JsonElement jsonElement : jsonArray) {
                // A non-object element, or a type that is not a number, throws here and lands in
                // the catch below.
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                if (jsonObject.has(keyPkg) && jsonObject.has(keyType)) {
                    if (jsonObject.get(keyType).getAsInt() == typeBlock) {
                        tempBlockAppSet.add(jsonObject.get(keyPkg).getAsString());
                    } else if (jsonObject.get(keyType).getAsInt() == typeClearable) {
                        tempClearAbleAppSet.add(jsonObject.get(keyPkg).getAsString());
                    }
                }
            }
            blockAppSet = tempBlockAppSet;
            clearableAppSet = tempClearAbleAppSet;
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.warnTagged(TAG, "parseAndInitApps: Failed to parse. data = " + data);
            }
        }
    }

    /**
     * A null argument is ignored, and the caller's set is kept by reference, so later changes the
     * caller makes to it show up here.
     */
    public synchronized void setBlockApps(Set<String> blockApps) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "updateBlockApps:");
        }
        if (blockApps != null) {
            blockAppSet = blockApps;
            if (McsLog.isDebugEnabled()) {
                McsLog.debugTagged(TAG, "updateBlockApps mBlockAppSet = " + blockAppSet);
            }
        }
    }

    public synchronized void setClearableApps(Set<String> clearableApps) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "updateClearAbleApps:");
        }
        if (clearableApps != null) {
            clearableAppSet = clearableApps;
            if (McsLog.isDebugEnabled()) {
                McsLog.debugTagged(TAG, "updateClearAbleApps mClearAbleAppSet = " + clearableAppSet);
            }
        }
    }
}
