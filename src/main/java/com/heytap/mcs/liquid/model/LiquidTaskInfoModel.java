/*
 * Holds one liquid card task and converts it between three forms: a Gson JSON string through
 * toJsonString and fromJson, a ContentValues row written by toContentValues and read back by
 * parseLiquidTaskFromCursor, and an independent copy made by deepCloneModel. The JSON form carries
 * every non-transient field. The row form carries a fixed column set from LiquidTaskColumns that
 * leaves out taskType, requestId and callingUid, so those fields come back as 0 or null from a
 * cursor. Both ActionInfo fields are stored as nested JSON text inside their own columns. One
 * static Gson instance does all conversions, and because Gson skips transient fields,
 * deepCloneModel restores them by hand.
 */
package com.heytap.mcs.liquid.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.IntDef;

import com.google.gson.Gson;
import com.heytap.mcs.taldalor.model.message.ActionInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.dispatch.MessageStore;
import app.dispatch.ReportCallback;
import liquid.store.LiquidTaskColumns;

/**
 * One liquid (fluid cloud) card task: who asked for it, what it shows, its status, and the
 * callbacks that report back. It is kept as JSON in the task cache and as a row of
 * liquid_task_status; the callbacks and the icon uri live only in memory.
 */
public class LiquidTaskInfoModel {
    /**
     * Shared by every conversion in this class; Gson instances are thread-safe, so concurrent
     * calls may use it together.
     */
    private static final Gson GSON = new Gson();

    /**
     * Lint checks taskExitStatus against these values only at compile time; with SOURCE retention
     * nothing checks them at run time, so the field can hold any int, including one read from the
     * database.
     */
    @IntDef({0, 1, 2, 3, 4})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskExitStatus {
    }

    public String traceId;
    public String serviceCardInstanceId;
    /**
     * Compared against 3, 5, 8 and 10 in isCurrentStatusMileStone and written to the STATUS
     * column.
     */
    public int currentStatus;
    public String packageName;
    public String targetEntityName;
    public String token;
    public String desc;
    /**
     * Stored in the ACTION column as one nested JSON string, not as separate columns;
     * managerActionInfo is handled the same way in MANAGER_ACTION.
     */
    public ActionInfo actionInfo;
    public ActionInfo managerActionInfo;
    /**
     * Picks the label in cardTypeInfo: 1 and 2 have labels, and every other value maps to an empty
     * string.
     */
    public int bizType;
    public long taskCreateTime;
    public long statusUpdateTime;
    /**
     * Together with currentStatus this decides the milestone test, because status 5 counts only
     * when loadingType is 2.
     */
    public int loadingType;
    public String extInfo;
    public String serviceId;
    public long intentId;
    public String policyName;
    public String subdomain;
    public String metisEvent;
    public int eventCode;
    public String countDown;
    public int releaseUserPauseAction;
    public int taskExitStatus;
    public String title;
    public int percent;
    /**
     * taskType, requestId and callingUid travel in the JSON form but have no column in
     * toContentValues, so a task read back from the database has 0, null and 0 here.
     */
    public int taskType;
    public String requestId;
    public int callingUid;

    /**
     * The three transient fields are neither written nor read by Gson, so after fromJson or a
     * cursor read they are null until set again.
     */
    public transient MessageStore remoteCallback;
    public transient ReportCallback localCallback;
    public transient Uri iconUri;

    /**
     * A null input gives null and malformed JSON makes Gson throw; the transient fields of the
     * result are always null.
     */
    public static LiquidTaskInfoModel fromJson(String json) {
        return GSON.fromJson(json, LiquidTaskInfoModel.class);
    }

    /**
     * A copy that shares nothing mutable with the model but its callbacks and icon.
     */
    public static LiquidTaskInfoModel deepCloneModel(LiquidTaskInfoModel model) {
        if (model == null) {
            return null;
        }
        // The JSON round trip yields a fresh model with new ActionInfo objects but loses the
        // transient fields, so the next three lines put the same callback and uri references back.
        LiquidTaskInfoModel copy = fromJson(model.toJsonString());
        copy.remoteCallback = model.remoteCallback;
        copy.localCallback = model.localCallback;
        copy.iconUri = model.iconUri;
        return copy;
    }

    public String toJsonString() {
        // Nested ActionInfo objects are included; the transient fields are left out, and so are
        // null fields, which is Gson's default.
        return GSON.toJson(this);
    }

    /**
     * The key of the task in the task cache: one task per package and trace.
     */
    public String getLiquidTaskName() {
        // Example: packageName "pkg" and traceId "t1" give "pkg_t1"; a null part appears as the
        // text null.
        return packageName + "_" + traceId;
    }

    /**
     * The type reported with the card's events: 1 is a download, 2 a game countdown.
     */
    public String cardTypeInfo() {
        // Example: bizType 2 gives "game_countdown"; 0 or any unlisted value gives the empty
        // string, so the result is never null.
        switch (bizType) {
            case 1:
                return "client_download";
            case 2:
                return "game_countdown";
            default:
                return "";
        }
    }

    /**
     * Failed, cancelled, complete, and loaded for loading type 2 are the statuses that the card
     * shows as a milestone.
     */
    public boolean isCurrentStatusMileStone() {
        // Status 3, 8 or 10 counts whatever the loadingType. Example: status 5 with loadingType 1
        // gives false, and status 5 with loadingType 2 gives true.
        return currentStatus == 3 || currentStatus == 10 || currentStatus == 8
                || (currentStatus == 5 && loadingType == 2);
    }

    public String getLoadingTaskType() {
        // Returns the numeric loading type as decimal text, so 2 becomes "2".
        return String.valueOf(loadingType);
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getServiceCardInstanceId() {
        return serviceCardInstanceId;
    }

    public void setServiceCardInstanceId(String serviceCardInstanceId) {
        this.serviceCardInstanceId = serviceCardInstanceId;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(String targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public ActionInfo getManagerActionInfo() {
        return managerActionInfo;
    }

    public void setManagerActionInfo(ActionInfo managerActionInfo) {
        this.managerActionInfo = managerActionInfo;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public long getTaskCreateTime() {
        return taskCreateTime;
    }

    public void setTaskCreateTime(long taskCreateTime) {
        this.taskCreateTime = taskCreateTime;
    }

    public long getStatusUpdateTime() {
        return statusUpdateTime;
    }

    public void setStatusUpdateTime(long statusUpdateTime) {
        this.statusUpdateTime = statusUpdateTime;
    }

    public int getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public long getIntentId() {
        return intentId;
    }

    public void setIntentId(long intentId) {
        this.intentId = intentId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getMetisEvent() {
        return metisEvent;
    }

    public void setMetisEvent(String metisEvent) {
        this.metisEvent = metisEvent;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public String getCountDown() {
        return countDown;
    }

    public void setCountDown(String countDown) {
        this.countDown = countDown;
    }

    public int getReleaseUserPauseAction() {
        return releaseUserPauseAction;
    }

    public void setReleaseUserPauseAction(int releaseUserPauseAction) {
        this.releaseUserPauseAction = releaseUserPauseAction;
    }

    /**
     * The annotation makes lint check callers against the TaskExitStatus values 0 to 4.
     */
    @TaskExitStatus
    public int getTaskExitStatus() {
        return taskExitStatus;
    }

    public void setTaskExitStatus(@TaskExitStatus int taskExitStatus) {
        this.taskExitStatus = taskExitStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getCallingUid() {
        return callingUid;
    }

    public void setCallingUid(int callingUid) {
        this.callingUid = callingUid;
    }
    public MessageStore getRemoteCallback() {
        return remoteCallback;
    }

    public void setRemoteCallback(MessageStore remoteCallback) {
        this.remoteCallback = remoteCallback;
    }

    public ReportCallback getLocalCallback() {
        return localCallback;
    }

    public void setLocalCallback(ReportCallback localCallback) {
        this.localCallback = localCallback;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public ContentValues toContentValues() {
        // The keys written here must match the ones read in parseLiquidTaskFromCursor, or a field
        // is lost on a save and load round trip.
        ContentValues values = new ContentValues();
        values.put(LiquidTaskColumns.Columns.TRACE_ID, traceId);
        values.put(LiquidTaskColumns.Columns.SERVICE_CARD_INSTANCE_ID, serviceCardInstanceId);
        values.put(LiquidTaskColumns.Columns.STATUS, currentStatus);
        values.put(LiquidTaskColumns.Columns.PACKAGE_NAME, packageName);
        values.put(LiquidTaskColumns.Columns.TARGET_NAME, targetEntityName);
        values.put(LiquidTaskColumns.Columns.TOKEN, token);
        values.put(LiquidTaskColumns.Columns.DESC, desc);
        // A null actionInfo is written as the JSON text null, which Gson turns back into null when
        // the row is read.
        values.put(LiquidTaskColumns.Columns.ACTION, GSON.toJson(actionInfo));
        values.put(LiquidTaskColumns.Columns.MANAGER_ACTION, GSON.toJson(managerActionInfo));
        values.put(LiquidTaskColumns.Columns.BIZ_TYPE, bizType);
        values.put(LiquidTaskColumns.Columns.CREATE_TIME, taskCreateTime);
        values.put(LiquidTaskColumns.Columns.UPDATE_TIME, statusUpdateTime);
        values.put(LiquidTaskColumns.Columns.LOADING_TYPE, loadingType);
        values.put(LiquidTaskColumns.Columns.EXT_INFO, extInfo);
        values.put(LiquidTaskColumns.Columns.SERVICE_ID, serviceId);
        values.put(LiquidTaskColumns.Columns.INTENT_ID, intentId);
        values.put(LiquidTaskColumns.Columns.POLICY_NAME, policyName);
        values.put(LiquidTaskColumns.Columns.SUBDOMAIN, subdomain);
        values.put(LiquidTaskColumns.Columns.METIS_EVENT, metisEvent);
        values.put(LiquidTaskColumns.Columns.EVENT_CODE, eventCode);
        values.put(LiquidTaskColumns.Columns.COUNT_DOWN, countDown);
        values.put(LiquidTaskColumns.Columns.RELEASE_USER_PAUSE_ACTION, releaseUserPauseAction);
        values.put(LiquidTaskColumns.Columns.TASK_EXIT_STATUS, taskExitStatus);
        values.put(LiquidTaskColumns.Columns.TITLE, title);
        values.put(LiquidTaskColumns.Columns.PERCENT, percent);
        return values;
    }

    public static LiquidTaskInfoModel parseLiquidTaskFromCursor(Cursor cursor) {
        // Reads the row the cursor is already positioned on, so the caller must move the cursor
        // first. A column missing from the projection leaves its field at null or 0 instead of
        // throwing.
        LiquidTaskInfoModel model = new LiquidTaskInfoModel();
        model.traceId = getString(cursor, LiquidTaskColumns.Columns.TRACE_ID);
        model.serviceCardInstanceId = getString(cursor, LiquidTaskColumns.Columns.SERVICE_CARD_INSTANCE_ID);
        model.currentStatus = getInt(cursor, LiquidTaskColumns.Columns.STATUS);
        model.packageName = getString(cursor, LiquidTaskColumns.Columns.PACKAGE_NAME);
        model.targetEntityName = getString(cursor, LiquidTaskColumns.Columns.TARGET_NAME);
        model.token = getString(cursor, LiquidTaskColumns.Columns.TOKEN);
        model.desc = getString(cursor, LiquidTaskColumns.Columns.DESC);
        // Parses the nested JSON of the action column; a null column gives a null ActionInfo, and
        // malformed text makes Gson throw out of the whole parse.
        model.actionInfo = GSON.fromJson(getString(cursor, LiquidTaskColumns.Columns.ACTION), ActionInfo.class);
        model.managerActionInfo = GSON.fromJson(getString(cursor, LiquidTaskColumns.Columns.MANAGER_ACTION), ActionInfo.class);
        model.bizType = getInt(cursor, LiquidTaskColumns.Columns.BIZ_TYPE);
        model.taskCreateTime = getLong(cursor, LiquidTaskColumns.Columns.CREATE_TIME);
        model.statusUpdateTime = getLong(cursor, LiquidTaskColumns.Columns.UPDATE_TIME);
        model.loadingType = getInt(cursor, LiquidTaskColumns.Columns.LOADING_TYPE);
        model.extInfo = getString(cursor, LiquidTaskColumns.Columns.EXT_INFO);
        model.serviceId = getString(cursor, LiquidTaskColumns.Columns.SERVICE_ID);
        model.intentId = getLong(cursor, LiquidTaskColumns.Columns.INTENT_ID);
        model.policyName = getString(cursor, LiquidTaskColumns.Columns.POLICY_NAME);
        model.subdomain = getString(cursor, LiquidTaskColumns.Columns.SUBDOMAIN);
        model.metisEvent = getString(cursor, LiquidTaskColumns.Columns.METIS_EVENT);
        model.eventCode = getInt(cursor, LiquidTaskColumns.Columns.EVENT_CODE);
        model.countDown = getString(cursor, LiquidTaskColumns.Columns.COUNT_DOWN);
        model.releaseUserPauseAction = getInt(cursor, LiquidTaskColumns.Columns.RELEASE_USER_PAUSE_ACTION);
        model.taskExitStatus = getInt(cursor, LiquidTaskColumns.Columns.TASK_EXIT_STATUS);
        model.title = getString(cursor, LiquidTaskColumns.Columns.TITLE);
        model.percent = getInt(cursor, LiquidTaskColumns.Columns.PERCENT);
        return model;
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a column the cursor does not have, and that case is mapped
        // to null here.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        // A missing column gives 0 rather than an exception.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        // Follows the same rule as getInt, for the time and intent id columns.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    @Override
    public String toString() {
        // Puts the class name before the Gson JSON, so the text shows the non-null fields but
        // never the callbacks or icon uri.
        return "LiquidTaskInfoModel" + toJsonString();
    }
}
