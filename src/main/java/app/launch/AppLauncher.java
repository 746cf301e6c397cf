package app.launch;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.utils.ActivityCheckUtil;
import com.heytap.mcs.utils.MultiUserUtils;
import com.heytap.mcs.utils.UserServiceUtils;

import app.log.McsLog;
import app.context.AppContextHolder;
import packageutil.PackageHelper;
import service.api.ServiceLocator;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers that turn a push action into an activity Intent, then start it for a user or wrap
 * it in a PendingIntent. smartStartWithFlag tries the nested styles in a fixed order.
 */
public class AppLauncher {
    public static final int ANDROID_N_SDK = 24;
    public static final int ANDROID_P_SDK = 28;

    /**
     * Parses a flat JSON object into string pairs. Empty input gives null. Unparsable input gives
     * an empty map, because the map exists before parsing; "{bad" yields {}. getString turns
     * numbers into text, so {"n":1} yields n="1". HashMap does not keep the JSON key order.
     */
    public static HashMap<String, String> parseParamsMap(String json) {
        HashMap<String, String> paramsMap = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                paramsMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(json);
                Iterator keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    paramsMap.put(key, jsonObject.getString(key));
                }
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("getParamsMap--Exception:"));
        }
        return paramsMap;
    }

    public static class BrowserLauncher {

        public static Uri buildBrowserUri(String actionUrl, String params, boolean applyC2s) {
            if (McsLog.isLogEnabled()) {
                PairLog.logPair("startSptBrowser --actionUrl:", actionUrl);
            }
            Uri uri;
            try {
                HashMap<String, String> parseParamsMap = AppLauncher.parseParamsMap(params);
                // The params join any query the URL already has, each encoded.
                Uri.Builder builder = Uri.parse(actionUrl).buildUpon();
                boolean hasParams = false;
                if (parseParamsMap != null && parseParamsMap.size() > 0) {
                    for (Map.Entry<String, String> entry : parseParamsMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            builder.appendQueryParameter(key.trim(), value.trim());
                            hasParams = true;
                        }
                    }
                }
                // Without usable params the URL is parsed as is, and applyC2s has no effect.
                if (!hasParams) {
                    uri = Uri.parse(actionUrl);
                } else {
                    String url = builder.build().toString();
                    if (applyC2s) {
                        url = ServiceLocator.getC2sManager().sendMessage(url);
                    }
                    uri = Uri.parse(url);
                }
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("startBrowser--Exception:"));
                uri = null;
            }
            return uri;
        }

        /**
         * The C2s transform is never applied here. tryZoomWindow only selects the zoom-window attempt.
         */
        public static boolean startBrowser(Context context, String actionUrl, String params, boolean tryZoomWindow) {
            Uri buildBrowserUri = buildBrowserUri(actionUrl, params, false);
            return startBrowserUri(context, buildBrowserUri, tryZoomWindow);
        }

        public static boolean startBrowserUri(Context context, Uri uri, boolean tryZoomWindow) {
            // A null uri means buildBrowserUri failed, so nothing is launched.
            if (uri == null) {
                return false;
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startBrowserImpl --uri:" + uri.toString());
            }
            Intent intent = ActivityCheckUtil.buildBrowsableIntent(uri);
            return AppLauncher.startActivityWithFlags(context, intent, AppContextHolder.getUserId(), tryZoomWindow);
        }

        /**
         * applyC2s controls the C2s transform, and tryZoomWindow controls the zoom-window attempt.
         */
        public static boolean startBrowserWithFlags(Context context, String actionUrl, String params, boolean applyC2s, boolean tryZoomWindow) {
            Uri buildBrowserUri = buildBrowserUri(actionUrl, params, applyC2s);
            return startBrowserUri(context, buildBrowserUri, tryZoomWindow);
        }

        /**
         * The user is always AppContextHolder.getUserId().
         */
        public static PendingIntent startBrowserPendingIntent(Context context, String actionUrl, String params, boolean applyC2s, int requestCode) {
            Uri buildBrowserUri = buildBrowserUri(actionUrl, params, applyC2s);
            if (buildBrowserUri == null) {
                return null;
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startBrowserImpl --uri:" + buildBrowserUri.toString());
            }
            Intent intent = ActivityCheckUtil.buildBrowsableIntent(buildBrowserUri);
            // Only this PendingIntent path calls ignoreMultiChoose; startBrowserUri does not.
            MultiUserUtils.ignoreMultiChoose(intent);
            return AppLauncher.createPendingIntentWithFlags(context, requestCode, intent, AppContextHolder.getUserId());
        }
    }

    public static final class InnerActivityLauncher {
        /**
         * Returns null unless both package and action are set. The NEW_TASK and CLEAR_TOP flags
         * set here are final, because both callers skip setIntentFlags, unlike the other
         * launchers.
         */
        public static Intent buildInnerIntent(Context context, String packageName, String action, String params) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startInnerActivity --packageName:" + packageName + ",action:" + action);
            }
            if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
                return null;
            }
            Intent intent = ActivityCheckUtil.buildActionIntent(packageName, action);
            Bundle notificationBundle = AppLauncher.toBundle(params, false);
            if (notificationBundle != null) {
                intent.putExtras(notificationBundle);
            }
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            intent.setFlags(335544320);
            return intent;
        }

        public static boolean startInnerActivity(Context context, String packageName, String action, String params, int userId) {
            return startInnerActivityWithFlag(context, packageName, action, params, userId, false);
        }

        public static boolean startInnerActivityWithFlag(Context context, String packageName, String action, String params, int userId, boolean tryZoomWindow) {
            Intent buildInnerIntent = buildInnerIntent(context, packageName, action, params);
            if (buildInnerIntent == null) {
                return false;
            }
            return AppLauncher.startActivityAsUser(context, buildInnerIntent, userId, tryZoomWindow);
        }

        public static PendingIntent createInnerPendingIntent(Context context, String packageName, String action, String params, int userId, int requestCode) {
            Intent buildInnerIntent = buildInnerIntent(context, packageName, action, params);
            if (buildInnerIntent == null) {
                return null;
            }
            MultiUserUtils.ignoreMultiChoose(buildInnerIntent);
            return AppLauncher.getActivityPendingIntentAsUser(context, requestCode, buildInnerIntent, userId);
        }
    }

    public static class IntentSchemeLauncher {
        /**
         * Parses uri with URI_INTENT_SCHEME, then sets the package to packageName even when packageName is empty.
         * putExtras merges, so a params key replaces a URI extra of the same name.
         * restrictParsedIntent then keeps an explicit component only when it belongs to packageName. A
         * malformed uri throws URISyntaxException.
         */
        public static Intent parseIntentScheme(String packageName, String uri, String params) throws URISyntaxException {
            Intent parseUri = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            Bundle notificationBundle = AppLauncher.toBundle(params, false);
            if (notificationBundle != null) {
                parseUri.putExtras(notificationBundle);
            }
            parseUri.setPackage(packageName);
            parseUri.setSelector(null);
            AppLauncher.restrictParsedIntent(parseUri, packageName);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getIntentScheme-:" + parseUri);
            }
            return parseUri;
        }

        /**
         * Any failure, including a malformed URI, gives null.
         */
        public static PendingIntent createIntentSchemePendingIntent(Context context, String packageName, String uri, String params, int userId, int requestCode) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startIntentScheme --packageName:" + packageName + ",activity=" + uri);
            }
            try {
                Intent parseIntentScheme = parseIntentScheme(packageName, uri, params);
                MultiUserUtils.ignoreMultiChoose(parseIntentScheme);
                return AppLauncher.createPendingIntentWithFlags(context, requestCode, parseIntentScheme, userId);
            } catch (Exception e) {
                McsLog.errorWithLineTag(e.getMessage());
                return null;
            }
        }

        public static boolean startIntentScheme(Context context, String packageName, String uri, int userId) {
            // No params are passed, so no extras are added.
            return startIntentSchemeFull(context, packageName, uri, null, userId, false);
        }

        public static boolean startIntentSchemeWithFlag(Context context, String packageName, String uri, int userId, boolean tryZoomWindow) {
            return startIntentSchemeFull(context, packageName, uri, null, userId, tryZoomWindow);
        }

        /**
         * Any exception, including a malformed URI, is logged and gives false.
         */
        public static boolean startIntentSchemeFull(Context context, String packageName, String uri, String params, int userId, boolean tryZoomWindow) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startIntentScheme --packageName:" + packageName + ",activity=" + uri);
            }
            try {
                return AppLauncher.startActivityWithFlags(context, parseIntentScheme(packageName, uri, params), userId, tryZoomWindow);
            } catch (Exception e) {
                McsLog.errorWithLineTag(e.getMessage());
                return false;
            }
        }
    }

    public static final class LauncherActivityLauncher {
        /**
         * Returns null when the package has no launch intent. Its flags are later replaced
         * wholesale by setIntentFlags.
         */
        public static Intent buildLauncherIntent(Context context, String packageName, String params) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getSptLauncherIntent --packageName:" + packageName + ",mParams=" + params);
            }
            try {
                Intent launchIntent = ActivityCheckUtil.getLaunchIntent(context, packageName);
                if (launchIntent == null) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("startLauncherActivity -- error,intent null ");
                    }
                    return null;
                }
                Bundle notificationBundle = AppLauncher.toBundle(params, false);
                if (notificationBundle != null) {
                    launchIntent.putExtras(notificationBundle);
                }
                return launchIntent;
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("getSptLauncherIntent--Exception:"));
                return null;
            }
        }

        public static boolean startLauncherActivity(Context context, String packageName, String params, int userId) {
            return startLauncherActivityWithFlag(context, packageName, params, userId, false);
        }

        public static boolean startLauncherActivityWithFlag(Context context, String packageName, String params, int userId, boolean tryZoomWindow) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startSptLauncherActivity --packageName:" + packageName + ",mParams=" + params);
            }
            try {
                Intent buildLauncherIntent = buildLauncherIntent(context, packageName, params);
                if (buildLauncherIntent == null) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("startLauncherActivity -- error,intent null ");
                    }
                    return false;
                }
                return AppLauncher.startActivityWithFlags(context, buildLauncherIntent, userId, tryZoomWindow);
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("startLauncherActivity--Exception:"));
                return false;
            }
        }

        public static PendingIntent createLauncherPendingIntent(Context context, String packageName, String params, int userId, int requestCode) {
            Intent buildLauncherIntent = buildLauncherIntent(context, packageName, params);
            if (buildLauncherIntent == null) {
                return null;
            }
            MultiUserUtils.ignoreMultiChoose(buildLauncherIntent);
            try {
                return AppLauncher.createPendingIntentWithFlags(context, requestCode, buildLauncherIntent, userId);
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("getSptLauncherActivity--Exception:"));
                return null;
            }
        }
    }

    public static final class SchemeLauncher {
        /**
         * uri is the URI to view, and an empty uri gives null. With applyC2s, both the URI and the
         * params string are transformed before use, so the params are parsed after the transform.
         */
        public static Intent buildSchemeIntent(Context context, String packageName, String uri, String params, boolean applyC2s) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getSchemeIntent --packageName:" + packageName + ",activity=" + uri + ",params=" + params);
            }
            if (TextUtils.isEmpty(uri)) {
                return null;
            }
            if (applyC2s) {
                uri = ServiceLocator.getC2sManager().sendMessage(uri);
                params = ServiceLocator.getC2sManager().sendMessage(params);
            }
            Intent buildViewIntent = ActivityCheckUtil.buildViewIntent(packageName, uri);
            Bundle notificationBundle = AppLauncher.toBundle(params, false);
            if (notificationBundle != null) {
                buildViewIntent.putExtras(notificationBundle);
            }
            return buildViewIntent;
        }

        public static boolean startSchemeIntentFull(Context context, String packageName, String uri, String params, boolean applyC2s, int userId, boolean tryZoomWindow) {
            Intent buildSchemeIntent = buildSchemeIntent(context, packageName, uri, params, applyC2s);
            if (buildSchemeIntent == null) {
                return false;
            }
            return AppLauncher.startActivityWithFlags(context, buildSchemeIntent, userId, tryZoomWindow);
        }

        public static boolean startSchemeIntent(Context context, String packageName, String uri, String params, int userId) {
            return startSchemeIntentFull(context, packageName, uri, params, false, userId, false);
        }

        public static boolean startSchemeIntentNoCheck(Context context, String packageName, String uri, String params, boolean applyC2s, int userId) {
            return startSchemeIntentFull(context, packageName, uri, params, applyC2s, userId, false);
        }

        public static boolean startSchemeIntentWithFlag(Context context, String packageName, String uri, String params, int userId, boolean tryZoomWindow) {
            return startSchemeIntentFull(context, packageName, uri, params, false, userId, tryZoomWindow);
        }

        /**
         * The order differs from the other launchers: here requestCode comes before userId.
         */
        public static PendingIntent createSchemePendingIntent(Context context, String packageName, String uri, String params, boolean applyC2s, int requestCode, int userId) {
            Intent buildSchemeIntent = buildSchemeIntent(context, packageName, uri, params, applyC2s);
            if (buildSchemeIntent == null) {
                return null;
            }
            MultiUserUtils.ignoreMultiChoose(buildSchemeIntent);
            return AppLauncher.createPendingIntentWithFlags(context, requestCode, buildSchemeIntent, userId);
        }
    }

    public static class SpecialActivityLauncher {
        /**
         * Builds an explicit component intent, null unless both package and activity are set.
         * ignoreMultiChoose is applied here, so both the start and the PendingIntent paths get it.
         */
        public static Intent buildSpecialIntent(Context context, String packageName, String activity, String params) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getSpecialActivity --packageName:" + packageName + ",activity=" + activity);
            }
            if (TextUtils.isEmpty(activity) || TextUtils.isEmpty(packageName)) {
                return null;
            }
            Intent buildComponentIntent = ActivityCheckUtil.buildComponentIntent(packageName, activity);
            MultiUserUtils.ignoreMultiChoose(buildComponentIntent);
            if (McsLog.logEnabled) {
                McsLog.debug("getSpecialActivity --pkg:" + packageName + ",actString=" + activity);
            }
            Bundle notificationBundle = AppLauncher.toBundle(params, false);
            if (notificationBundle != null) {
                buildComponentIntent.putExtras(notificationBundle);
            }
            return buildComponentIntent;
        }

        public static boolean startSpecialActivity(Context context, String packageName, String activity, String params, int userId) {
            return startSpecialActivityWithFlag(context, packageName, activity, params, userId, false);
        }

        public static boolean startSpecialActivityWithFlag(Context context, String packageName, String activity, String params, int userId, boolean tryZoomWindow) {
            Intent buildSpecialIntent = buildSpecialIntent(context, packageName, activity, params);
            if (buildSpecialIntent == null) {
                return false;
            }
            return AppLauncher.startActivityWithFlags(context, buildSpecialIntent, userId, tryZoomWindow);
        }

        public static PendingIntent createSpecialPendingIntent(Context context, String packageName, String activity, String params, int userId, int requestCode) {
            Intent buildSpecialIntent = buildSpecialIntent(context, packageName, activity, params);
            if (buildSpecialIntent == null) {
                return null;
            }
            return AppLauncher.createPendingIntentWithFlags(context, requestCode, buildSpecialIntent, userId);
        }
    }

    public static class UriIntentLauncher {
        /**
         * Maps a prefix to the Intent.parseUri flag. "intent:" gives URI_INTENT_SCHEME (1),
         * "android-app:" gives URI_ANDROID_APP_SCHEME (2), and anything else, including empty or
         * null, gives 0. The match is case-sensitive.
         */
        public static int getUriIntentType(String uri) {
            if (!TextUtils.isEmpty(uri) && uri.startsWith("intent:")) {
                return Intent.URI_INTENT_SCHEME;
            }
            if (TextUtils.isEmpty(uri) || !uri.startsWith("android-app:")) {
                return 0;
            }
            return Intent.URI_ANDROID_APP_SCHEME;
        }

        /**
         * A null uri throws NullPointerException, since there is no empty check here.
         */
        public static boolean isUriIntent(String uri) {
            if (uri.startsWith("intent:") || uri.startsWith("android-app:")) {
                return true;
            }
            return false;
        }

        /**
         * Returns null for strings that are not intent: or android-app: URIs. The package is set
         * only when packageName is non-empty. restrictParsedIntent then drops any explicit component
         * outside packageName, or every component when packageName is empty.
         */
        public static Intent parseUriIntent(String packageName, String uri) throws URISyntaxException {
            if (!isUriIntent(uri)) {
                McsLog.debug("isUriIntent-:false");
                return null;
            }
            Intent parseUri = Intent.parseUri(uri, getUriIntentType(uri));
            if (!TextUtils.isEmpty(packageName)) {
                parseUri.setPackage(packageName);
            }
            AppLauncher.restrictParsedIntent(parseUri, packageName);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getUriIntent-:" + parseUri);
            }
            return parseUri;
        }

        public static boolean startUriIntent(Context context, String packageName, String uri, int userId) {
            return startUriIntentWithFlags(context, packageName, uri, userId, false);
        }

        public static boolean startUriIntentWithFlags(Context context, String packageName, String uri, int userId, boolean tryZoomWindow) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startIntentScheme --packageName:" + packageName + ",activity=" + uri);
            }
            try {
                // A null parse result makes startActivityWithFlags return false without launching.
                return AppLauncher.startActivityWithFlags(context, parseUriIntent(packageName, uri), userId, tryZoomWindow);
            } catch (Exception e) {
                McsLog.errorWithLineTag(e.getMessage());
                return false;
            }
        }

        /**
         * Non-URI strings and parse failures give null.
         */
        public static PendingIntent createUriPendingIntent(Context context, String packageName, String uri, int userId, int requestCode) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getUriPendingIntent --packageName:" + packageName + ",uri=" + uri);
            }
            try {
                Intent parseUriIntent = parseUriIntent(packageName, uri);
                if (parseUriIntent != null) {
                    MultiUserUtils.ignoreMultiChoose(parseUriIntent);
                    return AppLauncher.createPendingIntentWithFlags(context, requestCode, parseUriIntent, userId);
                }
            } catch (Exception e) {
                McsLog.errorWithLineTag(e.getMessage());
            }
            return null;
        }
    }

    /**
     * Returns the value for key, or null when params is empty, is unparsable or lacks the key. A
     * null key throws inside the try and is logged, also giving null.
     */
    public static String getParamValue(String params, String key) {
        if (!TextUtils.isEmpty(params)) {
            try {
                HashMap<String, String> parseParamsMap = parseParamsMap(params);
                if (parseParamsMap != null && parseParamsMap.size() > 0) {
                    for (Map.Entry<String, String> entry : parseParamsMap.entrySet()) {
                        if (key.equals(entry.getKey())) {
                            return entry.getValue();
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("getValueFromParamsByKey--parse action params e:"));
            }
        }
        return null;
    }

    /**
     * Applied to every intent parsed from a push string. Clearing the selector makes resolution
     * use this intent itself, so the package and component rules decide the target. With packageName
     * "a.b", component a.b/.X is kept, c.d/.X is cleared, and any component is cleared when packageName is
     * empty. The four URI-grant flags a parsed string can set are removed.
     */
    private static void restrictParsedIntent(Intent intent, String packageName) {
        intent.setSelector(null);
        ComponentName component = intent.getComponent();
        if (component != null && (TextUtils.isEmpty(packageName) || !packageName.equals(component.getPackageName()))) {
            intent.setComponent(null);
        }
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    public static boolean checkString(final String packageName) {
        return PackageHelper.isTargetPackage(packageName);
    }

    public static boolean canHandleAction(Context context, ActionInfo actionInfo) {
        if (ActivityCheckUtil.isActivityAvailable(context, actionInfo.packageName, actionInfo.type, actionInfo.activity, actionInfo.url)) {
            return true;
        }
        return false;
    }

    public static Intent getIntentFromUri(Uri data) {
        return ActivityCheckUtil.buildBrowsableIntent(data);
    }

    public static Intent getLauncherIntent(Context context, String packageName) {
        return ActivityCheckUtil.getLaunchIntent(context, packageName);
    }

    public static Intent getActionIntent(String packageName, String action) {
        return ActivityCheckUtil.buildActionIntent(packageName, action);
    }

    public static Intent getViewIntent(String packageName, String url) {
        return ActivityCheckUtil.buildViewIntent(packageName, url);
    }

    public static Intent getComponentIntent(String packageName, String activity) {
        return ActivityCheckUtil.buildComponentIntent(packageName, activity);
    }

    public static boolean checkActionValid(Context context, String packageName, int actionType, String activity, String url) {
        return ActivityCheckUtil.isActivityAvailable(context, packageName, actionType, activity, url);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return ActivityCheckUtil.hasResolvableActivity(context, intent);
    }

    /**
     * True only when the default activity for the parsed URI belongs to packageName.
     * MATCH_DEFAULT_ONLY requires CATEGORY_DEFAULT. A malformed URI is logged and gives false.
     */
    public static boolean isUriHandledByPackage(Context context, String packageName, String uri) {
        McsLog.debugTagged("checkUriPackage", "packageName:" + packageName + ";uri: " + uri);
        try {
            Intent parseUri = UriIntentLauncher.parseUriIntent(packageName, uri);
            ResolveInfo defaultActivity = parseUri == null ? null : context.getPackageManager().resolveActivity(parseUri, PackageManager.MATCH_DEFAULT_ONLY);
            if (defaultActivity != null && !TextUtils.isEmpty(defaultActivity.activityInfo.packageName)) {
                McsLog.debugTagged("UriRedirect", "Package name: " + defaultActivity.activityInfo.packageName);
                return defaultActivity.activityInfo.packageName.equals(packageName);
            }
        } catch (URISyntaxException e) {
            if (McsLog.logEnabled) {
                McsLog.errorTaggedThrowable("checkUriPackage-:", e);
            }
        }
        return false;
    }

    /**
     * Replaces all flags rather than adding to them, so flags parsed from a URI or set by a
     * builder are discarded. A null context or intent leaves everything unchanged.
     */
    public static void setIntentFlags(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        int flags;
        if (Build.VERSION.SDK_INT >= ANDROID_P_SDK) {
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            flags = 335544320;
        } else {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
        }
        intent.setFlags(flags);
    }

    /**
     * Only URISyntaxException is caught, giving null. Flags stay as parsed, because setIntentFlags
     * is not called.
     */
    public static Intent getUriIntent(String packageName, String uri) {
        try {
            Intent parseUriIntent = UriIntentLauncher.parseUriIntent(packageName, uri);
            if (parseUriIntent != null && !TextUtils.isEmpty(packageName)) {
                parseUriIntent.setPackage(packageName);
            }
            if (!McsLog.isLogEnabled()) {
                return parseUriIntent;
            }
            StringBuilder sb = new StringBuilder("getUriIntent-:");
            sb.append(parseUriIntent);
            McsLog.debug(sb.toString());
            return parseUriIntent;
        } catch (URISyntaxException unused) {
            return null;
        }
    }

    public static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent, int userId) {
        return createPendingIntentWithFlags(context, requestCode, intent, userId);
    }

    /**
     * The intent's flags are used as given. Any exception is logged and gives null.
     */
    public static PendingIntent getActivityPendingIntentAsUser(Context context, int requestCode, Intent intent, int userId) {
        if (intent == null) {
            return null;
        }
        try {
            return PendingIntent.getActivityAsUser(context, requestCode, intent, getPendingIntentFlags(), null, UserServiceUtils.createUserHandle(userId));
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("getPendingIntent--e:");
            ErrorLog.logError(sb.toString(), e);
            return null;
        }
    }

    /**
     * From API 31 one of FLAG_MUTABLE or FLAG_IMMUTABLE is required, so 34+ uses immutable and 31
     * to 33 mutable. With FLAG_UPDATE_CURRENT, a second request with the same code and an equal
     * intent reuses the first PendingIntent and replaces its extras, because extras are not
     * compared. Distinct notifications therefore need distinct request codes.
     */
    public static int getPendingIntentFlags() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 34) {
            // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
            return 201326592;
        }
        if (sdkInt >= 31) {
            // FLAG_MUTABLE | FLAG_UPDATE_CURRENT
            return 167772160;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static PendingIntent buildPendingIntent(Context context, int requestCode, Intent intent, int userId) {
        return getActivityPendingIntentAsUser(context, requestCode, intent, userId);
    }

    /**
     * A null context or intent gives false. With tryZoomWindow, a zoom-window start is tried first, and a
     * false result falls back to a normal start for userId. Flags are not touched. An exception
     * from the normal start is logged and gives false.
     */
    public static boolean startActivityAsUser(Context context, Intent intent, int userId, boolean tryZoomWindow) {
        if (context != null && intent != null) {
            if (tryZoomWindow) {
                if (MultiUserUtils.startActivityInZoomWindow(context, intent, userId)) {
                    return true;
                }
            }
            try {
                MultiUserUtils.startActivityAsUser(context, intent, UserServiceUtils.createUserHandle(userId));
                return true;
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder("startActivityAsUser--e:");
                ErrorLog.logError(sb.toString(), e);
                return false;
            }
        }

        return false;
    }

    public static boolean launchActivity(Context context, Intent intent, int userId, boolean tryZoomWindow) {
        return startActivityAsUser(context, intent, userId, tryZoomWindow);
    }

    /**
     * Flags are reset before starting, which replaces any the builder set.
     */
    public static boolean startActivityWithFlags(Context context, Intent intent, int userId, boolean tryZoomWindow) {
        setIntentFlags(context, intent);
        return startActivityAsUser(context, intent, userId, tryZoomWindow);
    }

    public static boolean launchActivityWithFlags(Context context, Intent intent, int userId, boolean tryZoomWindow) {
        return startActivityWithFlags(context, intent, userId, tryZoomWindow);
    }

    /**
     * The intent is changed in place, because its flags are replaced before wrapping.
     */
    public static PendingIntent createPendingIntentWithFlags(Context context, int requestCode, Intent intent, int userId) {
        if (intent == null) {
            return null;
        }
        setIntentFlags(context, intent);
        return getActivityPendingIntentAsUser(context, requestCode, intent, userId);
    }

    public static Bundle getParamsBundle(String params) {
        return toBundle(params, false);
    }

    public static Bundle getNotificationBundle(String params) {
        Bundle bundle = null;
        try {
            HashMap<String, String> parseParamsMap = parseParamsMap(params);
            if (parseParamsMap != null) {
                if (parseParamsMap.size() > 0) {
                    bundle = new Bundle();
                    for (Map.Entry<String, String> entry : parseParamsMap.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("getSptNotificationBundle"));
        }
        return bundle;
    }

    /**
     * Returns null when params are empty, unparsable or an empty object, so callers add extras
     * only when present. Every value is stored as a string.
     */
    public static Bundle toBundle(String params, boolean z) {
        Bundle bundle = null;
        try {
            HashMap<String, String> parseParamsMap = parseParamsMap(params);
            if (parseParamsMap != null) {
                if (parseParamsMap.size() > 0) {
                    bundle = new Bundle();
                    for (Map.Entry<String, String> entry : parseParamsMap.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("getSptNotificationBundle"));
        }
        return bundle;
    }

    public static HashMap toParamsMap(String params) {
        return parseParamsMap(params);
    }

    /**
     * Returns the first process at IMPORTANCE_FOREGROUND in list order. Gives an empty string when
     * the service, the list or a match is missing.
     */
    public static String getForegroundProcessName(Context context) {
        String str = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return runningAppProcessInfo.processName;
                    }
                }
            }
        }
        return str;
    }

    /**
     * Matches only a process named exactly like the package, and gives 0 when none matches.
     */
    public static int getProcessImportance(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
                if (context.getPackageName().equals(runningAppProcessInfo.processName)) {
                    return runningAppProcessInfo.importance;
                }
            }
        }
        return 0;
    }

    public static PendingIntent smartStartLegacy(Context context, String packageName, String actionActivity, String actionUrl, String params, int i, int i2) {
        if (McsLog.isLogEnabled()) {
            StringBuilder sb = new StringBuilder("smartStart start:");
            sb.append("appPackage=");
            sb.append(packageName).append(" ,params=").append(params);
            sb.append(" ,actionActivity=").append(actionActivity);
            sb.append(" ,actionUrl=").append(actionUrl);
            McsLog.debug(sb.toString());
        }
        PendingIntent pendingIntent = null;
        try {
            if (TextUtils.isEmpty(actionActivity)) {
                actionActivity = actionUrl;
            }
        } catch (Exception e) {
            McsLog.errorWithLineTag(e.getMessage());
        }
        if (McsLog.logEnabled) {
            StringBuilder sb2 = new StringBuilder("smartStart end ,  startSuccess : ");
            sb2.append(pendingIntent);
            McsLog.debug(sb2.toString());
        }
        return pendingIntent;
    }

    /**
     * Same chain as smartStartWithFlag, without the zoom-window attempt.
     */
    public static boolean smartStart(Context context, String packageName, String actionActivity, String actionUrl, String params, int userId) {
        return smartStartWithFlag(context, packageName, actionActivity, actionUrl, params, userId, false);
    }

    public static boolean smartStartWithFlag(Context context, String packageName, String actionActivity, String actionUrl, String params, int userId, boolean tryZoomWindow) {
        if (McsLog.isLogEnabled()) {
            StringBuilder sb = new StringBuilder("smartStart start:");
            sb.append("appPackage=");
            sb.append(packageName).append(" ,params=").append(params);
            sb.append(" ,actionActivity=").append(actionActivity);
            sb.append(" ,actionUrl=").append(actionUrl);
            McsLog.errorWithLineTag(sb.toString());
        }
        boolean started = false;
        try {
            if (TextUtils.isEmpty(actionActivity)) {
                actionActivity = actionUrl;
            }
            // "http" also matches https. Browser starts here never apply the C2s transform.
            if (actionActivity != null && actionActivity.startsWith("http")) {
                started = BrowserLauncher.startBrowser(context, actionActivity, params, tryZoomWindow);
            }
            // No params are passed, so params add no extras to an intent-scheme start.
            if (!started && actionActivity != null && actionActivity.startsWith("intent")) {
                started = IntentSchemeLauncher.startIntentSchemeFull(context, packageName, actionActivity, null, userId, tryZoomWindow);
            }
            // An "intent:" target that failed above is parsed again here, with the package set
            // only when packageName is non-empty.
            if (!started && actionActivity != null && UriIntentLauncher.isUriIntent(actionActivity)) {
                started = UriIntentLauncher.startUriIntentWithFlags(context, packageName, actionActivity, userId, tryZoomWindow);
            }
            if (!started) {
                started = SchemeLauncher.startSchemeIntentFull(context, packageName, actionActivity, params, false, userId, tryZoomWindow);
            }
            // Only an empty target reaches the launcher activity. The scheme, component and inner
            // builders all return null for it.
            if (!started && TextUtils.isEmpty(actionActivity)) {
                started = LauncherActivityLauncher.startLauncherActivityWithFlag(context, packageName, params, userId, tryZoomWindow);
            }
            if (!started) {
                started = SpecialActivityLauncher.startSpecialActivityWithFlag(context, packageName, actionActivity, params, userId, tryZoomWindow);
            }
            if (!started) {
                started = InnerActivityLauncher.startInnerActivityWithFlag(context, packageName, actionActivity, params, userId, tryZoomWindow);
            }
        } catch (Exception e) {
            ErrorLog.logError("smartStart e: ", e);
        }
        if (!McsLog.logEnabled) {
            return started;
        }
        DebugLog.logFlag("smartStart end ,  startSuccess : ", started);
        return started;
    }
}
