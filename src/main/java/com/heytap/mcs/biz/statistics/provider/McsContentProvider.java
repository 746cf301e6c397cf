/*
 * Accepts notification exposure reports that other processes insert through a content resolver,
 * and forwards them as statistics events. insert checks the URI against the matcher filled in
 * onCreate. handleTrackEvent then looks for the notification_expose value, which holds a JSON
 * array of string maps, and reportNotificationExpose parses it so that reportExposeEvent turns
 * each map into one push_expose event. Forwarding happens only while the remote config switch
 * messageExposureReportSwitch is true. A separate static method writes the is_mcs_upload system
 * setting, and the other provider operations all throw.
 */
package com.heytap.mcs.biz.statistics.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config7.ConfigManager;
import app.device2.DeviceIdUtil;
import app.log.McsLog;
import app.launch.DebugLog;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.data.NotificationExposeKeys;
import com.heytap.mcs.taldalor.mmkv.DeviceIdStore;
import com.heytap.mcs.utils.ListJsonUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mcs contentProvider such as:context.getContentResolver()
 * .insert(McsContentProvider.CONTENT_URI, contentValues)。
 */
public class McsContentProvider extends ContentProvider {

    /**
     * AUTHORITY and TRACK_EVENT_PATH combine into CONTENT_URI, which is the only URI insert
     * accepts and also the base of the success and failed URIs it returns.
     */
    public static final String AUTHORITY = "com.heytap.mcs.provider";
    public static final String TRACK_EVENT_PATH = "track_event";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TRACK_EVENT_PATH);
    private static final String NOTIFICATION_EXPOSE = "notification_expose";
    private static final int TRACK_EVENT = 1;

    /**
     * The matcher starts empty and gets its single pattern only in onCreate, so a match tried
     * before onCreate returns NO_MATCH.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * 设置 MCS 是否允许上传曝光数据
     */
    public static void settingMcsExposure(boolean isMessageExposureReport) {
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("McsContentProvider settingMcsExposure isMessageExposureReport=", isMessageExposureReport);
        }

        Context context = BaseApplication.getAppContext();
        // The flag is stored as the integer 1 for true or 0 for false under the system setting
        // is_mcs_upload.
        Settings.System.putIntForUser(
                context.getContentResolver(),
                "is_mcs_upload",
                isMessageExposureReport ? 1 : 0,
                -2);
    }

    /**
     * Builds and sends one push_expose event from a single map of string fields; a null entry in
     * the parsed list is skipped rather than failing.
     */
    private static void reportExposeEvent(Map valueMap) {
        if (valueMap == null) {
            return;
        }
        // The push id fills the event's message id and is also appended below under its own key; a
        // key absent from the map reads as null.
        EventModel.Builder builder = new EventModel.Builder(BaseApplication.getAppContext())
                .messageId((String) valueMap.get(NotificationExposeKeys.PUSH_ID))
                .userId((String) valueMap.get(NotificationExposeKeys.USER_ID))
                .logTag("10002")
                .bizDeviceContext(DeviceIdUtil.getImei(BaseApplication.appContext), DeviceIdStore.getInstance().getDeviceId())
                .packageName((String) valueMap.get(NotificationExposeKeys.PKG));
        builder.eventName("push_expose");
        // Each exposure field is copied under the same key it had in the map, so map keys not
        // listed here are not sent.
        builder.appendKey(NotificationExposeKeys.CHANNEL_ID, (String) valueMap.get(NotificationExposeKeys.CHANNEL_ID));
        builder.appendKey(NotificationExposeKeys.CHANNEL_NAME, (String) valueMap.get(NotificationExposeKeys.CHANNEL_NAME));
        builder.appendKey(NotificationExposeKeys.DISPLAY_LOCATION, (String) valueMap.get(NotificationExposeKeys.DISPLAY_LOCATION));
        builder.appendKey(NotificationExposeKeys.NOTIFICATION_ID, (String) valueMap.get(NotificationExposeKeys.NOTIFICATION_ID));
        builder.appendKey(NotificationExposeKeys.PKG, (String) valueMap.get(NotificationExposeKeys.PKG));
        builder.appendKey(NotificationExposeKeys.POST_SCREEN_ORIENTATION, (String) valueMap.get(NotificationExposeKeys.POST_SCREEN_ORIENTATION));
        builder.appendKey(NotificationExposeKeys.PUSH_ID, (String) valueMap.get(NotificationExposeKeys.PUSH_ID));
        builder.appendKey(NotificationExposeKeys.RESIDENT_NOTIFICATION, (String) valueMap.get(NotificationExposeKeys.RESIDENT_NOTIFICATION));
        builder.appendKey(NotificationExposeKeys.TYPE, (String) valueMap.get(NotificationExposeKeys.TYPE));
        builder.appendKey(NotificationExposeKeys.GROUP_KEY, (String) valueMap.get(NotificationExposeKeys.GROUP_KEY));
        builder.appendKey(NotificationExposeKeys.GROUPED, (String) valueMap.get(NotificationExposeKeys.GROUPED));
        builder.appendKey(NotificationExposeKeys.LOCATION, (String) valueMap.get(NotificationExposeKeys.LOCATION));
        builder.appendKey(NotificationExposeKeys.TALDALOR_SHOW_TYPE, (String) valueMap.get(NotificationExposeKeys.TALDALOR_SHOW_TYPE));
        builder.appendKey(NotificationExposeKeys.NOTIFICATION_TYPE, (String) valueMap.get(NotificationExposeKeys.NOTIFICATION_TYPE));
        builder.appendKey(NotificationExposeKeys.POST_TIME, (String) valueMap.get(NotificationExposeKeys.POST_TIME));
        builder.appendKey(NotificationExposeKeys.IS_TOP, (String) valueMap.get(NotificationExposeKeys.IS_TOP));
        builder.appendKey(NotificationExposeKeys.IS_UNFOLD, (String) valueMap.get(NotificationExposeKeys.IS_UNFOLD));
        builder.appendKey(NotificationExposeKeys.IS_TOP_SHOW, (String) valueMap.get(NotificationExposeKeys.IS_TOP_SHOW));
        builder.appendKey(NotificationExposeKeys.NOTIFICATION_SOURCE, (String) valueMap.get(NotificationExposeKeys.NOTIFICATION_SOURCE));
        builder.appendKey(NotificationExposeKeys.IS_BOTTOM, (String) valueMap.get(NotificationExposeKeys.IS_BOTTOM));
        builder.appendKey(NotificationExposeKeys.IS_COMMERCIAL, (String) valueMap.get(NotificationExposeKeys.IS_COMMERCIAL));
        // The finished event goes to the statistics entry point, once per map in the inserted
        // list.
        OplusStatistics.onCommon(BaseApplication.appContext, builder.create());
    }

    /**
     * Scans every key of the inserted values but acts only on notification_expose; any other key
     * is only logged.
     */
    private void handleTrackEvent(ContentValues values) {
        if (values == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("McsContentProvider handleTrackEvent ContentValues is null====");
            }
            return;
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("McsContentProvider handleTrackEvent ContentValues contains====");
            }
        }

        Set<String> keys = values.keySet();
        for (String key : keys) {
            // When logging is on, each value is logged in full, which for notification_expose is
            // the whole JSON payload.
            if (McsLog.logEnabled) {
                McsLog.debug("McsContentProvider handleTrackEvent " + key + " = " + values.get(key));
            }
            if (key.equals(NOTIFICATION_EXPOSE)) {
                // 曝光上报开关为true才上报
                final boolean isExposureReport = ConfigManager.getInstance().getBooleanOrDefault("messageExposureReportSwitch", false);
                // If the switch is off, or absent from config, since the default is false, the
                // method returns at once, and any keys not yet visited are not even logged.
                if (!isExposureReport) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("McsContentProvider handleTrackEvent isExposureReport = false");
                    }
                    return;
                }
                Object obj = values.get(key);
                // A null value is ignored; any other value is passed on in its string form, the
                // JSON text.
                if (obj != null) {
                    reportNotificationExpose(obj.toString());
                }
            }
        }
    }

    /**
     * Parses data as a JSON array of objects with string values, so a two-element array gives two
     * maps and two events. Any exception from parsing or from sending is logged and swallowed, so
     * insert still reports success, and an exception partway through stops the remaining maps.
     */
    private void reportNotificationExpose(String data) {
        try {
            List<Map<String, String>> valueMapList = ListJsonUtils.fromJson(
                    data,
                    ListJsonUtils.listType(
                            ListJsonUtils.mapType(String.class, String.class)));
            valueMapList.forEach(McsContentProvider::reportExposeEvent);
        } catch (Exception e) {
            McsLog.error(e);
        }
    }

    @Override
    public boolean onCreate() {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("McsContentProvider onCreate====");
        }
        // Registers the only pattern insert matches; it is added to the static matcher each time a
        // provider instance is created.
        sUriMatcher.addURI(AUTHORITY, TRACK_EVENT_PATH, TRACK_EVENT);
        return true;
    }

    /**
     * Only insert is supported; delete, getType, query and update each throw
     * UnsupportedOperationException to the caller.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // A matching URI returns CONTENT_URI/success even when the values were null, the switch
        // was off or parsing failed, so success only means the URI was accepted; any other URI
        // gets CONTENT_URI/failed instead of an exception.
        if (sUriMatcher.match(uri) == TRACK_EVENT) {
            handleTrackEvent(values);
            return Uri.withAppendedPath(CONTENT_URI, "success");
        }

        return Uri.withAppendedPath(CONTENT_URI, "failed");
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, @Nullable String selection, @Nullable String[]
            selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
