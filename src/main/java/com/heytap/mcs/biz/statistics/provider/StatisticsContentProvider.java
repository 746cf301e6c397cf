package com.heytap.mcs.biz.statistics.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.statistics.StaticProcessTrackStatusManager;
import com.heytap.mcs.biz.statistics.StatisticBackupManager;
import com.heytap.mcs.biz.statistics.agent.OBusTrackApiService;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.push.proto.StorageProto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.notification.ExceptionLogHelper;

import app.data.StringConcatUtil;

import app.log.McsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理Provider事件上传
 */
public class StatisticsContentProvider extends ContentProvider {

    private static final String TAG = "StatisticsContentProvider";

    private static final String URI_PATH_TRACK_EVENT = "trackEvent";
    /**
     * The authority is built from TAG, giving "com.heytap.mcs.StatisticsContentProvider".
     */
    private static final String URI_AUTHORITY = "com.heytap.mcs." + TAG;
    private static final int URI_CODE_TRACK_EVENT = 1;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugLogTagged(TAG, "Statistics ContentProvider onCreate====");
        }
        // Registers the trackEvent path so that match() returns URI_CODE_TRACK_EVENT for it; any
        // other URI matches NO_MATCH.
        uriMatcher.addURI(URI_AUTHORITY, URI_PATH_TRACK_EVENT, URI_CODE_TRACK_EVENT);
        return true;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        // The count is raised before matching so that the decrement done in either branch below
        // always pairs with it.
        StaticProcessTrackStatusManager.getInstance().increaseDBAccessCount();
        int code = uriMatcher.match(uri);
        if (code == URI_CODE_TRACK_EVENT) {
            handleTrackEvent(contentValues);
        } else {
            // 统计状态管理器减1，如果需要退出的话
            StaticProcessTrackStatusManager.getInstance().minusDBAccessCountAndJudgeNeedExitProcess(getContext());
        }
        try {
            // The reply is the request URI with "/success" appended, e.g. ".../trackEvent" becomes
            // ".../trackEvent/success", whether or not the URI matched or the event was tracked.
            uri = Uri.parse(uri.toString() + "/success");
            if (McsLog.isLogEnabled()) {
                McsLog.debugLogTagged(TAG, "insert result content :" + uri.toString());
            }
            return uri;
        } catch (Exception ex) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(ex, new StringBuilder("insert() exception happened in uri parse :"), TAG);
            }
        }
        return uri;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Only insert is served by this provider; callers of the other operations get this
        // exception.
        throw new UnsupportedOperationException("Not yet implemented!");
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented!");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented!");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented!");
    }

    /**
     * 处理provider上传打点事件，事件从各属性获取，最终转发给 {@code OBusTrackApiService.trackInsert()}
     * @param values dbvalues
     */
    private void handleTrackEvent(@Nullable ContentValues values) {
        if (values == null) {
            McsLog.debugLogTagged(TAG, "handleTrackEvent values is null");
            // 统计状态管理器减1，如果需要退出的话
            StaticProcessTrackStatusManager.getInstance().minusDBAccessCountAndJudgeNeedExitProcess(getContext());
            return;
        }
        // track event
        String logTag = values.getAsString("logTap");
        String eventId = values.getAsString("eventId");
        String logMap = values.getAsString("logMap");
        try {
            // doTrack and backup share one try, so a throw from doTrack also skips the backup pass
            // for this call, while the Throwable catch still lets the count be lowered below.
            doTrack(logTag, eventId, logMap, 0);
            backup();
        } catch (Throwable ex) {
            /*捕获，统计务必不要崩*/
        }
        // 统计状态管理器减1，如果需要退出的话
        StaticProcessTrackStatusManager.getInstance().minusDBAccessCountAndJudgeNeedExitProcess(getContext());
    }

    // 主流程之外补救上传
    private void backup(){
        // Each key of the backup store identifies one saved event; no keys means there is nothing
        // to resend.
        String[] times = StatisticBackupManager.getInstance().allKeys();
        if (times == null || times.length == 0){
            if (McsLog.isLogEnabled()) {
                McsLog.debug("backup but null");
            }
            return;
        }
        for (String time : times){
            // Each entry is removed before it is tracked, and entries without an event id are
            // removed and dropped without being sent.
            StorageProto.StatisticData data = StatisticBackupManager.getInstance().removeByKey(time);
            if (data != null && data.hasEventId()) {
                doTrack(data.getLogTag(), data.getEventId(), data.getData(), data.getTime());
                // Counts one resent backup event per entry that reached doTrack.
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("push_event_backup_in_transmit_count");
            }
        }
    }

    private void doTrack(String logTag, String eventId, String logMap, long time) {
        // Nulls are normalised to empty strings so the log line and trackInsert never receive a
        // null tag or id.
        if (logTag == null) {
            logTag = "";
        }
        if (eventId == null) {
            eventId = "";
        }
        if (logMap == null) {
            logMap = "";
        }
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(StringConcatUtil.concat("handleTrackEvent logTap=", logTag, ", eventId=", eventId, ", logMap="), logMap, TAG);
        }
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(logMap)) {
                // A logMap that is not valid JSON throws here before assignment, so jsonObject
                // stays null, origin_time is not added and trackInsert receives a null object.
                jsonObject = new JSONObject(logMap);
            }
            // Only backed-up events pass a time above 0; logMap {"a":1} with time 1700 becomes
            // {"a":1,"origin_time":1700}, while an existing origin_time key is kept unchanged.
            if (time > 0) {
                if (null == jsonObject) {
                    jsonObject = new JSONObject();
                }
                if (!jsonObject.has("origin_time")) {
                    jsonObject.put("origin_time", time);
                }
            }
        } catch (JSONException e) {
            McsLog.errorTagged(TAG, "handleTrackEvent catch JSONException:" + e);
        }
        // Called even when jsonObject is null, which happens for an empty logMap with time 0 or
        // after a parse failure.
        OBusTrackApiService.getService().trackInsert(getContext(), jsonObject, logTag, eventId, false);
    }
}
