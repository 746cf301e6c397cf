package app.launch;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
    public static HashMap<String, String> parseParamsMap(String str) {
        HashMap<String, String> hashMap = null;
        try {
            if (!TextUtils.isEmpty(str)) {
                hashMap = new HashMap<>();
                JSONObject jSONObject = new JSONObject(str);
                Iterator keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String str2 = (String) keys.next();
                    hashMap.put(str2, jSONObject.getString(str2));
                }
            }
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("getParamsMap--Exception:"));
        }
        return hashMap;
    }

    public static class BrowserLauncher {

        public static Uri buildBrowserUri(String str, String str2, boolean z) {
            if (McsLog.isLogEnabled()) {
                PairLog.logPair("startSptBrowser --actionUrl:", str);
            }
            Uri uri2;
            try {
                HashMap<String, String> parseParamsMap = AppLauncher.parseParamsMap(str2);
                StringBuilder sb = new StringBuilder();
                if (parseParamsMap != null && parseParamsMap.size() > 0) {
                    for (Map.Entry<String, String> entry : parseParamsMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            sb.append(key.trim());
                            sb.append("=");
                            sb.append(value.trim());
                            sb.append("&");
                        }
                    }
                }
                String paramStr = sb.toString();
                // Without usable params the URL is parsed as is, and z has no effect.
                if (TextUtils.isEmpty(paramStr)) {
                    uri2 = Uri.parse(str);
                } else {
                    String str3 = str + "?" + paramStr;
                    if (z) {
                        str3 = ServiceLocator.getC2sManager().sendMessage(str3);
                    }
                    Uri parse = Uri.parse(str3);
                    uri2 = parse;
                }
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("startBrowser--Exception:"));
                uri2 = null;
            }
            return uri2;
        }

        /**
         * The C2s transform is never applied here. z only selects the zoom-window attempt.
         */
        public static boolean startBrowser(Context context, String str, String str2, boolean z) {
            Uri buildBrowserUri = buildBrowserUri(str, str2, false);
            return startBrowserUri(context, buildBrowserUri, z);
        }

        public static boolean startBrowserUri(Context context, Uri uri, boolean z) {
            // A null uri means buildBrowserUri failed, so nothing is launched.
            if (uri == null) {
                return false;
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startBrowserImpl --uri:" + uri.toString());
            }
            Intent intent = ActivityCheckUtil.buildBrowsableIntent(uri);
            return AppLauncher.startActivityWithFlags(context, intent, AppContextHolder.getUserId(), z);
        }

        /**
         * z controls the C2s transform, and z2 controls the zoom-window attempt.
         */
        public static boolean startBrowserWithFlags(Context context, String str, String str2, boolean z, boolean z2) {
            Uri buildBrowserUri = buildBrowserUri(str, str2, z);
            return startBrowserUri(context, buildBrowserUri, z2);
        }

        /**
         * i is the request code. The user is always AppContextHolder.getUserId().
         */
        public static PendingIntent startBrowserPendingIntent(Context context, String str, String str2, boolean z, int i) {
            Uri buildBrowserUri = buildBrowserUri(str, str2, z);
            if (buildBrowserUri == null) {
                return null;
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startBrowserImpl --uri:" + buildBrowserUri.toString());
            }
            Intent intent = ActivityCheckUtil.buildBrowsableIntent(buildBrowserUri);
            // Only this PendingIntent path calls ignoreMultiChoose; startBrowserUri does not.
            MultiUserUtils.ignoreMultiChoose(intent);
            return AppLauncher.createPendingIntentWithFlags(context, i, intent, AppContextHolder.getUserId());
        }
    }

    public static final class InnerActivityLauncher {
        /**
         * Returns null unless both package and action are set. The NEW_TASK and CLEAR_TOP flags
         * set here are final, because both callers skip setIntentFlags, unlike the other
         * launchers.
         */
        public static Intent buildInnerIntent(Context context, String str, String str2, String str3) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startInnerActivity --packageName:" + str + ",action:" + str2);
            }
            if (TextUtils.isEmpty(str2) || TextUtils.isEmpty(str)) {
                return null;
            }
            Intent intent = ActivityCheckUtil.buildActionIntent(str, str2);
            Bundle notificationBundle = AppLauncher.toBundle(str3, false);
            if (notificationBundle != null) {
                intent.putExtras(notificationBundle);
            }
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            intent.setFlags(335544320);
            return intent;
        }

        public static boolean startInnerActivity(Context context, String str, String str2, String str3, int i) {
            return startInnerActivityWithFlag(context, str, str2, str3, i, false);
        }

        public static boolean startInnerActivityWithFlag(Context context, String str, String str2, String str3, int i, boolean z) {
            Intent buildInnerIntent = buildInnerIntent(context, str, str2, str3);
            if (buildInnerIntent == null) {
                return false;
            }
            return AppLauncher.startActivityAsUser(context, buildInnerIntent, i, z);
        }

        /**
         * i is the user id and i2 the request code.
         */
        public static PendingIntent createInnerPendingIntent(Context context, String str, String str2, String str3, int i, int i2) {
            Intent buildInnerIntent = buildInnerIntent(context, str, str2, str3);
            if (buildInnerIntent == null) {
                return null;
            }
            MultiUserUtils.ignoreMultiChoose(buildInnerIntent);
            return AppLauncher.getActivityPendingIntentAsUser(context, i2, buildInnerIntent, i);
        }
    }

    public static class IntentSchemeLauncher {
        /**
         * Parses str2 with URI_INTENT_SCHEME, then sets the package to str even when str is empty.
         * putExtras merges, so a params key replaces a URI extra of the same name.
         * restrictParsedIntent then keeps an explicit component only when it belongs to str. A
         * malformed str2 throws URISyntaxException.
         */
        public static Intent parseIntentScheme(String str, String str2, String str3) throws URISyntaxException {
            Intent parseUri = Intent.parseUri(str2, 1);
            Bundle notificationBundle = AppLauncher.toBundle(str3, false);
            if (notificationBundle != null) {
                parseUri.putExtras(notificationBundle);
            }
            parseUri.setPackage(str);
            parseUri.setSelector(null);
            AppLauncher.restrictParsedIntent(parseUri, str);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getIntentScheme-:" + parseUri);
            }
            return parseUri;
        }

        /**
         * i is the user id and i2 the request code. Any failure, including a malformed URI, gives
         * null.
         */
        public static PendingIntent createIntentSchemePendingIntent(Context context, String str, String str2, String str3, int i, int i2) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startIntentScheme --packageName:" + str + ",activity=" + str2);
            }
            try {
                Intent parseIntentScheme = parseIntentScheme(str, str2, str3);
                MultiUserUtils.ignoreMultiChoose(parseIntentScheme);
                return AppLauncher.createPendingIntentWithFlags(context, i2, parseIntentScheme, i);
            } catch (Exception e) {
                McsLog.errorWithLineTag(e.getMessage());
                return null;
            }
        }

        public static boolean startIntentScheme(Context context, String str, String str2, int i) {
            // No params are passed, so no extras are added.
            return startIntentSchemeFull(context, str, str2, null, i, false);
        }

        public static boolean startIntentSchemeWithFlag(Context context, String str, String str2, int i, boolean z) {
            return startIntentSchemeFull(context, str, str2, null, i, z);
        }

        /**
         * Any exception, including a malformed URI, is logged and gives false.
         */
        public static boolean startIntentSchemeFull(Context context, String str, String str2, String str3, int i, boolean z) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startIntentScheme --packageName:" + str + ",activity=" + str2);
            }
            try {
                return AppLauncher.startActivityWithFlags(context, parseIntentScheme(str, str2, str3), i, z);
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
        public static Intent buildLauncherIntent(Context context, String str, String str2) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getSptLauncherIntent --packageName:" + str + ",mParams=" + str2);
            }
            try {
                Intent launchIntent = ActivityCheckUtil.getLaunchIntent(context, str);
                if (launchIntent == null) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("startLauncherActivity -- error,intent null ");
                    }
                    return null;
                }
                Bundle notificationBundle = AppLauncher.toBundle(str2, false);
                if (notificationBundle != null) {
                    launchIntent.putExtras(notificationBundle);
                }
                return launchIntent;
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("getSptLauncherIntent--Exception:"));
                return null;
            }
        }

        public static boolean startLauncherActivity(Context context, String str, String str2, int i) {
            return startLauncherActivityWithFlag(context, str, str2, i, false);
        }

        public static boolean startLauncherActivityWithFlag(Context context, String str, String str2, int i, boolean z) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startSptLauncherActivity --packageName:" + str + ",mParams=" + str2);
            }
            try {
                Intent buildLauncherIntent = buildLauncherIntent(context, str, str2);
                if (buildLauncherIntent == null) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("startLauncherActivity -- error,intent null ");
                    }
                    return false;
                }
                return AppLauncher.startActivityWithFlags(context, buildLauncherIntent, i, z);
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("startLauncherActivity--Exception:"));
                return false;
            }
        }

        /**
         * i is the user id and i2 the request code.
         */
        public static PendingIntent createLauncherPendingIntent(Context context, String str, String str2, int i, int i2) {
            Intent buildLauncherIntent = buildLauncherIntent(context, str, str2);
            if (buildLauncherIntent == null) {
                return null;
            }
            MultiUserUtils.ignoreMultiChoose(buildLauncherIntent);
            try {
                return AppLauncher.createPendingIntentWithFlags(context, i2, buildLauncherIntent, i);
            } catch (Exception e) {
                ExceptionLog.logException(e, new StringBuilder("getSptLauncherActivity--Exception:"));
                return null;
            }
        }
    }

    public static final class SchemeLauncher {
        /**
         * str2 is the URI to view, and an empty str2 gives null. With z, both the URI and the
         * params string are transformed before use, so the params are parsed after the transform.
         */
        public static Intent buildSchemeIntent(Context context, String str, String str2, String str3, boolean z) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getSchemeIntent --packageName:" + str + ",activity=" + str2 + ",params=" + str3);
            }
            if (TextUtils.isEmpty(str2)) {
                return null;
            }
            if (z) {
                str2 = ServiceLocator.getC2sManager().sendMessage(str2);
                str3 = ServiceLocator.getC2sManager().sendMessage(str3);
            }
            Intent buildViewIntent = ActivityCheckUtil.buildViewIntent(str, str2);
            Bundle notificationBundle = AppLauncher.toBundle(str3, false);
            if (notificationBundle != null) {
                buildViewIntent.putExtras(notificationBundle);
            }
            return buildViewIntent;
        }

        public static boolean startSchemeIntentFull(Context context, String str, String str2, String str3, boolean z, int i, boolean z2) {
            Intent buildSchemeIntent = buildSchemeIntent(context, str, str2, str3, z);
            if (buildSchemeIntent == null) {
                return false;
            }
            return AppLauncher.startActivityWithFlags(context, buildSchemeIntent, i, z2);
        }

        public static boolean startSchemeIntent(Context context, String str, String str2, String str3, int i) {
            return startSchemeIntentFull(context, str, str2, str3, false, i, false);
        }

        public static boolean startSchemeIntentNoCheck(Context context, String str, String str2, String str3, boolean z, int i) {
            return startSchemeIntentFull(context, str, str2, str3, z, i, false);
        }

        public static boolean startSchemeIntentWithFlag(Context context, String str, String str2, String str3, int i, boolean z) {
            return startSchemeIntentFull(context, str, str2, str3, false, i, z);
        }

        /**
         * The order differs from the other launchers: here i is the request code and i2 the user
         * id.
         */
        public static PendingIntent createSchemePendingIntent(Context context, String str, String str2, String str3, boolean z, int i, int i2) {
            Intent buildSchemeIntent = buildSchemeIntent(context, str, str2, str3, z);
            if (buildSchemeIntent == null) {
                return null;
            }
            MultiUserUtils.ignoreMultiChoose(buildSchemeIntent);
            return AppLauncher.createPendingIntentWithFlags(context, i, buildSchemeIntent, i2);
        }
    }

    public static class SpecialActivityLauncher {
        /**
         * Builds an explicit component intent, null unless both package and activity are set.
         * ignoreMultiChoose is applied here, so both the start and the PendingIntent paths get it.
         */
        public static Intent buildSpecialIntent(Context context, String str, String str2, String str3) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getSpecialActivity --packageName:" + str + ",activity=" + str2);
            }
            if (TextUtils.isEmpty(str2) || TextUtils.isEmpty(str)) {
                return null;
            }
            Intent buildComponentIntent = ActivityCheckUtil.buildComponentIntent(str, str2);
            MultiUserUtils.ignoreMultiChoose(buildComponentIntent);
            if (McsLog.logEnabled) {
                McsLog.debug("getSpecialActivity --pkg:" + str + ",actString=" + str2);
            }
            Bundle notificationBundle = AppLauncher.toBundle(str3, false);
            if (notificationBundle != null) {
                buildComponentIntent.putExtras(notificationBundle);
            }
            return buildComponentIntent;
        }

        public static boolean startSpecialActivity(Context context, String str, String str2, String str3, int i) {
            return startSpecialActivityWithFlag(context, str, str2, str3, i, false);
        }

        public static boolean startSpecialActivityWithFlag(Context context, String str, String str2, String str3, int i, boolean z) {
            Intent buildSpecialIntent = buildSpecialIntent(context, str, str2, str3);
            if (buildSpecialIntent == null) {
                return false;
            }
            return AppLauncher.startActivityWithFlags(context, buildSpecialIntent, i, z);
        }

        /**
         * i is the user id and i2 the request code.
         */
        public static PendingIntent createSpecialPendingIntent(Context context, String str, String str2, String str3, int i, int i2) {
            Intent buildSpecialIntent = buildSpecialIntent(context, str, str2, str3);
            if (buildSpecialIntent == null) {
                return null;
            }
            return AppLauncher.createPendingIntentWithFlags(context, i2, buildSpecialIntent, i);
        }
    }

    public static class UriIntentLauncher {
        /**
         * Maps a prefix to the Intent.parseUri flag. "intent:" gives URI_INTENT_SCHEME (1),
         * "android-app:" gives URI_ANDROID_APP_SCHEME (2), and anything else, including empty or
         * null, gives 0. The match is case-sensitive.
         */
        public static int getUriIntentType(String str) {
            if (!TextUtils.isEmpty(str) && str.startsWith("intent:")) {
                return 1;
            }
            if (TextUtils.isEmpty(str) || !str.startsWith("android-app:")) {
                return 0;
            }
            return 2;
        }

        /**
         * A null str throws NullPointerException, since there is no empty check here.
         */
        public static boolean isUriIntent(String str) {
            if (str.startsWith("intent:") || str.startsWith("android-app:")) {
                return true;
            }
            return false;
        }

        /**
         * Returns null for strings that are not intent: or android-app: URIs. The package is set
         * only when str is non-empty. restrictParsedIntent then drops any explicit component
         * outside str, or every component when str is empty.
         */
        public static Intent parseUriIntent(String str, String str2) throws URISyntaxException {
            if (!isUriIntent(str2)) {
                McsLog.debug("isUriIntent-:false");
                return null;
            }
            Intent parseUri = Intent.parseUri(str2, getUriIntentType(str2));
            if (!TextUtils.isEmpty(str)) {
                parseUri.setPackage(str);
            }
            AppLauncher.restrictParsedIntent(parseUri, str);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getUriIntent-:" + parseUri);
            }
            return parseUri;
        }

        public static boolean startUriIntent(Context context, String str, String str2, int i) {
            return startUriIntentWithFlags(context, str, str2, i, false);
        }

        public static boolean startUriIntentWithFlags(Context context, String str, String str2, int i, boolean z) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("startIntentScheme --packageName:" + str + ",activity=" + str2);
            }
            try {
                // A null parse result makes startActivityWithFlags return false without launching.
                return AppLauncher.startActivityWithFlags(context, parseUriIntent(str, str2), i, z);
            } catch (Exception e) {
                McsLog.errorWithLineTag(e.getMessage());
                return false;
            }
        }

        /**
         * i is the user id and i2 the request code. Non-URI strings and parse failures give null.
         */
        public static PendingIntent createUriPendingIntent(Context context, String str, String str2, int i, int i2) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getUriPendingIntent --packageName:" + str + ",uri=" + str2);
            }
            try {
                Intent parseUriIntent = parseUriIntent(str, str2);
                if (parseUriIntent != null) {
                    MultiUserUtils.ignoreMultiChoose(parseUriIntent);
                    return AppLauncher.createPendingIntentWithFlags(context, i2, parseUriIntent, i);
                }
            } catch (Exception e) {
                McsLog.errorWithLineTag(e.getMessage());
            }
            return null;
        }
    }

    /**
     * Returns the value for key str2, or null when str is empty, is unparsable or lacks the key. A
     * null str2 throws inside the try and is logged, also giving null.
     */
    public static String getParamValue(String str, String str2) {
        if (!TextUtils.isEmpty(str)) {
            try {
                HashMap<String, String> parseParamsMap = parseParamsMap(str);
                if (parseParamsMap != null && parseParamsMap.size() > 0) {
                    for (Map.Entry<String, String> entry : parseParamsMap.entrySet()) {
                        if (str2.equals(entry.getKey())) {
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
     * use this intent itself, so the package and component rules decide the target. With str
     * "a.b", component a.b/.X is kept, c.d/.X is cleared, and any component is cleared when str is
     * empty. The four URI-grant flags a parsed string can set are removed.
     */
    private static void restrictParsedIntent(Intent intent, String str) {
        intent.setSelector(null);
        ComponentName component = intent.getComponent();
        if (component != null && (TextUtils.isEmpty(str) || !str.equals(component.getPackageName()))) {
            intent.setComponent(null);
        }
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    public static boolean checkString(final String str) {
        boolean regMatches = PackageHelper.isTargetPackage(str);
        return regMatches;
    }

    public static boolean canHandleAction(Context context, ActionInfo actionInfo) {
        if (ActivityCheckUtil.isActivityAvailable(context, actionInfo.packageName, actionInfo.type, actionInfo.activity, actionInfo.url)) {
            return true;
        }
        return false;
    }

    public static Intent getIntentFromUri(Uri data) {
        Intent buildBrowsableIntent = ActivityCheckUtil.buildBrowsableIntent(data);
        return buildBrowsableIntent;
    }

    public static Intent getLauncherIntent(Context context, String str) {
        Intent launchIntent = ActivityCheckUtil.getLaunchIntent(context, str);
        return launchIntent;
    }

    public static Intent getActionIntent(String str, String str2) {
        Intent buildActionIntent = ActivityCheckUtil.buildActionIntent(str, str2);
        return buildActionIntent;
    }

    public static Intent getViewIntent(String str, String str2) {
        Intent buildViewIntent = ActivityCheckUtil.buildViewIntent(str, str2);
        return buildViewIntent;
    }

    public static Intent getComponentIntent(String str, String str2) {
        Intent buildComponentIntent = ActivityCheckUtil.buildComponentIntent(str, str2);
        return buildComponentIntent;
    }

    public static boolean checkActionValid(Context context, String str, int i, String str2, String str3) {
        boolean availabilityResult = ActivityCheckUtil.isActivityAvailable(context, str, i, str2, str3);
        return availabilityResult;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        boolean hasResolvableActivity = ActivityCheckUtil.hasResolvableActivity(context, intent);
        return hasResolvableActivity;
    }

    /**
     * True only when the default activity for the parsed URI belongs to packageName.
     * MATCH_DEFAULT_ONLY requires CATEGORY_DEFAULT. A malformed URI is logged and gives false.
     */
    public static boolean isUriHandledByPackage(Context context, String packageName, String uri) {
        McsLog.debugTagged("checkUriPackage", "packageName:" + packageName + ";uri: " + uri);
        try {
            Intent parseUri = UriIntentLauncher.parseUriIntent(packageName, uri);
            // 65536 = PackageManager.MATCH_DEFAULT_ONLY
            ResolveInfo defaultActivity = parseUri == null ? null : context.getPackageManager().resolveActivity(parseUri, 65536);
            if (defaultActivity != null && !TextUtils.isEmpty(defaultActivity.activityInfo.packageName)) {
                McsLog.debugTagged("UriRedirect", "Package name: " + defaultActivity.activityInfo.packageName);
                boolean equals = defaultActivity.activityInfo.packageName.equals(packageName);
                return equals;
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
        int i;
        if (Build.VERSION.SDK_INT >= ANDROID_P_SDK) {
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            i = 335544320;
        } else {
            // FLAG_ACTIVITY_SINGLE_TOP
            i = 536870912;
        }
        intent.setFlags(i);
    }

    /**
     * Only URISyntaxException is caught, giving null. Flags stay as parsed, because setIntentFlags
     * is not called.
     */
    public static Intent getUriIntent(String str, String str2) {
        try {
            Intent parseUriIntent = UriIntentLauncher.parseUriIntent(str, str2);
            if (parseUriIntent != null && !TextUtils.isEmpty(str)) {
                parseUriIntent.setPackage(str);
            }
            if (!McsLog.isLogEnabled()) {
                return parseUriIntent;
            }
            String str3 = "getUriIntent-:";
            StringBuilder sb = new StringBuilder(str3);
            sb.append(parseUriIntent);
            McsLog.debug(sb.toString());
            return parseUriIntent;
        } catch (URISyntaxException unused) {
            return null;
        }
    }

    public static PendingIntent createPendingIntent(Context context, int i, Intent intent, int i2) {
        return createPendingIntentWithFlags(context, i, intent, i2);
    }

    /**
     * i is the request code and i2 the user id. The intent's flags are used as given. Any
     * exception is logged and gives null.
     */
    public static PendingIntent getActivityPendingIntentAsUser(Context context, int i, Intent intent, int i2) {
        if (intent == null) {
            return null;
        }
        try {
            PendingIntent intent2 = PendingIntent.getActivityAsUser(context, i, intent, getPendingIntentFlags(), null, UserServiceUtils.createUserHandle(i2));
            return intent2;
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
        int i2 = Build.VERSION.SDK_INT;
        if (i2 >= 34) {
            // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
            return 201326592;
        }
        if (i2 >= 31) {
            // FLAG_MUTABLE | FLAG_UPDATE_CURRENT
            return 167772160;
        }
        // FLAG_UPDATE_CURRENT
        return 134217728;
    }

    public static PendingIntent buildPendingIntent(Context context, int i, Intent intent, int i2) {
        return getActivityPendingIntentAsUser(context, i, intent, i2);
    }

    /**
     * A null context or intent gives false. With z, a zoom-window start is tried first, and a
     * false result falls back to a normal start for user i. Flags are not touched. An exception
     * from the normal start is logged and gives false.
     */
    public static boolean startActivityAsUser(Context context, Intent intent, int i, boolean z) {
        if (context != null && intent != null) {
            if (z) {
                if (MultiUserUtils.startActivityInZoomWindow(context, intent, i)) {
                    return true;
                }
            }
            try {
                MultiUserUtils.startActivityAsUser(context, intent, UserServiceUtils.createUserHandle(i));
                return true;
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder("startActivityAsUser--e:");
                ErrorLog.logError(sb.toString(), e);
                return false;
            }
        }

        return false;
    }

    public static boolean launchActivity(Context context, Intent intent, int i, boolean z) {
        return startActivityAsUser(context, intent, i, z);
    }

    /**
     * Flags are reset before starting, which replaces any the builder set.
     */
    public static boolean startActivityWithFlags(Context context, Intent intent, int i, boolean z) {
        setIntentFlags(context, intent);
        return startActivityAsUser(context, intent, i, z);
    }

    public static boolean launchActivityWithFlags(Context context, Intent intent, int i, boolean z) {
        return startActivityWithFlags(context, intent, i, z);
    }

    /**
     * i is the request code and i2 the user id. The intent is changed in place, because its flags
     * are replaced before wrapping.
     */
    public static PendingIntent createPendingIntentWithFlags(Context context, int i, Intent intent, int i2) {
        if (intent == null) {
            return null;
        }
        setIntentFlags(context, intent);
        return getActivityPendingIntentAsUser(context, i, intent, i2);
    }

    public static Bundle getParamsBundle(String str) {
        return toBundle(str, false);
    }

    public static Bundle getNotificationBundle(String str) {
        Bundle bundle = null;
        try {
            HashMap<String, String> parseParamsMap = parseParamsMap(str);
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
    public static Bundle toBundle(String str, boolean z) {
        Bundle bundle = null;
        try {
            HashMap<String, String> parseParamsMap = parseParamsMap(str);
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

    public static HashMap toParamsMap(String str) {
        return parseParamsMap(str);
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
                    // 100 = IMPORTANCE_FOREGROUND
                    if (runningAppProcessInfo.importance == 100) {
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

    public static PendingIntent smartStartLegacy(Context context, String str, String str2, String str3, String str4, int i, int i2) {
        if (McsLog.isLogEnabled()) {
            StringBuilder sb = new StringBuilder("smartStart start:");
            sb.append("appPackage=");
            sb.append(str).append(" ,params=").append(str4);
            sb.append(" ,actionActivity=").append(str2);
            sb.append(" ,actionUrl=").append(str3);
            McsLog.debug(sb.toString());
        }
        PendingIntent pendingIntent = null;
        try {
            if (TextUtils.isEmpty(str2)) {
                str2 = str3;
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
    public static boolean smartStart(Context context, String str, String str2, String str3, String str4, int i) {
        return smartStartWithFlag(context, str, str2, str3, str4, i, false);
    }

    public static boolean smartStartWithFlag(Context context, String str, String str2, String str3, String str4, int i, boolean z) {
        if (McsLog.isLogEnabled()) {
            StringBuilder sb = new StringBuilder("smartStart start:");
            sb.append("appPackage=");
            sb.append(str).append(" ,params=").append(str4);
            sb.append(" ,actionActivity=").append(str2);
            sb.append(" ,actionUrl=").append(str3);
            McsLog.errorWithLineTag(sb.toString());
        }
        boolean z2 = false;
        try {
            if (TextUtils.isEmpty(str2)) {
                str2 = str3;
            }
            // "http" also matches https. Browser starts here never apply the C2s transform.
            if (str2 != null && str2.startsWith("http")) {
                z2 = BrowserLauncher.startBrowser(context, str2, str4, z);
            }
            // No params are passed, so str4 adds no extras to an intent-scheme start.
            if (!z2 && str2 != null && str2.startsWith("intent")) {
                z2 = IntentSchemeLauncher.startIntentSchemeFull(context, str, str2, null, i, z);
            }
            // An "intent:" target that failed above is parsed again here, with the package set
            // only when str is non-empty.
            if (!z2 && str2 != null && UriIntentLauncher.isUriIntent(str2)) {
                z2 = UriIntentLauncher.startUriIntentWithFlags(context, str, str2, i, z);
            }
            if (!z2) {
                z2 = SchemeLauncher.startSchemeIntentFull(context, str, str2, str4, false, i, z);
            }
            // Only an empty target reaches the launcher activity. The scheme, component and inner
            // builders all return null for it.
            if (!z2 && TextUtils.isEmpty(str2)) {
                z2 = LauncherActivityLauncher.startLauncherActivityWithFlag(context, str, str4, i, z);
            }
            if (!z2) {
                z2 = SpecialActivityLauncher.startSpecialActivityWithFlag(context, str, str2, str4, i, z);
            }
            if (!z2) {
                z2 = InnerActivityLauncher.startInnerActivityWithFlag(context, str, str2, str4, i, z);
            }
        } catch (Exception e) {
            ErrorLog.logError("smartStart e: ", e);
        }
        if (!McsLog.logEnabled) {
            return z2;
        }
        DebugLog.logFlag("smartStart end ,  startSuccess : ", z2);
        return z2;
    }
}
