/*
 * Turns statistics events into flat JSON property objects and hands them to a track service.
 * IEventModel events and McsStatBean events each pass through their own trackCommit. Each copies
 * fixed fields, adds optional ones only when non-empty, and merges the event's log map with keys
 * converted from camel case to underscores. Raw string maps are converted by mapToJson instead.
 * Routing is the same in every track path: with FeatureFacade enabled, OBusTrackProxyApiService is
 * used; otherwise the main process calls OBusTrackApiService directly and other processes go
 * through the proxy.
 */
package com.heytap.mcs.biz.statistics.agent;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.biz.statistics.data.IEventModel;
import com.heytap.mcs.biz.statistics.data.McsStatBean;
import com.heytap.mcs.config.ola.OlaTangramConfigManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.context.AppContextHolder;
import app.feature.FeatureFacade;
import app.log.McsLog;

public class OBUSAgent implements IAgent {

    private final String TAG = "OBUSAgent";


    /**
     * Copies each log map entry into properties under its underscore name, skipping TaskID,
     * MessageType, AppPackage, MessageID and user_id, whose values trackCommit already takes from
     * the model's getters; without the skip, TaskID would also show up as task_i_d. Other keys
     * overwrite any same-named property put earlier, e.g. a log key ChannelId becomes channel_id
     * and replaces the model's channel id.
     */
    private void logMapToProps(Map<String, StringBuilder> logMap, JSONObject properties) throws JSONException {
        if (logMap == null || logMap.size() == 0)
            return;
        StringBuffer infoLog = new StringBuffer();
        Set<String> keys = logMap.keySet();
        for (String key : keys) {
            if (key.equals("TaskID") || key.equals("MessageType")
                    || key.equals("AppPackage") || key.equals("MessageID") ||
                    key.equals("user_id")) {
                continue;
            }
            String newKey = humpToUnderLine(key);
            infoLog.append("key : " + newKey);
            properties.put(newKey, logMap.get(key));
        }
        // The key list is built on every call; it is only written out when debug logging is on.
        if (McsLog.isLogEnabled()) {
            McsLog.debug(infoLog.toString());
        }

    }

    /**
     * Builds the property object for an IEventModel and routes it. Fixed fields come first, then
     * optional ids, event-specific extras, the log map and finally the transport map, so later
     * steps override earlier keys with the same name.
     */
    private void trackCommit(final Context context, IEventModel model) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder("track :"),
                    model == null ? "null" : model.toString(), TAG);
        }

        // init properties
        JSONObject properties = new JSONObject();
        // A JSONException ends filling early, but the partly filled properties are still sent
        // below.
        try {
            // These eight keys are put for every event; org.json drops a key whose object value is
            // null rather than storing it.
            properties.put("event_time", model.getEventTime());
            properties.put("app_package_name", model.getAppPackageName());
            properties.put("inactive_connect", model.getInactiveConnect());
            properties.put("device_id", model.getDeviceId());
            properties.put("client_id", model.getImei());
            properties.put("time_zone", model.getTimeZone());
            properties.put("channel_id", model.getChannelId());
            properties.put("message_path_type", model.getMessageSource());

            String taskId = model.getTaskId();
            String messageId = model.getMessageId();
            String messageType = model.getMessageType();
            String userId = model.getUserId();
            String expId = model.getExperimentId();
            String iEventName = model.getEventName();
            String postChannelId = model.getPostChannelId();

            if (!TextUtils.isEmpty(taskId)) {
                properties.put("task_id", taskId);
            }
            if (!TextUtils.isEmpty(messageId)) {
                properties.put("message_id", messageId);
            }
            if (!TextUtils.isEmpty(messageType)) {
                properties.put("message_type", messageType);
            }
            if (!TextUtils.isEmpty(userId)) {
                properties.put("user_id", userId);
            }
            // _send_to_dcc is attached only to push_broadcast and push_click events.
            if (model.getEventName().equals("push_broadcast") || model.getEventName().equals("push_click")) {
                properties.put("_send_to_dcc", model.getSendToDcc());
            }

            // The experiment id needs both a non-empty value and one of the three broadcast or
            // click event names.
            if (!TextUtils.isEmpty(expId)) {
                if (iEventName.equals("push_broadcast") ||
                        iEventName.equals("push_click") ||
                        iEventName.equals("push_no_broadcast")) {
                    properties.put("mcs_exp_id", expId);
                }
            }

            if (!TextUtils.isEmpty(postChannelId)) {
                properties.put("post_channel_id", postChannelId);
            }

            // For these six event names the current config key string from OlaTangramConfigManager
            // is attached as exp_ids, unless it is empty.
            if (iEventName.equals("push_no_arrive") ||
                    iEventName.equals("push_broadcast") ||
                    iEventName.equals("push_click") ||
                    iEventName.equals("push_no_broadcast") ||
                    iEventName.equals("push_delete") ||
                    iEventName.equals("push_app_activity")) {
                String configKeys = OlaTangramConfigManager.getInstance().buildConfigKeysString();
                if (!TextUtils.isEmpty(configKeys)) {
                    properties.put("exp_ids", configKeys);
                }
            }

            // Runs after the fixed fields so that a log-map key with a matching underscore name
            // replaces the model's value.
            logMapToProps(model.getLogMap(), properties);

            // Transport entries go last with their keys unchanged, so they can override any
            // property set above.
            fillTransport(model, properties);

        } catch (JSONException e) {
        }

        // track
        if (FeatureFacade.isFeatureEnabled()) {
            // With the feature on, the proxy is used in every process.
            OBusTrackProxyApiService.getService().trackInsert(context, properties, model.getLogTag(), model.getEventName(), false);
        } else {
            // With the feature off, only the main process calls the direct service; this path
            // always passes false for isImmediate.
            if (AppContextHolder.isMainProcess()) {
                OBusTrackApiService.getService().trackInsert(context, properties, model.getLogTag(), model.getEventName(), false);
            } else {
                OBusTrackProxyApiService.getService().trackInsert(context, properties, model.getLogTag(), model.getEventName(), false);
            }
        }
    }


    @Override
    public void track(Context context, McsStatBean mcsStatBean, boolean isImmediate) {
        trackCommit(context, mcsStatBean, isImmediate);
    }

    /**
     * Converts the raw map with mapToJson and routes it like trackCommit. If conversion throws,
     * properties stays null, and OBusTrackApiService.trackInsert then takes its branch that sends
     * no properties.
     */
    @Override
    public void track(Context context, String logTag, String eventId, Map<String, String> logMap) {
        JSONObject properties = null;
        try {
            properties = mapToJson(logMap);
        } catch (JSONException e) {
        }

        if (FeatureFacade.isFeatureEnabled()) {
            OBusTrackProxyApiService.getService().trackInsert(context, properties, logTag,
                    eventId, false);
        } else {
            if (AppContextHolder.isMainProcess()) {
                // Only this direct main-process call is guarded, so an exception from it is logged
                // rather than passed up to the caller.
                try {
                    OBusTrackApiService.getService().trackInsert(context, properties, logTag, eventId, false);
                } catch (Exception e) {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "Error Happened in track -- " + e.getMessage());
                    }
                }
            } else {
                OBusTrackProxyApiService.getService().trackInsert(context, properties, logTag,
                        eventId, false);
            }
        }
    }


    @Override
    public void track(final Context context, IEventModel model) {
        trackCommit(context, model);
    }

    /**
     * Same copying rule as the IEventModel version, but over a String map, and user_id is not
     * among the skipped keys.
     */
    private void logMapToProps(Map<String, String> logMap, JSONObject properties, McsStatBean mcsStatBean) throws JSONException {
        if (logMap == null || logMap.size() == 0)
            return;
        StringBuffer infoLog = new StringBuffer();
        Set<String> keys = logMap.keySet();
        for (String key : keys) {
            if (key.equals("TaskID") || key.equals("MessageType")
                    || key.equals("AppPackage") || key.equals("MessageID")) {
                continue;
            }
            String newKey = humpToUnderLine(key);
            infoLog.append("key : " + newKey);
            properties.put(newKey, logMap.get(key));
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug(infoLog.toString());
        }
    }

    /**
     * Builds a smaller property set than the IEventModel path: no channel, message path, user,
     * experiment or transport fields, and client_id comes from getImei(context).
     */
    private void trackCommit(final Context context, McsStatBean mcsStatBean, boolean isImmediate) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder("trackCommit "),
                    mcsStatBean == null ? "null" : mcsStatBean.toString(), TAG);
        }

        // init properties
        JSONObject properties = new JSONObject();
        try {
            properties.put("event_time", mcsStatBean.getEventTime());
            properties.put("app_package_name", mcsStatBean.getAppPackageName());
            properties.put("inactive_connect", mcsStatBean.getInactiveConnect());
            properties.put("device_id", mcsStatBean.getDeviceId());
            properties.put("client_id", mcsStatBean.getImei(context));

            properties.put("time_zone", mcsStatBean.getTimezone());


            String taskId = mcsStatBean.getTaskId();
            String messageId = mcsStatBean.getMessageId();
            String messageType = mcsStatBean.getMessageType();

            if (!TextUtils.isEmpty(taskId)) {
                properties.put("task_id", taskId);
            }
            if (!TextUtils.isEmpty(messageId)) {
                properties.put("message_id", messageId);
            }
            if (!TextUtils.isEmpty(messageType)) {
                properties.put("message_type", messageType);
            }


            logMapToProps(mcsStatBean.getLogMap(), properties, mcsStatBean);

        } catch (JSONException e) {
        }

        // track
        if (FeatureFacade.isFeatureEnabled()) {
            // isImmediate is forwarded only on the two proxy calls; the direct main-process call
            // always passes false.
            OBusTrackProxyApiService.getService().trackInsert(context, properties, mcsStatBean.getLogTag(), mcsStatBean.getEventName(), isImmediate);
        } else {
            if (AppContextHolder.isMainProcess()) {
                OBusTrackApiService.getService().trackInsert(context, properties, mcsStatBean.getLogTag(), mcsStatBean.getEventName(), false);
            } else {
                OBusTrackProxyApiService.getService().trackInsert(context, properties, mcsStatBean.getLogTag(), mcsStatBean.getEventName(), isImmediate);
            }
        }
    }


    @Override
    public void init(Application application) {

    }

    /**
     * Synchronized on this agent, so concurrent uploads flush one at a time. With the feature off
     * it flushes directly in any process; OBusTrackApiService initializes itself first if it has
     * not yet.
     */
    @Override
    public synchronized void upload(Context attr, long uploadType, int cleanDBEvent) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "upload() will call flush events ");
        }

        if (FeatureFacade.isFeatureEnabled()) {
            OBusTrackProxyApiService.getService().flush(attr, cleanDBEvent);
        } else {
            OBusTrackApiService.getService().flush(attr, cleanDBEvent);
        }
    }


    @Override
    public void resetInit() {
        McsLog.debugTagged(TAG,"resetInit");
        init((Application) BaseApplication.getAppContext());
    }


    public void unBindStaticsApiService() {
        // Does nothing when the feature is off.
        if (FeatureFacade.isFeatureEnabled()) {
            OBusTrackProxyApiService.getService().unBindStaticsApiService();
        }
    }



    /**
     * 将大驼峰式字符串转成下划线字符串
     * 大驼峰字符串举例：AccountId变为account_id
     */
    private String humpToUnderLine(String str) {
        // Null and empty strings are returned as they are.
        if (str == null || str.length() == 0) {
            return str;
        } else {
            int len = str.length();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < len; ++i) {
                char ch = str.charAt(i);
                if (i == 0) {
                    sb.append(String.valueOf(ch).toLowerCase());
                } else if (Character.isUpperCase(ch)) {
                    sb.append("_");
                    sb.append(String.valueOf(ch).toLowerCase());
                } else {
                    sb.append(ch);
                }
            }
            str = sb.toString();
        }
        return str;
    }


    /**
     * Returns an empty object, never null, for a null or empty map. Unlike logMapToProps it skips
     * no keys, so TaskID arrives as task_i_d.
     */
    private JSONObject mapToJson(Map<String, String> logMap) throws JSONException {
        JSONObject properties = new JSONObject();
        if (logMap == null || logMap.isEmpty())
            return properties;
        Iterator<String> iterator = logMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            properties.put(humpToUnderLine(key), logMap.get(key));
        }
        return properties;

    }


    /**
     * Copies transport entries with their keys unchanged, but only for click, broadcast,
     * no-broadcast, app-activity and arrive events; any other event name, or an empty or null map,
     * adds nothing.
     */
    private void fillTransport(IEventModel model, JSONObject properties) throws JSONException {
        Map<String, String> transportMap = model.getTransportMap();
        if (null == transportMap || transportMap.isEmpty()) {
            return;
        }

        if ("push_click".equals(model.getEventName()) ||
                "push_broadcast".equals(model.getEventName()) ||
                "push_no_broadcast".equals(model.getEventName()) ||
                "push_app_activity".equals(model.getEventName()) ||
                "push_arrive".equals(model.getEventName())) {
            for (Map.Entry<String, String> entry : transportMap.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }

    }
}
