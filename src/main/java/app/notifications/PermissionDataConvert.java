/*
 * Converts JSON text carried in an Android Bundle under "updateResult", "queryResult" or
 * "grantResult" into lists or maps of notification switch beans, and turns package arrays and
 * white-list beans into JSON request strings. The parsers share one path: a null Bundle gives an
 * empty result, a missing or empty string gives an empty result, then the top-level array is
 * walked item by item. Items without a usable package are logged and dropped. A JSONException is
 * caught outside the loop, so items added before the failing one are still returned. The writers
 * return "" when there is nothing to send, and otherwise return the serialized object or array;
 * everything is static and no state is kept between calls.
 */
package app.notifications;

import android.os.Bundle;
import android.text.TextUtils;

import app.log.McsLog;
import app.notification.StringLogHelper;

import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListChannelBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.NotificationWhiteListStatus;

/**
 * 通知权限数据转换类
 */
public class PermissionDataConvert {

    /**
     * Log tag passed to McsLog for every error and dump produced here.
     */
    public static final String TAG = "PermissionDataConvert";
    /**
     * Used both as the per-item package key and, in the grant-result parsers, appListToJson,
     * permissionPageToJson and whiteListToJson, as the key of the top-level array itself.
     */
    public static final String KEY_PKG = "pkg";
    /**
     * Per-item state key written by appListToJson, permissionPageToJson and whiteListToJson.
     */
    public static final String KEY_STATE = "state";
    /**
     * Top-level key the writers fill with the version or requestToken argument.
     */
    public static final String KEY_VERSION = "version";
    /**
     * Per-item key read by the grant-result parsers; its value must be a non-empty JSON string for
     * the item to be kept.
     */
    public static final String KEY_RESULT = "result";
    public static final String DEFAULT_ZERO = "0";
    /**
     * Top-level array key read by every query and update parser, and written by whiteAppListToJson
     * and whiteChannelListToJson.
     */
    public static final String KEY_PKGS = "pkgs";
    // 数据key
    public static final String KEY_SOUND = "sound";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_LOCK_SCREEN = "lockScreen";
    public static final String KEY_BANNER = "banner";
    public static final String KEY_BADGE = "badge";
    /**
     * When this key is missing, the NotificationSwitchSummary parsers store "-3" instead of
     * leaving the field unset.
     */
    public static final String KEY_NUMBER_BADGE_SUPPORT = "numberBadgeSupport";
    public static final String KEY_PROMOTE = "promote";
    /**
     * Required by the update channel parsers, where getString throws if it is missing, but
     * optional in parseQueryChannelList.
     */
    public static final String KEY_CHANNEL_ID = "channelId";
    /**
     * whiteChannelListToJson writes a bean's permission value under this key.
     */
    public static final String KEY_CHANNEL_STATE = "channelState";
    public static final int VALUE_ONE = 1;

    /**
     * Parses channel-level switch values from "updateResult" into string-typed summaries. Each
     * item must carry both pkg and channelId: a missing key throws inside the loop, which ends
     * parsing and returns only the items already collected. Optional fields that are absent keep
     * whatever value the ChannelNotificationSwitchSummary constructor sets.
     */
    public static List<ChannelNotificationSwitchSummary> parseUpdateChannelPermissionData(Bundle data) {
        List<ChannelNotificationSwitchSummary> notificationStatusDataList = new ArrayList<>();
        // A null Bundle gives an empty list rather than null, so callers can iterate the result
        // without a null check.
        if (data == null) {
            McsLog.errorTagged(TAG, "please check notificationManager version");
            return notificationStatusDataList;
        }
        // A missing key defaults to "", so an absent payload takes the same early return as an
        // empty one.
        String resultJson = data.getString("updateResult", "");
        // Checking isLogEnabled first avoids building the concatenated dump, which can be large,
        // when logging is off.
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertChannelPermissionData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return notificationStatusDataList;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            // getJSONArray throws when "pkgs" is missing or is not an array; the catch below then
            // returns the still-empty list.
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                // Both reads are mandatory. For example, with three items where the second lacks
                // channelId, the first is kept, the exception stops the loop, and the third is
                // never read.
                String pkg = itemObj.getString(KEY_PKG);
                String channelId = itemObj.getString(KEY_CHANNEL_ID);
                ChannelNotificationSwitchSummary bean = new ChannelNotificationSwitchSummary(0);
                bean.packageName = pkg;
                bean.channelId = channelId;
                if (itemObj.has(KEY_BANNER)) {
                    // getString coerces non-string JSON values, so a numeric 1 is stored as "1".
                    bean.banner = itemObj.getString(KEY_BANNER);
                }
                if (itemObj.has(KEY_SOUND)) {
                    bean.sound = itemObj.getString(KEY_SOUND);
                }
                if (itemObj.has(KEY_LOCK_SCREEN)) {
                    bean.lockScreen = itemObj.getString(KEY_LOCK_SCREEN);
                }
                if (itemObj.has(KEY_VIBRATE)) {
                    bean.vibrate = itemObj.getString(KEY_VIBRATE);
                }
                if (itemObj.has(KEY_CHANNEL_STATE)) {
                    bean.channelState = itemObj.getString(KEY_CHANNEL_STATE);
                }
                // The package test runs only after the bean is filled, so an item with an empty
                // pkg is fully read and then discarded. An empty channelId on its own does not
                // drop the item.
                if (TextUtils.isEmpty(pkg)) {
                    McsLog.errorWithLineTag("convertChannelPermissionData packageName: " + pkg);
                } else {
                    notificationStatusDataList.add(bean);
                }
            }
        } catch (JSONException e) {
            // Only the raw payload is logged; the list returned below still holds every item
            // parsed before the failure.
            McsLog.errorWithLineTag("JSONException convertChannelPermissionData " + resultJson);
        }

        return notificationStatusDataList;
    }

    /**
     * Parses app-level switch values from "updateResult" into NotificationSwitchSummary beans,
     * with every field kept as a string. Only pkg is required; the other keys are copied when
     * present. numberBadgeSupport is always assigned, using "-3" when the key is absent.
     */
    public static List<NotificationSwitchSummary> parseUpdateAppPermissionData(Bundle data) {
        List<NotificationSwitchSummary> notificationStatusDataList = new ArrayList<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check data");
            return notificationStatusDataList;
        }
        // Same source key as parseUpdateChannelPermissionData; the two differ only in which item
        // keys they read and which bean type they build.
        String resultJson = data.getString("updateResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertAppPermissionData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return notificationStatusDataList;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                // get throws JSONException when pkg is absent, which ends the whole loop. The cast
                // requires the value to be a JSON string.
                String packageName = (String) itemObj.get(KEY_PKG);
                // An empty pkg drops only this item, and the loop carries on with the next one.
                if (TextUtils.isEmpty(packageName)) {
                    McsLog.errorWithLineTag("convertAppPermissionData packageName: " + packageName);
                } else {
                    NotificationSwitchSummary bean = new NotificationSwitchSummary(0);
                    bean.packageName = packageName;
                    if (itemObj.has(KEY_BANNER)) {
                        bean.banner = itemObj.getString(KEY_BANNER);
                    }
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = itemObj.getString(KEY_SOUND);
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = itemObj.getString(KEY_LOCK_SCREEN);
                    }
                    if (itemObj.has(KEY_BADGE)) {
                        bean.badge = itemObj.getString(KEY_BADGE);
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = itemObj.getString(KEY_VIBRATE);
                    }
                    if (itemObj.has(KEY_NUMBER_BADGE_SUPPORT)) {
                        bean.numberBadgeSupport = itemObj.getString(KEY_NUMBER_BADGE_SUPPORT);
                    } else {
                        // Example: {"pkg":"a"} yields packageName "a" and numberBadgeSupport "-3",
                        // while banner, sound and the other fields keep their constructor values.
                        bean.numberBadgeSupport = "-3";
                    }
                    if (itemObj.has(KEY_PROMOTE)) {
                        bean.promote = itemObj.getString(KEY_PROMOTE);
                    }
                    notificationStatusDataList.add(bean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertAppPermissionData " + resultJson);
        }
        return notificationStatusDataList;
    }

    /**
     * 转换首次查询结果中第一个应用的通知开关数据
     *
     * @param data data
     * @return result，无有效数据时为null
     */
    public static AppNotificationSwitchDataEntity parseFirstQueryAppData(Bundle data) {
        // Unlike the list parsers, this returns null for no data, and it also treats an empty
        // Bundle as no data. Only the first array element is examined. Its switch fields are read
        // as ints, so a value that cannot be read as a number throws, and the method returns null.
        if (data == null || data.isEmpty()) {
            McsLog.errorTagged(TAG, "please check data");
            return null;
        }
        // Reads "queryResult", the same key as parseQueryAppSwitchList, which parses every element
        // instead of just the first.
        String resultJson = data.getString("queryResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertFirstQueryAppQueryData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            // An empty array skips the block and reaches the final return null.
            if (pkgArray.length() > 0) {
                JSONObject itemObj = pkgArray.getJSONObject(0);
                String packageName = (String) itemObj.get(KEY_PKG);
                // If the first element has an empty package, the result is null even when later
                // elements are valid; those later elements are never looked at.
                if (!TextUtils.isEmpty(packageName)) {
                    AppNotificationSwitchDataEntity bean = new AppNotificationSwitchDataEntity();
                    bean.packageName = packageName;
                    if (itemObj.has(KEY_BANNER)) {
                        bean.banner = itemObj.getInt(KEY_BANNER);
                    }
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = itemObj.getInt(KEY_SOUND);
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = itemObj.getInt(KEY_LOCK_SCREEN);
                    }
                    if (itemObj.has(KEY_BADGE)) {
                        bean.badge = itemObj.getInt(KEY_BADGE);
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = itemObj.getInt(KEY_VIBRATE);
                    }
                    // Returning inside the try means any later element cannot affect the result.
                    return bean;
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertFirstQueryAppQueryData " + resultJson);
        }
        // Reached on an empty array, an empty first package, or a JSONException.
        return null;
    }

    /**
     * key-value的数组，按照顺序
     *
     * @param values value数组
     * @param keys   key数组
     * @return result
     */
    public static Map<String, String> buildStringMap(String[] values, String[] keys) {
        // Pairs the two arrays by index, with keys[i] mapped to values[i]. Example: keys {"a","b"}
        // with values {"1","2"} gives {a=1, b=2}. With keys {"a","a"} the later pair wins, giving
        // {a=2}. A null array or a length mismatch gives an empty map, not a partial one.
        Map<String, String> map = new HashMap<>();
        if (values == null || keys == null || values.length != keys.length) {
            return map;
        }
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * Parses "grantResult" into one PermissionItem per valid entry, keeping input order and
     * keeping duplicates. Each entry needs non-empty string values for both pkg and result;
     * otherwise it is logged and skipped.
     */
    public static List<PermissionItem> parseGrantResultList(Bundle data) {
        List<PermissionItem> permissionList = new ArrayList<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check notificationManager version");
            return permissionList;
        }
        String resultJson = data.getString("grantResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertPermissionData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return permissionList;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            // Here the top-level array sits under "pkg", not "pkgs", so a payload shaped like the
            // query results fails at this line and yields an empty list.
            JSONArray jsonArray = jsonObj.getJSONArray(KEY_PKG);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                // Both gets throw when their key is absent, which stops the loop. The casts
                // require JSON strings.
                String pkg = (String) itemObj.get(KEY_PKG);
                String state = (String) itemObj.get(KEY_RESULT);
                // Either value being empty drops the item, and both values are logged so the cause
                // can be seen.
                if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(state)) {
                    McsLog.errorWithLineTag("convertPermissionData packageName: " + pkg + ",result " + state);
                } else {
                    PermissionItem permissionBean = new PermissionItem(pkg, state);
                    permissionList.add(permissionBean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertPermissionData " + resultJson);
        }
        return permissionList;
    }

    /**
     * Same parsing as parseGrantResultList, but the result is keyed by package name. A package
     * listed twice keeps only its last entry: [{pkg:a,result:x},{pkg:a,result:y}] maps a to the
     * item with state y.
     */
    public static Map<String, PermissionItem> parseGrantResultMap(Bundle data) {
        Map<String, PermissionItem> permissionList = new HashMap<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check notificationManager version");
            return permissionList;
        }
        // Reads the same "grantResult" payload as the list variant, so both methods accept exactly
        // the same input.
        String resultJson = data.getString("grantResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertPermissionData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return permissionList;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray jsonArray = jsonObj.getJSONArray(KEY_PKG);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                String pkg = (String) itemObj.get(KEY_PKG);
                String state = (String) itemObj.get(KEY_RESULT);
                if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(state)) {
                    McsLog.errorWithLineTag("convertPermissionData packageName: " + pkg + ",result " + state);
                } else {
                    PermissionItem permissionBean = new PermissionItem(pkg, state);
                    // put replaces any earlier entry for the same package, and the HashMap does
                    // not keep the input order.
                    permissionList.put(pkg, permissionBean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertPermissionData " + resultJson);
        }
        return permissionList;
    }

    /**
     * Parses "queryResult" into AppNotificationSwitchDataEntity beans with int fields. Unlike the
     * NotificationSwitchSummary parsers, it does not read numberBadgeSupport or promote. A
     * non-numeric switch value throws and ends the loop, keeping the beans built so far.
     */
    public static List<AppNotificationSwitchDataEntity> parseQueryAppSwitchList(Bundle data) {
        List<AppNotificationSwitchDataEntity> appNotificationStatusDataList = new ArrayList<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check data");
            return appNotificationStatusDataList;
        }
        String resultJson = data.getString("queryResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertQueryAppNotificationSwitchData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return appNotificationStatusDataList;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                // The cast requires pkg to be a JSON string, and get throws when the key is
                // absent.
                String packageName = (String) itemObj.get(KEY_PKG);
                if (TextUtils.isEmpty(packageName)) {
                    McsLog.errorWithLineTag("convertQueryAppNotificationSwitchData packageName: " + packageName);
                } else {
                    AppNotificationSwitchDataEntity bean = new AppNotificationSwitchDataEntity();
                    bean.packageName = packageName;
                    if (itemObj.has(KEY_BANNER)) {
                        // getInt accepts numbers and strings that parse as numbers; anything else
                        // throws JSONException.
                        bean.banner = itemObj.getInt(KEY_BANNER);
                    }
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = itemObj.getInt(KEY_SOUND);
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = itemObj.getInt(KEY_LOCK_SCREEN);
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = itemObj.getInt(KEY_VIBRATE);
                    }
                    if (itemObj.has(KEY_BADGE)) {
                        bean.badge = itemObj.getInt(KEY_BADGE);
                    }
                    appNotificationStatusDataList.add(bean);

                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertQueryAppNotificationSwitchData " + resultJson);
        }
        return appNotificationStatusDataList;
    }

    /**
     * Reads "queryResult" and builds string-typed summaries in exactly the same way as
     * parseUpdateAppPermissionData does for "updateResult", including the "-3" fallback for
     * numberBadgeSupport.
     */
    public static List<NotificationSwitchSummary> parseQueryAppPermissionList(Bundle data) {
        List<NotificationSwitchSummary> notificationStatusDataList = new ArrayList<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check data");
            return notificationStatusDataList;
        }
        String resultJson = data.getString("queryResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertAppPermissionData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return notificationStatusDataList;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                // An absent pkg throws and ends the loop; an empty one drops only this item.
                String packageName = (String) itemObj.get(KEY_PKG);
                if (TextUtils.isEmpty(packageName)) {
                    McsLog.errorWithLineTag("convertAppPermissionData packageName: " + packageName);
                } else {
                    NotificationSwitchSummary bean = new NotificationSwitchSummary(0);
                    bean.packageName = packageName;
                    if (itemObj.has(KEY_BANNER)) {
                        bean.banner = itemObj.getString(KEY_BANNER);
                    }
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = itemObj.getString(KEY_SOUND);
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = itemObj.getString(KEY_LOCK_SCREEN);
                    }
                    if (itemObj.has(KEY_BADGE)) {
                        bean.badge = itemObj.getString(KEY_BADGE);
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = itemObj.getString(KEY_VIBRATE);
                    }
                    if (itemObj.has(KEY_NUMBER_BADGE_SUPPORT)) {
                        bean.numberBadgeSupport = itemObj.getString(KEY_NUMBER_BADGE_SUPPORT);
                    } else {
                        // The fallback keeps query and update summaries consistent: an item
                        // without numberBadgeSupport carries "-3" in both.
                        bean.numberBadgeSupport = "-3";
                    }
                    if (itemObj.has(KEY_PROMOTE)) {
                        bean.promote = itemObj.getString(KEY_PROMOTE);
                    }
                    notificationStatusDataList.add(bean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertAppPermissionData " + resultJson);
        }
        return notificationStatusDataList;
    }

    /**
     * Keyed form of parseQueryAppPermissionList. Each package maps to its last parsed summary, and
     * field handling, including the "-3" default, is identical.
     */
    public static Map<String, NotificationSwitchSummary> parseQueryAppPermissionMap(Bundle data) {
        Map<String, NotificationSwitchSummary> notificationStatusDataMap = new HashMap<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check data");
            return notificationStatusDataMap;
        }
        String resultJson = data.getString("queryResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertAppPermissionData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return notificationStatusDataMap;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                // The key used for the map is the same string stored in bean.packageName.
                String packageName = (String) itemObj.get(KEY_PKG);
                if (TextUtils.isEmpty(packageName)) {
                    McsLog.errorWithLineTag("convertAppPermissionData packageName: " + packageName);
                } else {
                    NotificationSwitchSummary bean = new NotificationSwitchSummary(0);
                    bean.packageName = packageName;
                    if (itemObj.has(KEY_BANNER)) {
                        bean.banner = itemObj.getString(KEY_BANNER);
                    }
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = itemObj.getString(KEY_SOUND);
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = itemObj.getString(KEY_LOCK_SCREEN);
                    }
                    if (itemObj.has(KEY_BADGE)) {
                        bean.badge = itemObj.getString(KEY_BADGE);
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = itemObj.getString(KEY_VIBRATE);
                    }
                    if (itemObj.has(KEY_NUMBER_BADGE_SUPPORT)) {
                        bean.numberBadgeSupport = itemObj.getString(KEY_NUMBER_BADGE_SUPPORT);
                    } else {
                        bean.numberBadgeSupport = "-3";
                    }
                    if (itemObj.has(KEY_PROMOTE)) {
                        bean.promote = itemObj.getString(KEY_PROMOTE);
                    }
                    // A repeated package overwrites the earlier bean, so the map can hold fewer
                    // entries than the array had items.
                    notificationStatusDataMap.put(packageName, bean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertAppPermissionData " + resultJson);
        }
        return notificationStatusDataMap;
    }

    /**
     * 转换查询通知渠道列表数据
     *
     * @param data data
     * @return result
     */
    public static List<ChannelNotificationSwitchSummary> parseQueryChannelList(Bundle data) {
        // Parses channel entries from "queryResult" into string-typed summaries. Only pkg is
        // mandatory here; channelId and the other fields are copied when present. So, unlike
        // parseUpdateChannelPermissionData, an item without channelId is kept and its channelId
        // stays at the constructor value.
        List<ChannelNotificationSwitchSummary> result = new ArrayList<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check data");
            return result;
        }
        String resultJson = data.getString("queryResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertQueryNotificationChannelForPkg :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return result;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                // An absent pkg throws and stops the loop, and the cast requires a JSON string.
                String packageName = (String) itemObj.get(KEY_PKG);
                // Only an empty package drops the item; channel fields are not checked.
                if (TextUtils.isEmpty(packageName)) {
                    McsLog.errorWithLineTag("convertQueryNotificationChannelForPkg packageName: " + packageName);
                } else {
                    ChannelNotificationSwitchSummary bean = new ChannelNotificationSwitchSummary(0);
                    bean.packageName = packageName;
                    if (itemObj.has(KEY_CHANNEL_ID)) {
                        bean.channelId = itemObj.getString(KEY_CHANNEL_ID);
                    }
                    if (itemObj.has(KEY_CHANNEL_STATE)) {
                        bean.channelState = itemObj.getString(KEY_CHANNEL_STATE);
                    }
                    if (itemObj.has(KEY_BANNER)) {
                        bean.banner = (itemObj.getString(KEY_BANNER));
                    }
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = (itemObj.getString(KEY_SOUND));
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = (itemObj.getString(KEY_LOCK_SCREEN));
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = (itemObj.getString(KEY_VIBRATE));
                    }
                    result.add(bean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertQueryNotificationChannelForPkg " + resultJson);
        }
        return result;
    }

    /**
     * 转换查询通知状态列表数据
     *
     * @param data data
     * @return result
     */
    public static List<ChannelNotificationSwitchDataEntity> parseQueryChannelSwitchList(Bundle data) {
        // Parses channel switch states from "queryResult" into int-typed
        // ChannelNotificationSwitchDataEntity beans. channelId is mandatory, and a missing one
        // throws and ends the loop. pkg is optional. An item is dropped only when both values are
        // empty.
        List<ChannelNotificationSwitchDataEntity> result = new ArrayList<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check data");
            return result;
        }
        String resultJson = data.getString("queryResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertQueryNotificationChannelSwitchData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return result;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                // optString returns "" when pkg is absent instead of throwing, which allows
                // entries that carry only a channelId.
                String packageName = itemObj.optString(KEY_PKG);
                String channelId = itemObj.getString(KEY_CHANNEL_ID);
                // The && means either value on its own is enough to keep the item. Example:
                // {"channelId":"c1"} is kept with packageName "" and channelId "c1". Only an item
                // where both are empty is skipped.
                if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(channelId)) {
                    McsLog.errorWithLineTag("convertQueryNotificationChannelForPkg packageName: " + packageName);
                } else {
                    ChannelNotificationSwitchDataEntity bean = new ChannelNotificationSwitchDataEntity(0);
                    bean.packageName = packageName;
                    bean.channelId = channelId;
                    if (itemObj.has(KEY_CHANNEL_STATE)) {
                        // channelState is read as an int here, while the summary parsers keep it
                        // as a string.
                        bean.channelState = itemObj.getInt(KEY_CHANNEL_STATE);
                    }
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = itemObj.getInt(KEY_SOUND);
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = itemObj.getInt(KEY_VIBRATE);
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = itemObj.getInt(KEY_LOCK_SCREEN);
                    }
                    if (itemObj.has(KEY_BANNER)) {
                        bean.banner = itemObj.getInt(KEY_BANNER);
                    }
                    result.add(bean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertQueryNotificationChannelSwitchData " + resultJson);
        }
        return result;
    }

    /**
     * Parses "updateResult" into PkgNotificationState beans with int fields, including badge.
     * Because pkg is read with optString, a missing package drops just that item and never ends
     * the loop, whereas a non-numeric switch value still throws and does end it.
     */
    public static List<PkgNotificationState> parseUpdateAppSwitchList(Bundle data) {
        List<PkgNotificationState> appNotificationStateList = new ArrayList<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check data");
            return appNotificationStateList;
        }
        String resultJson = data.getString("updateResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertUpdateAppNotificationSwitchData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return appNotificationStateList;
        }
        try {
            JSONObject resultJsonObject = new JSONObject(resultJson);
            JSONArray pkgArray = resultJsonObject.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                // A missing key becomes "", so the emptiness test below handles absent and empty
                // packages the same way.
                String packageName = itemObj.optString(KEY_PKG);
                if (TextUtils.isEmpty(packageName)) {
                    McsLog.errorWithLineTag("convertUpdateAppNotificationSwitchData packageName: " + packageName);
                } else {
                    PkgNotificationState bean = new PkgNotificationState();
                    bean.pkgName = packageName;
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = (itemObj.getInt(KEY_SOUND));
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = (itemObj.getInt(KEY_VIBRATE));
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = (itemObj.getInt(KEY_LOCK_SCREEN));
                    }
                    if (itemObj.has(KEY_BANNER)) {
                        bean.banner = (itemObj.getInt(KEY_BANNER));
                    }
                    if (itemObj.has(KEY_BADGE)) {
                        bean.badge = (itemObj.getInt(KEY_BADGE));
                    }
                    appNotificationStateList.add(bean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertUpdateAppNotificationSwitchData " + resultJson);
        }
        return appNotificationStateList;
    }

    /**
     * Builds {"version":v,"pkg":[{"pkg":p,"state":s},...]} with one shared state for every
     * package. putOpt skips a null name or value, so a null status gives items with only pkg, and
     * a null version omits the version key. A null or empty array returns "".
     */
    public static String appListToJson(String[] packageList, String status, String version) {
        if (packageList == null || packageList.length == 0) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (String packageName : packageList) {
                JSONObject pkg = new JSONObject();
                // A null element in packageList still adds an item, but that item has no pkg key
                // because putOpt ignores null values.
                pkg.putOpt(KEY_PKG, packageName);
                pkg.putOpt(KEY_STATE, status);
                jsonArray.put(pkg);
            }
            if (jsonArray.length() == 0) {
                return "";
            }
            jsonObject.putOpt(KEY_VERSION, version);
            // The array goes under "pkg", matching the layout the grant-result parsers read, not
            // the "pkgs" layout.
            jsonObject.putOpt(KEY_PKG, jsonArray);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("convertUpdateAppNotificationSwitchDataToJson--toJson " + jsonObject);
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertUpdateAppNotificationSwitchDataToJson--toJson " + jsonObject);
        }
        // After a JSONException, this returns whatever was added to the object before the failure.
        return jsonObject.toString();
    }

    /**
     * Parses channel update results from "updateResult" into ChannelNotificationState beans with
     * int fields. The key rules match parseQueryChannelSwitchList: channelId is mandatory, pkg is
     * optional, and an item is dropped only when both are empty. Badge is not read for channels.
     */
    public static List<ChannelNotificationState> parseUpdateChannelSwitchList(Bundle data) {
        List<ChannelNotificationState> appNotificationStateList = new ArrayList<>();
        if (data == null) {
            McsLog.errorTagged(TAG, "please check data");
            return appNotificationStateList;
        }
        String resultJson = data.getString("updateResult", "");
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("convertUpdateNotificationChannelSwitchData :", resultJson, TAG);
        }
        if (TextUtils.isEmpty(resultJson)) {
            return appNotificationStateList;
        }
        try {
            JSONObject jsonObj = new JSONObject(resultJson);
            JSONArray pkgArray = jsonObj.getJSONArray(KEY_PKGS);
            for (int i = 0; i < pkgArray.length(); i++) {
                JSONObject itemObj = pkgArray.getJSONObject(i);
                String packageName = itemObj.optString(KEY_PKG);
                // A missing channelId throws here, which ends the loop and keeps the states
                // collected so far.
                String channelId = itemObj.getString(KEY_CHANNEL_ID);
                if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(channelId)) {
                    McsLog.errorWithLineTag("convertQueryNotificationChannelForPkg packageName: " + packageName);
                } else {
                    ChannelNotificationState bean = new ChannelNotificationState();
                    bean.pkgName = packageName;
                    bean.channelId = channelId;
                    if (itemObj.has(KEY_SOUND)) {
                        bean.sound = (itemObj.getInt(KEY_SOUND));
                    }
                    if (itemObj.has(KEY_VIBRATE)) {
                        bean.vibrate = (itemObj.getInt(KEY_VIBRATE));
                    }
                    if (itemObj.has(KEY_LOCK_SCREEN)) {
                        bean.lockScreen = (itemObj.getInt(KEY_LOCK_SCREEN));
                    }
                    if (itemObj.has(KEY_BANNER)) {
                        bean.banner = (itemObj.getInt(KEY_BANNER));
                    }
                    appNotificationStateList.add(bean);
                }
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException convertQueryNotificationChannelSwitchData " + resultJson);
        }
        return appNotificationStateList;

    }

    /**
     * 将通知渠道列表转换为包名和渠道id的Json数组
     *
     * @param list         通知渠道列表
     * @param requestToken 未使用
     * @return result，包名或渠道id为空时返回空字符串
     */
    public static String channelWhiteListToJson(List<NotificationWhiteListChannelBean> list, String requestToken) {
        // Produces a bare JSON array of {"pkg","channelId"} pairs, with no version wrapper. The
        // result is all-or-nothing: one bean with an empty package or channel id makes the whole
        // call return "", even if earlier beans were valid.
        if (list == null) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                NotificationWhiteListChannelBean bean = list.get(i);
                JSONObject obj = new JSONObject();
                // Returning here, rather than skipping, discards every pair already added to
                // jsonArray.
                if (TextUtils.isEmpty(bean.getPackageName()) || TextUtils.isEmpty(bean.getChannelId())) {
                    return "";
                }
                obj.putOpt(KEY_PKG, bean.getPackageName());
                obj.putOpt(KEY_CHANNEL_ID, bean.getChannelId());
                jsonArray.put(obj);
            }
            // Reached with a non-empty array only when list is empty.
            if (jsonArray.length() == 0) {
                return "";
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debug("notificationChannelListToJson--toJson " + jsonArray);
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException notificationChannelListToJson--toJson " + jsonArray);
        }
        return jsonArray.toString();
    }

    /**
     * 将包名列表和同一权限状态打包成Json
     *
     * @param packageList 包名列表
     * @param permission  权限状态
     * @return 结果
     */
    public static String permissionPageToJson(String[] packageList, String permission) {
        // packageList must be non-null, and an empty array returns "". The layout matches
        // appListToJson, with every package sharing the permission value as its state.
        if (packageList.length == 0) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (String packageName : packageList) {
                JSONObject pkg = new JSONObject();
                pkg.putOpt(KEY_PKG, packageName);
                pkg.putOpt(KEY_STATE, permission);
                jsonArray.put(pkg);
            }
            if (jsonArray.length() == 0) {
                return "";
            }
            // The version key is always present with an empty string; putOpt keeps "" because it
            // is not null.
            jsonObject.putOpt(KEY_VERSION, "");
            // As in appListToJson, the array sits under "pkg".
            jsonObject.putOpt(KEY_PKG, jsonArray);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("notificationPermissionPageDataToJson--toJson " + jsonObject);
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException notificationPermissionPageDataToJson--toJson " + jsonObject);
        }
        return jsonObject.toString();
    }

    /**
     * 将应用白名单的通知开关转换为Json
     *
     * @param list         数据
     * @param requestToken 写入version的值
     * @return 结果
     */
    public static String whiteAppListToJson(List<NotificationWhiteListBean> list, String requestToken) {
        // Builds {"version":token,"pkgs":[...]} from white-list beans, skipping beans whose
        // hasValue() is false. Each switch field is written only when the bean's value is non-null
        // and the matching status flag passes status.isOn. A null status therefore drops every
        // gated field. If no bean passes, the result is "".
        if (list == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                NotificationWhiteListBean bean = list.get(i);
                // Fetched once per bean and reused for every field check below. It may be null,
                // and each use checks for that.
                NotificationWhiteListStatus status = bean.getNotificationWhiteListStatusBean();
                JSONObject pkg = new JSONObject();
                // A bean with hasValue() false adds nothing, not even its package name.
                if (bean.hasValue()) {
                    pkg.putOpt(KEY_PKG, bean.getPackageName());
                    // Example: sound "1" with sound status off omits sound, while vibrate "0" with
                    // vibrate status on writes vibrate "0".
                    if (bean.getSound() != null && status != null && status.isOn(status.getSoundStatus())) {
                        pkg.putOpt(KEY_SOUND, bean.getSound());
                    }
                    if (bean.getVibrate() != null && status != null && status.isOn(status.getVibrateStatus())) {
                        pkg.putOpt(KEY_VIBRATE, bean.getVibrate());
                    }
                    if (bean.getBanner() != null && status != null && status.isOn(status.getBannerStatus())) {
                        pkg.putOpt(KEY_BANNER, bean.getBanner());
                    }
                    if (bean.getLock() != null && status != null && status.isOn(status.getLockStatus())) {
                        pkg.putOpt(KEY_LOCK_SCREEN, bean.getLock());
                    }
                    // The badge block runs only when a badge option exists. Inside it, badge and
                    // numberBadgeSupport are decided independently, and the written badge value
                    // comes from getBadgeValue rather than from getBadgeOption.
                    if (bean.getBadgeOption() != null) {
                        if (status != null && status.isOn(status.getBadgeStatus())) {
                            pkg.putOpt(KEY_BADGE, bean.getBadgeValue());
                        }
                        // A non-null badge support value is written only when its own status flag
                        // is on.
                        if (bean.getBadgeSupport() != null) {
                            if (status != null && status.isOn(status.getBadgeSupportStatus())) {
                                pkg.putOpt(KEY_NUMBER_BADGE_SUPPORT, bean.getBadgeSupport());
                            }
                        } else {
                            // When badgeOption is set but badgeSupport is null, numberBadgeSupport
                            // is still written, taken from getBadgeSupportValueToBadge, and no
                            // status check applies. This is the only field in this method written
                            // without isOn.
                            pkg.putOpt(KEY_NUMBER_BADGE_SUPPORT, bean.getBadgeSupportValueToBadge());
                        }
                    }
                    // promote is gated like the other switches and sits outside the badge block.
                    if (bean.getPromote() != null && status != null && status.isOn(status.getPromoteStatus())) {
                        pkg.putOpt(KEY_PROMOTE, bean.getPromote());
                    }
                    jsonArray.put(pkg);
                }
            }
            // Every bean was skipped, or the list was empty.
            if (jsonArray.length() == 0) {
                return "";
            }
            jsonObject.putOpt(KEY_VERSION, requestToken);
            // Written under "pkgs", the same top-level key the query and update parsers read.
            jsonObject.putOpt(KEY_PKGS, jsonArray);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("notificationWhiteAppListToJson--toJson " + jsonObject);
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException notificationWhiteAppListToJson--toJson " + jsonObject);
        }
        return jsonObject.toString();
    }

    /**
     * 将通知渠道白名单转换为Json
     *
     * @param list         通知渠道列表,每个list对象包含一个通知渠道的开关,banner,Sound等
     * @param requestToken 写入version的值
     * @return result
     */
    public static String whiteChannelListToJson(List<NotificationWhiteListChannelBean> list, String requestToken) {
        // Builds {"version":token,"pkgs":[...]} from channel beans whose hasValue() is true.
        // Unlike whiteAppListToJson there is no status gating: every non-null field is written.
        // channelId is optional per item, and the bean's permission is written as channelState.
        if (list == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < list.size(); i++) {
                NotificationWhiteListChannelBean bean = list.get(i);
                JSONObject pkg = new JSONObject();
                // Beans failing hasValue() add nothing, so the list can shrink to zero items and
                // lead to "".
                if (bean.hasValue()) {
                    pkg.putOpt(KEY_PKG, bean.getPackageName());
                    if (bean.getSound() != null) {
                        pkg.putOpt(KEY_SOUND, bean.getSound());
                    }
                    if (bean.getVibrate() != null) {
                        pkg.putOpt(KEY_VIBRATE, bean.getVibrate());
                    }
                    if (bean.getBanner() != null) {
                        pkg.putOpt(KEY_BANNER, bean.getBanner());
                    }
                    if (bean.getLock() != null) {
                        pkg.putOpt(KEY_LOCK_SCREEN, bean.getLock());
                    }
                    if (bean.getChannelId() != null) {
                        pkg.putOpt(KEY_CHANNEL_ID, bean.getChannelId());
                    }
                    // getPermission fills the channelState key, the same key the channel parsers
                    // read back into channelState.
                    if (bean.getPermission() != null) {
                        pkg.putOpt(KEY_CHANNEL_STATE, bean.getPermission());
                    }
                    jsonArray.put(pkg);
                }
            }
            // Reached for an empty list or when no bean had a value.
            if (jsonArray.length() == 0) {
                return "";
            }
            jsonObject.putOpt(KEY_VERSION, requestToken);
            jsonObject.putOpt(KEY_PKGS, jsonArray);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("notificationWhiteChannelListToJson--toJson " + jsonObject);
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException notificationWhiteChannelListToJson--toJson " + jsonObject);
        }
        return jsonObject.toString();
    }

    /**
     * 将应用白名单的通知权限状态转换为Json
     *
     * @param list         数据
     * @param requestToken 写入version的值
     * @return 结果
     */
    public static String whiteListToJson(List<NotificationWhiteListBean> list, String requestToken) {
        // Builds {"version":token,"pkg":[{"pkg","state"},...]} for permission states. A bean is
        // skipped when its permission is null, or when isRunning is set and isClosePermission() is
        // true. Remaining beans always add their package, and add state only when the permission
        // status flag is on.
        if (list == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                NotificationWhiteListBean bean = list.get(i);
                NotificationWhiteListStatus status = bean.getNotificationWhiteListStatusBean();
                // Tested before the isRunning check, so a bean with no permission is skipped
                // whatever its running flag.
                if (bean.getPermission() == null) {
                    continue;
                }
                // Both conditions must hold to skip the bean. A running bean whose permission is
                // not closed is still written.
                if (bean.isRunning && bean.isClosePermission()) {
                    continue;
                }
                JSONObject pkg = new JSONObject();
                pkg.putOpt(KEY_PKG, bean.getPackageName());

                // Example: permission "1" with permission status off gives {"pkg":p}, an item with
                // no state key. The item is still sent.
                if (status != null && status.isOn(status.getPermissionStatus())) {
                    pkg.putOpt(KEY_STATE, bean.getPermission());
                }
                jsonArray.put(pkg);
            }
            if (jsonArray.length() == 0) {
                return "";
            }
            jsonObject.putOpt(KEY_VERSION, requestToken);
            // Uses "pkg" as the array key, like appListToJson, not the "pkgs" used by the other
            // two white-list writers.
            jsonObject.putOpt(KEY_PKG, jsonArray);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("notificationWhiteList--toJson " + jsonObject);
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException notificationWhiteList--toJson " + jsonObject);
        }
        // After a JSONException, this returns the partially built object rather than "".
        return jsonObject.toString();
    }
}
