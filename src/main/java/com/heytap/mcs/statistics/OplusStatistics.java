/*
 * Builds a McsStatBean for each event and hands it to RecordThread. Both onCommon paths share
 * newBean, which turns null strings into "" and stamps the current time, time zone and region. The
 * EventModel path then overwrites the time and adds the model's ids.
 */
package com.heytap.mcs.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.location.region.McsRegionUtil;
import com.heytap.mcs.statistics.data.EventModel;
import com.heytap.mcs.statistics.data.McsStatBean;
import com.heytap.mcs.statistics.upload.thread.RecordThread;
import com.heytap.mcs.statistics.util.NetInfoUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.TimeZone;

/**
 * Records statistics events. Each event becomes a McsStatBean that RecordThread writes to the
 * statistics database, from where UploadThread sends it.
 */
public class OplusStatistics {

    /**
     * Short form for the service's own events: it uses the service's own package, has no message
     * or task, is not uploaded at once, and uses channel type 1.
     */
    public static void onCommon(Context context, String logTag, String eventId, Map<String, String> logMap) {
        onCommon(context, logTag, eventId, context.getPackageName(), null, null, null, logMap, false, 1);
    }

    public static void onCommon(Context context, String logTag, String eventId, String appPkg, String messageId,
                                String messageType, String taskId, Map<String, String> logMap, boolean isUploadNow,
                                int channelType) {
        McsStatBean statBean = newBean(appPkg, eventId, logTag, messageId, messageType, taskId, isUploadNow);
        // A null map is stored as the empty JSON object "{}".
        statBean.setLogMapData(logMap == null ? "{}" : new JSONObject(logMap).toString());
        // Channel type 3 events are flagged when they arrive without a connection.
        if (channelType == 3 && !NetInfoUtil.isConnectNet(context)) {
            statBean.setInactiveConnect(1);
        }
        RecordThread.addTask(context, statBean);
    }

    public static void onCommon(Context context, EventModel model) {
        McsStatBean statBean = newBean(model.getAppPackageName(), model.getEventName(), model.getLogTag(),
                model.getMessageId(), model.getMessageType(), model.getTaskId(), model.isUploadNow());
        statBean.setAppId(model.getAppId());
        statBean.setComponentId(model.getComponentId());
        // Set after newBean, so the model's time replaces the current time that newBean put in.
        statBean.setEventTime(model.getEventTime());
        statBean.setDeviceId(model.getDeviceId());
        statBean.setImei(context, model.getImei());
        String logMapData = model.getLogMapData();
        // A non-empty ready-made logMapData wins. Otherwise the map is serialised to JSON.
        statBean.setLogMapData(TextUtils.isEmpty(logMapData) ? new JSONObject(model.getLogMap()).toString() : logMapData);
        // Only the string "1" marks the event as recorded without a connection. Any other value,
        // null included, gives 0.
        statBean.setInactiveConnect("1".equals(model.getInactiveConnect()) ? 1 : 0);
        RecordThread.addTask(context, statBean);
    }

    private static McsStatBean newBean(String appPkg, String eventId, String logTag, String messageId,
                                       String messageType, String taskId, boolean isUploadNow) {
        McsStatBean statBean = new McsStatBean();
        statBean.setAppPackageName(appPkg == null ? "" : appPkg);
        statBean.setEventName(eventId);
        statBean.setLogTag(logTag == null ? "" : logTag);
        statBean.setMessageId(messageId == null ? "" : messageId);
        statBean.setMessageType(messageType == null ? "" : messageType);
        statBean.setTaskId(taskId == null ? "" : taskId);
        statBean.setEventTime(System.currentTimeMillis());
        statBean.setTimezone(TimeZone.getDefault().getID());
        statBean.setRegionCode(McsRegionUtil.getRegion());
        statBean.setUploadNow(isUploadNow);
        return statBean;
    }
}
