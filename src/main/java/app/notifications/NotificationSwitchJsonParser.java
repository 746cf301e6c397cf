/*
 * Serializes notification switch beans into JSON strings: a plain array for channel switch
 * queries, and an object with "version" and "pkgs" for per-app and per-channel switch updates.
 * Each of the two update builders walks its list once, skips entries with no package name or no
 * switch set, writes only non-null switches, and returns an empty string when no entry survives.
 * Debug text is built only when McsLog reports logging enabled, so the string concatenation costs
 * nothing otherwise.
 */
package app.notifications;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.McsLog;

public class NotificationSwitchJsonParser {
    public static final String TAG = "NotificationSwitchEntityParser";
    /**
     * These key names are the wire format; a channel's permission is written under
     * KEY_CHANNEL_STATE rather than a key of its own.
     */
    public static final String KEY_PACKAGES = "pkgs";
    public static final String KEY_PACKAGE = "pkg";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_LOCK_SCREEN = "lockScreen";
    public static final String KEY_BANNER = "banner";
    /**
     * Only the app variant writes a badge; the channel bean has no badge field.
     */
    public static final String KEY_BADGE = "badge";
    public static final String KEY_VERSION = "version";
    public static final String KEY_NUMBER_BADGE_SUPPORT = "numberBadgeSupport";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_CHANNEL_STATE = "channelState";

    public static String toQueryChannelSwitchJson(List<ChannelSwitchQuery> lst) {
        // A null or empty list yields "", but a list holding only nulls yields "[]" because the
        // array is still serialized.
        if (lst != null && !lst.isEmpty()) {
            final JSONArray pkgsJsonArray = new JSONArray();
            for (ChannelSwitchQuery p : lst) {
                if (p != null) {
                    // Each query supplies its own JSON through toJson, and entries are appended in
                    // list order.
                    pkgsJsonArray.put(p.toJson());
                }
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debug("jsonFromQueryChannelSwitchEntityList--toJson " + pkgsJsonArray);
            }
            return pkgsJsonArray.toString();
        }

        return "";
    }

    public static String toAppSubSwitchJson(List<AppNotificationSubSwitchEntity> lst, String version) {
        if (lst == null || lst.isEmpty()) {
            return "";
        }

        JSONObject appUpdateNotificationSubSwitchEntityObj = new JSONObject();
        JSONArray pkgsJsonArray = new JSONArray();
        try {
            for (int i = 0; i < lst.size(); i++) {
                final AppNotificationSubSwitchEntity appUpdateNotificationSubSwitchEntity = lst.get(i);
                // The checks short-circuit in order, so getPackageName and hasAnySwitch are never
                // called on a null entry; a package name that is null or "" drops the entry.
                if (appUpdateNotificationSubSwitchEntity != null
                        && !TextUtils.isEmpty(appUpdateNotificationSubSwitchEntity.getPackageName())
                        && appUpdateNotificationSubSwitchEntity.hasAnySwitch()) {
                    final JSONObject pkgJsonObject = new JSONObject();
                    pkgJsonObject.putOpt(KEY_PACKAGE, appUpdateNotificationSubSwitchEntity.getPackageName());
                    if (appUpdateNotificationSubSwitchEntity.getSound() != null) {
                        pkgJsonObject.putOpt(KEY_SOUND, appUpdateNotificationSubSwitchEntity.getSound());
                    }
                    if (appUpdateNotificationSubSwitchEntity.getVibrate() != null) {
                        pkgJsonObject.putOpt(KEY_VIBRATE, appUpdateNotificationSubSwitchEntity.getVibrate());
                    }
                    if (appUpdateNotificationSubSwitchEntity.getBanner() != null) {
                        pkgJsonObject.putOpt(KEY_BANNER, appUpdateNotificationSubSwitchEntity.getBanner());
                    }
                    if (appUpdateNotificationSubSwitchEntity.getLockScreen() != null) {
                        pkgJsonObject.putOpt(KEY_LOCK_SCREEN, appUpdateNotificationSubSwitchEntity.getLockScreen());
                    }
                    if (appUpdateNotificationSubSwitchEntity.getBadge() != null) {
                        pkgJsonObject.putOpt(KEY_BADGE, appUpdateNotificationSubSwitchEntity.getBadge());
                    }
                    pkgsJsonArray.put(pkgJsonObject);
                }
            }

            // Every entry can be filtered out even when the list is non-empty; returning "" here
            // means callers never get an object with an empty "pkgs" array.
            if (pkgsJsonArray.length() == 0) {
                return "";
            }

            // putOpt adds nothing for a null value, so a null version leaves "version" out of the
            // result while "pkgs" is still written.
            appUpdateNotificationSubSwitchEntityObj.putOpt(KEY_VERSION, version);
            appUpdateNotificationSubSwitchEntityObj.putOpt(KEY_PACKAGES, pkgsJsonArray);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("jsonFromAppUpdateNotificationSubSwitchEntityList--toJson " + appUpdateNotificationSubSwitchEntityObj);
            }
        } catch (JSONException e) {
            // On a JSONException the error is logged and the method still returns the object's
            // current text, which at that point may lack "version" and "pkgs".
            McsLog.errorWithLineTag("JSONException jsonFromAppUpdateNotificationSubSwitchEntityList--toJson " + appUpdateNotificationSubSwitchEntityObj);
        }
        // Example: one entry with package "a" and sound 1, with version "2", gives an object
        // holding "version":"2" and "pkgs":[{"pkg":"a","sound":1}], with key order as JSONObject
        // prints it.
        return appUpdateNotificationSubSwitchEntityObj.toString();
    }

    /**
     * Same shape as the app variant, with an optional "channelId" in each entry. Entries with no
     * switch set, permission included, are skipped.
     */
    public static String toChannelSubSwitchJson(List<ChannelNotificationSubSwitchBean> lst, String version) {
        if (lst == null || lst.isEmpty()) {
            return "";
        }

        JSONObject channelUpdateNotificationSwitchEntityObj = new JSONObject();
        JSONArray pkgsJsonArray = new JSONArray();
        try {
            for (int i = 0; i < lst.size(); i++) {
                final ChannelNotificationSubSwitchBean channelUpdateNotificationSwitchEntity = lst.get(i);
                if (channelUpdateNotificationSwitchEntity != null
                        && !TextUtils.isEmpty(channelUpdateNotificationSwitchEntity.getPackageName())
                        && channelUpdateNotificationSwitchEntity.hasAnySwitch()) {
                    final JSONObject pkgJsonObject = new JSONObject();
                    pkgJsonObject.putOpt(KEY_PACKAGE, channelUpdateNotificationSwitchEntity.getPackageName());
                    if (channelUpdateNotificationSwitchEntity.getChannelId() != null) {
                        // channelId is optional: a null id omits the key, while an empty string is
                        // still written.
                        pkgJsonObject.putOpt(KEY_CHANNEL_ID, channelUpdateNotificationSwitchEntity.getChannelId());
                    }
                    if (channelUpdateNotificationSwitchEntity.getPermission() != null) {
                        // The permission switch goes out under "channelState"; a forced value
                        // arrives negative because buildFlag sets the sign bit.
                        pkgJsonObject.putOpt(KEY_CHANNEL_STATE, channelUpdateNotificationSwitchEntity.getPermission());
                    }
                    if (channelUpdateNotificationSwitchEntity.getSound() != null) {
                        pkgJsonObject.putOpt(KEY_SOUND, channelUpdateNotificationSwitchEntity.getSound());
                    }
                    if (channelUpdateNotificationSwitchEntity.getVibrate() != null) {
                        pkgJsonObject.putOpt(KEY_VIBRATE, channelUpdateNotificationSwitchEntity.getVibrate());
                    }
                    if (channelUpdateNotificationSwitchEntity.getBanner() != null) {
                        pkgJsonObject.putOpt(KEY_BANNER, channelUpdateNotificationSwitchEntity.getBanner());
                    }
                    if (channelUpdateNotificationSwitchEntity.getLockScreen() != null) {
                        pkgJsonObject.putOpt(KEY_LOCK_SCREEN, channelUpdateNotificationSwitchEntity.getLockScreen());
                    }
                    pkgsJsonArray.put(pkgJsonObject);
                }
            }

            // The same empty-result rule as the app variant applies here.
            if (pkgsJsonArray.length() == 0) {
                return "";
            }
            channelUpdateNotificationSwitchEntityObj.putOpt(KEY_VERSION, version);
            channelUpdateNotificationSwitchEntityObj.putOpt(KEY_PACKAGES, pkgsJsonArray);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("jsonFromChannelUpdateNotificationSwitchEntityList--toJson " + channelUpdateNotificationSwitchEntityObj);
            }

        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException jsonFromChannelUpdateNotificationSwitchEntityList--toJson " + channelUpdateNotificationSwitchEntityObj);
        }
        // As in the app variant, a JSONException is logged rather than thrown, so JSON errors
        // reach callers only through the log and never as an exception.
        return channelUpdateNotificationSwitchEntityObj.toString();
    }
}
