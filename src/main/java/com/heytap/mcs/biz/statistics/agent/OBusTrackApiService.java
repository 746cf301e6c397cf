/*
 * Lazy singleton that sets up TrackApi for two fixed channel ids and sends events through it.
 * trackInsert and flush each run initStaticEngine on first use. That call configures TrackApi with
 * a region-based config, then gives each channel id an app id, secret and a client_id object, and
 * only then sets hasInit. trackInsert sends an event with or without properties. From the TrackApi
 * callback it stores any failed event in the missed-event table, increments a failure counter, and
 * on every outcome has StaticProcessTrackStatusManager decrement its DB access count.
 */
package com.heytap.mcs.biz.statistics.agent;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.StaticProcessTrackStatusManager;
import com.heytap.mcs.biz.statistics.provider.StaticDBUtils;
import com.heytap.mcs.biz.statistics.util.OBusTrackUtil;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.oplus.nearx.track.TrackApi;

import androidx.annotation.NonNull;

import app.context.AppContextHolder;
import app.data.StringConcatUtil;
import device.DeviceInfo2;
import app.device2.DeviceIdUtil;
import logging.BoolLogAppender;
import app.log.McsLog;
import app.notification.LogHelper;
import app.notify.oplus.OplusNotifyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class OBusTrackApiService implements IObusTrackApi {

    public static final String TAG = "OBusTrackUtil";
    /**
     * Static event sdk has init
     */
    private volatile boolean hasInit = false;

    /**
     * Private so that the holder's instance is the only one.
     */
    private OBusTrackApiService() {
    }

    /**
     * Static Holder Class
     */
    public static class OBusTrackApiServiceInstanceHolder {
        /**
         * Created when the holder class is first loaded, on the first getService call; JVM class
         * initialization makes that creation thread-safe.
         */
        static OBusTrackApiService sInstance = new OBusTrackApiService();
    }

    /**
     * get OBusTrackUtil single instance
     *
     * @return OBusTrackUtil single instance
     */
    public static OBusTrackApiService getService() {
        return OBusTrackApiServiceInstanceHolder.sInstance;
    }


    /**
     * 初始化Static
     */
    private void initOBusTrack(Context context, boolean isDebugMode) {
        // fall back to the device region when the provider has none
        String region = McsRegionUtil.getProviderRegion();
        if (TextUtils.isEmpty(region)) {
            region = DeviceInfo2.getRegionCode();
        }

        TrackApi.c_2.a_2 configBuilder = new TrackApi.c_2.a_2(region);
        configBuilder.c = true;
        TrackApi.c_2.a_2 pLog = configBuilder.v(new OBusHLogHook()
        );
        pLog.g = isDebugMode;
        TrackApi.c_2 config = new TrackApi.c_2(pLog);

        // init obus config
        TrackApi.X(AppContextHolder.getApplication(), config);

        // Both channel ids are set up on every init. flush and the no-properties send use these
        // same ids, while the send with properties picks its id through OBusTrackUtil.getAppId.
        innerInitOBusTrack(context, 20123L, "YOUR_APP_ID", "YOUR_APP_SECRET");

        innerInitOBusTrack(context, 143701L, "YOUR_SECOND_APP_ID", "YOUR_SECOND_APP_SECRET");

        // Set only after both channels are configured, so an exception before this point leaves it
        // false and the next call runs the setup again.
        hasInit = true;
    }


    /**
     * Initializes tracking for one app id and sets its client_id.
     */
    static private void innerInitOBusTrack(final Context context$, final long channelAppId,
                                           String appId$, String appSecret$) {

        TrackApi.b_2.a_2 appconfig = new TrackApi.b_2.a_2(appId$, appSecret$);
        TrackApi.b_2 curmodulleConfig = new TrackApi.b_2(appconfig);
        TrackApi.x(channelAppId).K(curmodulleConfig);

        JSONObject superProperties = new JSONObject();
        try {
            // client_id comes from DeviceIdUtil.getImei; if the put throws, the JSON object is not
            // passed to TrackApi for this channel id.
            superProperties.put("client_id", DeviceIdUtil.getImei(context$
            ));
            TrackApi.x(channelAppId).Q(superProperties);

        } catch (JSONException e) {
        }
    }

    /**
     * 初始化Static后立即上传本地JSONObject事件日志。
     *
     * @param context context
     */
    @Override
    public void flush(Context context, int cleanDBEvent) {
        // Initializes in debug mode if needed, then calls n() on the TrackApi instance for each of
        // the two channel ids.
        if (!hasInit) {
            initStaticEngine(context, true);
        }
        TrackApi.x(20123L).n();
        TrackApi.x(143701L).n();
    }

    /**
     * 初始化Static-engine
     */
    public void initStaticEngine(Context context, boolean isDebug) {
        // Does not check hasInit itself, so each call runs the whole setup again.
        TrackApi.m(isDebug);
        initOBusTrack(context, isDebug);

    }

    public boolean isInit() {
        return hasInit;
    }

    /**
     * Tracks the event; when tracking fails the event is saved to the missed event table.
     */
    @Override
    public void trackInsert(final Context context, JSONObject properties, final String logTag, final String eventName, final boolean isImmediate) {

        // First-use debug mode: false on legacy ROMs as reported by OplusNotifyHelper, otherwise
        // true in the main process and false in any other process.
        if (!hasInit) {
            if (OplusNotifyHelper.isLegacyRom()) {
                initStaticEngine(context, false);
            } else if (AppContextHolder.isMainProcess()) {
                initStaticEngine(context, true);
            } else {
                initStaticEngine(context, false);
            }
        }

        if (properties != null) {
            // The string is captured before the properties are handed to TrackApi, so a failure
            // backup stores the properties as they were at send time.
            final String propertiesJsonString = properties.toString();
            // The channel id is chosen per event from the properties by OBusTrackUtil.getAppId.
            TrackApi.x(OBusTrackUtil.getAppId(properties)).e0(
                    logTag, eventName,
                    properties, new TrackApi.d_2() {
                        @Override
                        @SuppressLint("LongLogTag")
                        public void onTrackEvent(@NonNull String s, @NonNull String s1, boolean success) {
                            if (McsLog.isLogEnabled()) {
                                BoolLogAppender.appendAndLog(StringConcatUtil.concat("track action --s: ", s, "  s1  ", s1, "  result "), success, TAG);
                            }

                            if (!success) {
                                // The backup row holds the log tag under the logTap column, the
                                // event name, the time of the callback rather than the event's own
                                // time, and the JSON string.
                                ContentValues values = new ContentValues();
                                values.put("logTap", logTag);
                                values.put("eventId", eventName);
                                values.put("eventTime", System.currentTimeMillis());
                                values.put("logMap", propertiesJsonString);
                                //备份
                                StaticDBUtils.insertMissedEventTable(context, values);
                                if (McsLog.logEnabled) {
                                    McsLog.debugTagged(TAG, "onTrackEvent with properties failed ----");
                                }
                                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("static_failed_in_insert_count");
                            } else {
                                if (McsLog.logEnabled) {
                                    McsLog.debugTagged(TAG, "onTrackEvent with properties successed  >>>>>>>>");
                                }
                            }

                            // Runs on success and on failure alike, so each callback decrements
                            // the count exactly once.
                            StaticProcessTrackStatusManager.getInstance().minusDBAccessCountAndJudgeNeedExitProcess(context);
                        }
                    });
        } else {
            // Without properties the event always goes to the first channel id, and its failure
            // backup row has no logMap value.
            TrackApi.x(20123L).a0(logTag, eventName,
                    new TrackApi.d_2() {
                        @Override
                        public void onTrackEvent(@NonNull String s, @NonNull String s1, boolean success) {
                            if (McsLog.isLogEnabled()) {
                                LogHelper.logFlag("track action -- result 2 -- ", success, TAG);
                            }
                            if (!success) {
                                ContentValues values = new ContentValues();
                                values.put("logTap", logTag);
                                values.put("eventId", eventName);
                                values.put("eventTime", System.currentTimeMillis());
                                //备份
                                StaticDBUtils.insertMissedEventTable(context, values);

                                if (McsLog.logEnabled) {
                                    McsLog.debugTagged(TAG, "onTrackEvent no properties failed ----");
                                }

                                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("static_failed_in_insert_count");
                            } else {
                                if (McsLog.logEnabled) {
                                    McsLog.debugTagged(TAG, "onTrackEvent no properties success >>>>>>>>");
                                }
                            }

                            StaticProcessTrackStatusManager.getInstance().minusDBAccessCountAndJudgeNeedExitProcess(context);
                        }
                    });
        }
    }
}
