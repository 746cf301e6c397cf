/*
 * Builds analytics events for the notification-permission popup and hands them to AgentManager on
 * a background thread. Each track method starts a string map with the package name and request id,
 * adds version, style and its event-specific fields, passes the map to
 * NotificationSortHelper.addExpIdsToMap, and calls report. Cancel, allow and reject all send
 * EVENT_ACTION and differ in click_button_type; only allow among these adds user_id. trackShow
 * sends EVENT_SHOW with failed_type fixed to success, while trackCall sends EVENT_CALL with its
 * numeric result in that same key.
 */
package notifypermission;

import android.content.Context;

import com.heytap.mcs.biz.statistics.agent.AgentManager;
import com.heytap.mcs.utils.ThreadUtils;

import app.push.notify.NotificationSortHelper;

import app.util4.MapBuilder;

import java.util.Map;

public class PopupTracker {

    public static final String KEY_APP_PACKAGE_NAME = "app_package_name";
    public static final String KEY_REQ_ID = "req_id";
    public static final String KEY_VERSION = "version";
    public static final String KEY_FAILED_TYPE = "failed_type";
    public static final String KEY_CLICK_BUTTON_TYPE = "click_button_type";
    public static final String VALUE_ALLOW = "allow";
    public static final String VALUE_REJECT = "reject";
    public static final String VALUE_CANCEL = "cancel";
    public static final String KEY_SWITCH_STATUS = "switch_status";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_STYLE = "style";
    /**
     * The track methods do not check state against these; any int is sent as its decimal text.
     */
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    public static final int STYLE_DEFAULT = 9;

    // event id:
    // 拉起
    public static final String EVENT_CALL = "notification_popup_window_call";
    // 展示出现
    public static final String EVENT_SHOW = "notification_popup_window_show";
    // 点击事件
    public static final String EVENT_ACTION = "notification_popup_window_action";

    /**
     * Every event from this class is reported under this fixed app id.
     */
    public static final String APP_ID = "10001";

    // result
    public static final String RESULT_SUCCESS = "success";

    /**
     * Carries switch_status but no user_id, unlike trackAllow.
     */
    public static final void trackCancel(Context context, String pkg, String reqId,
                                         long version, int state, int style) {
        Map<String,String> params = MapBuilder.newPairMap(KEY_APP_PACKAGE_NAME,pkg,KEY_REQ_ID,reqId);
        // The map holds only strings, so numbers go through String.valueOf: version 12 is sent as
        // "12".
        params.put(KEY_VERSION,String.valueOf(version));
        params.put(KEY_CLICK_BUTTON_TYPE,VALUE_CANCEL);
        params.put(KEY_SWITCH_STATUS,String.valueOf(state));
        params.put(KEY_STYLE,String.valueOf(style));
        NotificationSortHelper.addExpIdsToMap(params);
        report(context, APP_ID, EVENT_ACTION, params);
    }

    public static final void trackAllow(Context context, String pkg, String reqId,
                                        long version, int state, int userId, int style) {
        Map<String,String> params = MapBuilder.newPairMap(KEY_APP_PACKAGE_NAME,pkg,KEY_REQ_ID,reqId);
        params.put(KEY_VERSION,String.valueOf(version));
        params.put(KEY_CLICK_BUTTON_TYPE,VALUE_ALLOW);
        params.put(KEY_SWITCH_STATUS,String.valueOf(state));
        params.put(KEY_USER_ID,String.valueOf(userId));
        params.put(KEY_STYLE,String.valueOf(style));
        NotificationSortHelper.addExpIdsToMap(params);
        report(context, APP_ID, EVENT_ACTION, params);
    }

    public static final void trackShow(Context context, String pkg, String reqId,
                                       long version, int userId, int style) {
        Map<String,String> params = MapBuilder.newPairMap(KEY_APP_PACKAGE_NAME,pkg,KEY_REQ_ID,reqId);
        params.put(KEY_VERSION,String.valueOf(version));
        // The text success goes in failed_type here, while trackCall puts digits such as "0" in
        // the same key.
        params.put(KEY_FAILED_TYPE,RESULT_SUCCESS);
        params.put(KEY_USER_ID,String.valueOf(userId));
        params.put(KEY_STYLE,String.valueOf(style));
        NotificationSortHelper.addExpIdsToMap(params);
        report(context, APP_ID, EVENT_SHOW, params);
    }

    public static final void trackReject(Context context, String pkg, String reqId,
                                         long version, int state, int style) {
        Map<String,String> params = MapBuilder.newPairMap(KEY_APP_PACKAGE_NAME,pkg,KEY_REQ_ID,reqId);
        params.put(KEY_VERSION,String.valueOf(version));
        params.put(KEY_CLICK_BUTTON_TYPE,VALUE_REJECT);
        params.put(KEY_SWITCH_STATUS,String.valueOf(state));
        params.put(KEY_STYLE,String.valueOf(style));
        NotificationSortHelper.addExpIdsToMap(params);
        report(context, APP_ID, EVENT_ACTION, params);
    }

    public static final void trackCall(Context context, String pkg, String reqId,
                                       long version, int result, int userId, int style) {
        Map<String,String> params = MapBuilder.newPairMap(KEY_APP_PACKAGE_NAME,pkg,KEY_REQ_ID,reqId);
        params.put(KEY_VERSION,String.valueOf(version));
        // The int result is sent as text, e.g. 3 becomes "3", under the same key that trackShow
        // fills with success.
        params.put(KEY_FAILED_TYPE,String.valueOf(result));
        params.put(KEY_USER_ID,String.valueOf(userId));
        params.put(KEY_STYLE,String.valueOf(style));
        NotificationSortHelper.addExpIdsToMap(params);
        report(context,APP_ID,EVENT_CALL,params);
    }

    /**
     * Each caller builds a new map and does not touch it after this call, so the worker reads a
     * map that no longer changes.
     */
    public static final void report(final Context context, final String appId, final String eventId,
                                    final Map<String, String> params) {

        // ThreadUtils.executeFixed runs the tracking call on another thread, so report returns
        // before the event is tracked.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                AgentManager.getInstance().track(context, appId, eventId, params);
            }
        });
    }
}
