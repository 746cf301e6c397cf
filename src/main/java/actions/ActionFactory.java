/*
 * Turns a pushed ActionInfo into a runnable JumpAction. createAction copies the package, intent,
 * url and params text out of the info, can rewrite the params JSON through transformJson with a
 * substitution map, and then picks the JumpAction subclass from the info's numeric type. create
 * and isExecutable both go through createAction with no map, and isExecutable also asks the built
 * action whether it is available. The placeholder keys and values declared at the top are not read
 * by these methods.
 */
package actions;

import android.content.Context;
import android.text.TextUtils;

import app.context.AppContextHolder;

import com.heytap.mcs.taldalor.model.message.ActionInfo;

import java.util.Map;

import app.launch.AppAction;
import app.launch.AppInnerPageAction;
import app.launch.AppInnerPageExtAction;
import app.launch.DisappearAction;
import app.launch.InnerPageAction;
import app.launch.IntentUriAction;
import app.launch.JumpAction;
import app.launch.MainLinkAction;

import app.log.McsLog;

import org.json.JSONObject;

// Builds the jump action described by a pushed ActionInfo.
public class ActionFactory {

    /**
     * Placeholder keys in dollar-sign form, each followed by its allowed string values.
     */
    public static final String KEY_LIQUID_SHOW_TYPE = "$liquidShowType$";
    public static final String SHOW_TYPE_TEXT = "1";
    public static final String SHOW_TYPE_ICON = "2";
    public static final String KEY_LIQUID_STATUS = "$liquidStatus$";
    public static final String STATUS_ACTIVE = "1";
    public static final String STATUS_PAUSED = "2";
    public static final String STATUS_DONE = "3";
    public static final String KEY_CLICK_AREA = "$clickArea$";
    public static final String CLICK_AREA_ICON = "1";
    public static final String CLICK_AREA_BUTTON = "2";
    public static final String KEY_TRACE_ID = "$traceId$";
    public static final String KEY_GROUP_TRACE_ID = "$groupTraceId$";

    /**
     * Same as createAction with a null map, so the params text is never substituted; see
     * transformJson.
     */
    public static JumpAction create(Context context, ActionInfo actionInfo) {
        return createAction(context, actionInfo, null);
    }

    public static JumpAction createAction(Context context, ActionInfo actionInfo, Map<String, String> params) {
        // A null info yields null rather than an action, which isExecutable reports as false.
        if (actionInfo == null) return null;

        int userId = AppContextHolder.getUserId();
        String packageName = actionInfo.packageName;
        String intent = actionInfo.intent;
        String url = actionInfo.url;
        String param = actionInfo.params;

        // Only non-empty params text is rewritten; null or empty text reaches the constructors
        // unchanged.
        if (param != null && !TextUtils.isEmpty(param)) {
            param = transformJson(param, params);
        }

        int actionId = actionInfo.type;

        // Type 0 skips the switch and falls through to the plain AppAction at the end; 1 to 5 and
        // 20 map to fixed subclasses, and any other value, say 7, returns null.
        if (actionId != 0) {
            switch (actionId) {
                case 1:
                    return new AppInnerPageAction(context, packageName, intent, param, userId, false);
                case 2:
                    return new MainLinkAction(context, url, param, false, false);
                case 3:
                    return new DisappearAction(0);
                case 4:
                    return new InnerPageAction(context, packageName, intent, param, userId, false);
                case 5:
                    return new AppInnerPageExtAction(context, packageName, url, param, false, userId, false);
                default:
                    if (actionId == 20) {
                        return new IntentUriAction(context, packageName, url, param, userId, false);
                    }
                    return null;
            }
        }
        
        // AppAction gets only the package and params, never the intent or url.
        return new AppAction(context, packageName, param, userId, false);
    }

    // Replaces every value found as a key in params; on any failure the input is returned unchanged.
    public static String transformJson(String json, Map<String, String> params) {
        try {
            JSONObject oldJson = new JSONObject(json);
            JSONObject newJson = new JSONObject();
            
            // Copies each top-level key, replacing its value when that value is itself a key in
            // params: {"a":"x","b":"y"} with {x=1} becomes {"a":"1","b":"y"}. With a null map the
            // first lookup throws, and the catch hands back the input.
            for (String key : oldJson.keySet()) {
                String val = oldJson.getString(key);
                newJson.put(key, params.getOrDefault(val, val));
            }
            return newJson.toString();

        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "action transform fail:" + e);
            }
            return json;
        }
    }

    /**
     * False for a null info, an unlisted type, or an action whose own isAvailable check fails.
     */
    public static final boolean isExecutable(Context context, ActionInfo actionInfo) {
        JumpAction action = createAction(context, actionInfo, null);
        return action != null && action.isAvailable();
    }
}
