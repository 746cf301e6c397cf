/*
 * Acts as a single shared entry point that decides whether a package may be shown a notification
 * permission prompt, and passes other state and log calls to the stores behind it. checkPermission
 * looks up the package's PopupConfig and version from ruleStore, checks the signature and enabled
 * status, then compares the counters in countStore with the config's quotas. It reports the first
 * check that fails as a CheckResult. createRequest gives each request the same countStore, so
 * prompts recorded there feed later quota checks, while the remaining methods read or update
 * stateStore and logStore.
 */
package com.heytap.mcs.addition.notifi;

import android.content.Context;

import app.notification.NumberLogHelper;

import app.log.McsLog;

import java.util.List;

import notifypermission.PermissionConfigStore;
import notifypermission.PopupConfig;
import notifypermission.PopupRecordStore;

import org.json.JSONArray;
import org.json.JSONException;

import notifystate.LogStore;
import notifystate.StateStore;

public class NotifiPermissionManager {

    /**
     * Values for the saved mode, choice and limit type; the setters below store only 1 or 2 and
     * treat any other value as MODE_ERROR.
     */
    public static final int MODE_ERROR = -1;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static NotifiPermissionManager instance;
    public final PopupRecordStore countStore;
    public final PermissionConfigStore ruleStore;
    public final StateStore stateStore;
    public final LogStore logStore;

    /**
     * Outcome of checkPermission: a CODE_* value, the config version read at check time, and the
     * matched config, which only CODE_OK results carry.
     */
    public static class CheckResult {
        public static final int CODE_OK = 0;
        public static final int CODE_NOT_FOUND = 1;
        public static final int CODE_REJECT_LIMIT = 2;
        public static final int CODE_DAILY_LIMIT = 3;
        public static final int CODE_TOTAL_LIMIT = 4;
        public static final int CODE_DISABLED = 5;
        public static final int CODE_UNUSED = 7;
        public static final int CODE_FAILED = -1;

        public final long version;
        public final int code;
        public final PopupConfig rule;

        /**
         * Results other than CODE_OK use this form, so their rule is null.
         */
        public CheckResult(int code, long version) {
            this(code, null, version);
        }

        public CheckResult(int code, PopupConfig rule, long version) {
            this.code = code;
            this.rule = rule;
            this.version = version;
        }

        public boolean isOk() {
            return code == CODE_OK;
        }
    }

    public NotifiPermissionManager() {
        this.countStore = new PopupRecordStore();
        this.ruleStore = new PermissionConfigStore();
        this.stateStore = new StateStore();
        this.logStore = new LogStore();
    }

    /**
     * Double-checked lazy creation: the unsynchronized read skips the lock once an instance
     * exists, and the second read inside the lock stops two racing threads from each building a
     * manager.
     */
    public static final NotifiPermissionManager getInstance() {
        NotifiPermissionManager result = instance;
        if (result == null) {
            synchronized (NotifiPermissionManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new NotifiPermissionManager();
                }
            }
        }
        return result;
    }

    public void setStringValue(String key, String value) {
        stateStore.putString(key, value);
    }

    public void putRules(JSONArray rules, long rule) throws JSONException {
        this.ruleStore.updateConfig(rules, rule);
    }

    public void resetState() {
       stateStore.resetState();
    }

    public void clearState() {
        stateStore.clearState();
    }

    public void recordPackages(List<String> packages) {
        logStore.insertPackages(packages);
    }

    public void resetFlags() {
        stateStore.resetFlags();
    }

    /**
     * The very first call marks the store initialized and returns true; every later call returns
     * the store's first-run-pending flag instead.
     */
    public boolean isFirstRun() {
        if (!stateStore.isInitialized()) {
            stateStore.markInitialized();
            return true;
        }

        return this.stateStore.isFirstRunPending();
    }

    /**
     * Checks run in a fixed order and the first failure decides the code: missing config,
     * signature, enabled status, reject quota, total quota, then daily quota.
     */
    public CheckResult checkPermission(String packageName, String signature) {
        PopupConfig rule = this.ruleStore.getConfig(packageName);
        // The version is read before any check, so every result carries it, including
        // CODE_NOT_FOUND.
        long version = this.ruleStore.getVersion();

        if (rule == null) {
            return new CheckResult(CheckResult.CODE_NOT_FOUND, version);
        }

        // A signature mismatch gets the same code as a missing config, so callers cannot tell the
        // two apart.
        if (!rule.sign.equals(signature)) {
            return new CheckResult(CheckResult.CODE_NOT_FOUND, version);
        }

        // A disabled config with status 1 gives CODE_DISABLED; any other status gives CODE_FAILED.
        if (!rule.isEnabled()) {
            if (rule.status == 1) {
                return new CheckResult(CheckResult.CODE_DISABLED, version);
            }
            return new CheckResult(CheckResult.CODE_FAILED, version);
        }

        int rejectCount = this.countStore.getRejectCount(packageName);
        if (McsLog.isLogEnabled()) {
            NumberLogHelper.logInt("rejectCount:", rejectCount);
        }
        // The limit is reached once the count equals the quota: with rQuota 3 and rejectCount 3, 3
        // <= 3 holds and the result is CODE_REJECT_LIMIT.
        if (rule.rQuota <= rejectCount) {
            return new CheckResult(CheckResult.CODE_REJECT_LIMIT, version);
        }

        int totalCount = this.countStore.getAllCount(packageName);
        if (McsLog.logEnabled) {
            NumberLogHelper.logInt("totalCount:", totalCount);
        }
        if (rule.tQuota <= totalCount) {
            return new CheckResult(CheckResult.CODE_TOTAL_LIMIT, version);
        }

        // The daily count is checked only after the reject and total counts pass, so a package
        // over several quotas reports the earliest one.
        int dailyLimit = this.countStore.getDailyCount(packageName);
        if (McsLog.logEnabled) {
            NumberLogHelper.logInt("dailyLimit:", dailyLimit);
        }
        if (rule.dQuota <= dailyLimit) {
            return new CheckResult(CheckResult.CODE_DAILY_LIMIT, version);
        }

        // Only this path attaches the matched config, so callers can read its settings after
        // isOk() is true.
        return new CheckResult(CheckResult.CODE_OK, rule, version);
    }

    public boolean isEnabled() {
        return this.stateStore.isEnabled();
    }

    public void flushLogs() {
       logStore.flush();
    }

    public void clearAllState() {
        this.stateStore.clearAll();
    }

    public void resetDaily() {
        stateStore.resetDaily();
    }

    public void clearCount(String packageName) {
        countStore.clearRecord(packageName);
    }

    public void markDismissed() {
        stateStore.markDismissed();
    }

    /**
     * The request gets this manager's countStore, so the prompts and rejections it records are the
     * counts the next checkPermission reads.
     */
    public NotifiPermissionRequest createRequest(Context context, String packageName, int userId, int requestType, int source) {
        return new NotifiPermissionRequest(context, packageName, userId, requestType, countStore, source);
    }

    public int getShownCount() {
        return this.stateStore.getShownCount();
    }

    public int getRejectedCount() {
        return this.stateStore.getRejectedCount();
    }

    public long getRuleVersion() {
        return this.ruleStore.getVersion();
    }

    public int getSavedMode() {
        return this.stateStore.getSavedMode();
    }

    public boolean isOpened() {
        return this.stateStore.isOpened();
    }

    public boolean isBlocked() {
        return this.stateStore.isBlocked();
    }

    public String getLastPackage() {
        return this.stateStore.getLastPackage();
    }

    public long getLastTime() {
        return this.stateStore.getLastTime();
    }

    public String getLastKey() {
        return this.stateStore.getLastKey();
    }

    public void resetLastPrompt() {
        this.stateStore.resetLastPrompt();
    }

    /**
     * Values other than 1 or 2 are changed to MODE_ERROR and dropped: setSavedMode(0) sets mode to
     * -1, returns, and leaves the stored mode as it was.
     */
    public void setSavedMode(int mode) {
        if (mode != 1 && mode != 2) {
            mode = MODE_ERROR;
        }

        if (mode == MODE_ERROR) {
            return;
        }
        stateStore.setSavedMode(mode);
    }

    /**
     * Uses the same 1-or-2 rule as setSavedMode; any other choice is ignored.
     */
    public void setSavedChoice(int choice) {
        if (choice != 1 && choice != 2) {
            choice = MODE_ERROR;
        }

        if (choice == MODE_ERROR) {
            return;
        }

        stateStore.setSavedChoice(choice);
    }

    /**
     * Same 1-or-2 rule; an invalid type leaves the stored limit type unchanged.
     */
    public void setLimitType(int type) {
        if (type != 1 && type != 2) {
            type = MODE_ERROR;
        }
        if (type == MODE_ERROR) {
            return;
        }
        stateStore.setLimitType(type);
    }

    public void setLastPackage(String packageName) {
        stateStore.setLastPackage(packageName);
    }
}
