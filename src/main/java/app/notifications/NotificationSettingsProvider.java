/*
 * Wraps one content provider, reached through CONTENT_URI and AUTHORITY, whose call() methods read
 * and change notification permission, per-app and per-channel notification switches, and
 * notification assistant access. Each provider call acquires an unstable ContentProviderClient,
 * packs its arguments into a Bundle under fixed keys, calls the named method and closes the
 * client. Apart from setNotificationAssistantAccessGranted, any exception is caught, reported as
 * an event string through reportFailure and turned into a null or empty result. List-based helpers
 * convert beans to JSON through PermissionDataConvert or NotificationSwitchJsonParser, some send
 * them in batches of BATCH_SIZE, and the returned Bundles are parsed back into state objects.
 * providerAvailable is static state shared by every caller.
 */
package app.notifications;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.McsLog;
import app.notification.StringLogHelper;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListChannelBean;
import service.api.ServiceAccessor;
import service.api.StringEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * describe：通过 ContentProvider 对推送通知的设置进行改动
 */
public class NotificationSettingsProvider {
    public static final String TAG = NotificationSettingsProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.oplus.notificationmanager.provider.mcs_notification_settings";

    /**
     * Every client acquisition in this class uses this URI, and the same AUTHORITY string is
     * passed as the first argument to each call().
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String METHOD_UPDATE_PERMISSION = "updateNotificationPermission";
    public static final String METHOD_QUERY_PERMISSION = "queryNotificationPermission";
    public static final String METHOD_UPDATE_PERMISSION_FLAG = "updateNotificationPermissionFlag";
    public static final String METHOD_SET_ASSISTANT_ACCESS = "setNotificationAssistantAccessGranted";
    public static final String METHOD_ENABLE_BY_USER = "enableNotificationByUser";
    public static final String KEY_GRANT_PKG = "grantPkg";
    public static final String KEY_GRANT_RESULT = "grantResult";

    public static final String KEY_PKG = "pkg";
    public static final String KEY_PACKAGES = "packages";
    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_PERMISSION_FLAGS = "permissionFlags";
    public static final String KEY_FLAG_MASK = "flagMask";
    public static final String KEY_FLAG_VALUE = "flagValue";
    public static final String KEY_UPDATE_RESULT = "updateResult";
    public static final String KEY_QUERY_RESULT = "queryResult";
    public static final String KEY_COMPONENT_NAME = "componentName";
    public static final String KEY_GRANT = "grant";


    /**
     * 修改应用的通知设置
     */
    public static final String METHOD_UPDATE_NOTIFICATION_FOR_PKG = "updateNotificationForPkg";
    public static final String METHOD_QUERY_NOTIFICATION_FOR_PKG = "queryNotificationForPkg";

    public static final String KEY_UPDATE_INFO = "updateInfo";
    /**
     * KEY_PKG_LIST holds the same string as KEY_PACKAGES, so channel query JSON travels under the
     * same Bundle key as package arrays.
     */
    public static final String KEY_PKG_LIST = "packages";

    /**
     * 一次性修改的个数
     */
    public static final int BATCH_SIZE = 10;

    /**
     * 修改某个通道的设置
     */
    public static final String METHOD_UPDATE_CHANNEL_FOR_PKG = "updateNotificationChannelForPkg";
    /**
     * 查询某个通道的设置
     */
    public static final String METHOD_QUERY_CHANNEL_FOR_PKG = "queryNotificationChannelForPkg";

    /**
     * 用于存储Provider是否可用的缓存
     */
    public static Boolean providerAvailable = null;

    /**
     * 修改通知权限数据
     *
     * @param context       应用程序上下文，用于获取ContentResolver
     * @param byUser        是否由用户开启权限
     * @param pkgGrantJson  Json格式的字符串，包含各包名的授权值
     * @return              Bundle类型，表示执行结果。
     */
    public static Bundle updateNotificationPermission(Context context, boolean byUser, String pkgGrantJson) {
        boolean logOrHLogEnabled = McsLog.isLogOrHLogEnabled();

        if (logOrHLogEnabled) {
            McsLog.debugTagged(TAG, "updateNotificationPermission ,byUser :" + byUser + ",pkgGrantJson :" + pkgGrantJson);
        }
        Bundle result = null;
        Bundle extras = new Bundle();
        extras.putString(KEY_GRANT_PKG, pkgGrantJson);
        // The byUser flag is stored with the METHOD_ENABLE_BY_USER string as its key, next to the
        // JSON under KEY_GRANT_PKG; revokePermission sends false here, and both package-array
        // helpers send true.
        extras.putBoolean(METHOD_ENABLE_BY_USER, byUser);
        // Try-with-resources closes the client after the call and skips closing when acquisition
        // returned null, so a missing provider leaves result null without any exception.
        try (ContentProviderClient client = acquireProviderClient(context,CONTENT_URI)) {
            if (client != null) {
                result = client.call(AUTHORITY, METHOD_UPDATE_PERMISSION, null, extras);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the remote call, is reported as an event
            // string and swallowed; the caller then gets null, the same value it gets when no
            // provider is present.
            reportFailure("update_notification_permission_failed");
            // Stack details are logged only when McsLog.debugEnabled is set, while the failure
            // event is sent either way.
            if (McsLog.debugEnabled) {
                ErrorLogger.logException(e, new StringBuilder("error happened in updateNotificationPermission :"), TAG);
            }
        }
        return result;
    }

    /**
     * 辅助方法：将权限数据应用到多个包名。
     *
     * @param context       应用程序上下文
     * @param highPriority  授权标志，true对应"1"，false对应"0"
     * @param pkgNames      包名数组
     * @param channelData   一并写入Json的附加参数
     * @return              Bundle类型，表示执行结果。
     */
    public static Bundle updatePermissionForPkgs(Context context, boolean highPriority, String[] pkgNames, String channelData) {
        // Null or empty input returns the shared Bundle.EMPTY, not null, and no provider call is
        // made.
        if (pkgNames == null || pkgNames.length == 0) {
            return Bundle.EMPTY;
        }

        // 构建JSON字符串
        String priorityFlag = highPriority ? "1" : "0";
        // For example, highPriority=true with pkgNames {"a","b"} passes flag "1" for every
        // package, together with channelData, in one JSON string; the layout of that JSON is
        // decided by PermissionDataConvert.
        String jsonString = PermissionDataConvert.appListToJson(pkgNames, priorityFlag, channelData);

        // 更新通知权限
        return updateNotificationPermission(context, true, jsonString);
    }

    /**
     * 将包名数组转换为JSON格式兼容的批量通知权限修改。
     *
     * @param context    应用程序上下文
     * @param packages   包名数组
     * @param enabled   是否启用通知权限
     * @return           Bundle类型，表示执行结果。
     */
    public static Bundle updatePermissionForPackages(Context context, String[] packages, boolean enabled) {
        // Unlike updatePermissionForPkgs, a null array returns null here; an empty array still
        // goes to the converter and is dropped only if it yields an empty string.
        if (packages == null) {
            return null;
        }

        String flag = enabled ? "1" : "0";
        String jsonString = PermissionDataConvert.permissionPageToJson(packages, flag);


        // An empty converted string means there is nothing to send, so the provider is not called
        // and null is returned.
        if (!TextUtils.isEmpty(jsonString)) {
            // 使用共用方法处理请求
            return updateNotificationPermission(context, true, jsonString);
        }

        return null;
    }

    /**
     * 修改通知的权限标志。
     *
     * @param context   应用程序上下文
     * @param pkg       包名
     * @param flagMask  标志掩码
     * @param flagValue 标志值
     * @return          Bundle类型，表示执行结果。
     */
    public static Bundle updatePermissionFlags(Context context,String pkg, int flagMask, int flagValue) {
        // Mask and value are passed through as given; how they are combined is decided on the
        // provider side.
        Bundle result = null;
        Bundle extras = new Bundle();
        extras.putString(KEY_PKG, pkg);
        extras.putInt(KEY_FLAG_MASK, flagMask);
        extras.putInt(KEY_FLAG_VALUE, flagValue);
        try (ContentProviderClient client = acquireProviderClient(context,CONTENT_URI)) {
            if (client != null) {
                result = client.call(AUTHORITY, METHOD_UPDATE_PERMISSION_FLAG, null, extras);
            }
        } catch (Exception e) {
            reportFailure("update_notification_permission_flag_failed");
            // Here stack details depend on McsLog.isLogEnabled() rather than on debugEnabled.
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("error happened in updateNotificationPermission :"), TAG);
            }
        }
        return result;
    }

    /**
     * Used as the toArray generator in filterEmptyPackages, so the stream yields a String[] of
     * exactly the filtered size.
     */
    public static String[] newStringArray(int size) {
        return new String[size];
    }

    public static boolean isValidPkg(String packageName) {
        // Valid means non-empty by TextUtils.isEmpty, so null and "" are rejected, while a
        // whitespace-only name such as " " is kept.
        return isNotBlank(packageName);
    }

    // 过滤空包名，出错时返回原数组
    public static String[] filterEmptyPackages(String[] originalPackages) {
        // Null or empty input is returned unchanged, so callers still need their own null check,
        // as queryNotificationSwitches does.
        if (originalPackages == null || originalPackages.length == 0) {
            return originalPackages;
        }

        try {
            // For {"a", "", null, "b"}, the stream keeps {"a", "b"} and the log below reports 2
            // filtered names.
            String[] filteredPackages = Arrays.stream(originalPackages)
                    .filter(pkg -> isValidPkg(pkg))
                    .toArray(size -> newStringArray(size));

            if (McsLog.isLogEnabled()) {
                int filteredCount = originalPackages.length - filteredPackages.length;
                if (filteredCount > 0) {
                    McsLog.warn(TAG + "filterEmptyPackages: filtered " + filteredCount + " empty package names");
                }
            }

            return filteredPackages;

        } catch (Exception e) {
            McsLog.errorWithLineTag(TAG + "filterEmptyPackages: exception  = " + e);
            // If the stream throws, the unfiltered array is returned, so empty names can still
            // reach the provider query.
            return originalPackages;
        }
    }

    // 获取Provider的客户端（unstable）
    public static ContentProviderClient acquireProviderClient(Context context, Uri contentUri) {
        // With an unstable client, a crash of the provider process surfaces as an exception from
        // call() instead of ending this process; the result is null when no provider matches the
        // URI.
        return context.getContentResolver().acquireUnstableContentProviderClient(contentUri);
    }

    public static boolean isSelfRegistered(Context context) {
        // Asks the provider about this app's own package; a non-empty reply counts as registered,
        // while null, or the Bundle.EMPTY returned when no provider is present or the call fails,
        // counts as not registered.
        Bundle bundle = queryNotificationForPkg(context, new String[]{context.getPackageName()});
        return bundle != null && !bundle.isEmpty();
    }

    /**
     * 检查通知设置Provider是否可用
     *
     * @param context 应用程序上下文
     * @return 如果Provider可用返回true，否则返回false
     */
    public static boolean isProviderAvailable(Context context) {
        // 如果已经检查过，直接返回缓存结果
        if (providerAvailable != null) {
            // The first answer stays in the static providerAvailable and is returned on every
            // later call, so a provider that appears or disappears afterwards is not noticed
            // unless the field is reset to null.
            return providerAvailable;
        }

        // 尝试获取ContentProviderClient
        try (ContentProviderClient client = acquireProviderClient(context,CONTENT_URI)) {
            // Availability means only that a client could be acquired; no method is called on it,
            // and the try block closes it at once.
            providerAvailable = (client != null);
            return providerAvailable;
        } catch (Exception e) {
            // An acquisition exception is cached as false too, so later checks return false
            // without retrying.
            providerAvailable = false;
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("acquire fail :"), TAG);
            }
            return providerAvailable;
        }
    }

    public static boolean isNotBlank(String packageName) {
        return !TextUtils.isEmpty(packageName);
    }

    public static String[] newEmptyStringArray(int size) {
        return new String[size];
    }

    /**
     * 查询指定应用的通道
     *
     * @param context                 应用程序上下文
     * @param switchQueryListJson     Json，开关渠道符按以下格式：{"pkg":"xx.x.x","channelId":"channelid1xxx"}
     * @return                        查询结果
     */
    public static Bundle queryNotificationChannelForPkg(Context context, String switchQueryListJson) {

        // The JSON is logged before the empty check, so an empty request still appears in the log.
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("queryNotificationChannelForPkg ,channelQueryJson :", switchQueryListJson, TAG);
        }

        // 检查Json是否为空
        if (TextUtils.isEmpty(switchQueryListJson)) {
            // Null or empty JSON returns null without contacting the provider.
            return null;
        }

        // 准备额外的参数
        Bundle extras = new Bundle();
        extras.putString(KEY_PKG_LIST, switchQueryListJson);

        Bundle result = null;
        try (ContentProviderClient client = acquireProviderClient(context, CONTENT_URI)) {
            if (client != null) {
                result = client.call(AUTHORITY, METHOD_QUERY_CHANNEL_FOR_PKG, null, extras);
            }
        } catch (Exception e) {
            // A failed call is reported under its own event name, and result stays null.
            reportFailure("query_notification_channel_switch_failed");
            if (McsLog.debugEnabled) {
                ErrorLogger.logException(e, new StringBuilder("error happened in queryNotificationChannelForPkg :"), TAG);
            }
        }
        return result;
    }


    /**
     * 通过通道列表，查询状态信息。
     *
     * @param context       应用程序上下文
     * @param switchDataEntity  通道开关数据
     * @return              查询结果
     */
    public static Bundle queryNotificationChannelForPkg(Context context, List<NotificationWhiteListChannelBean> switchDataEntity, String deviceId) {
        // A null list returns null; an empty list is still converted, and the resulting JSON
        // decides whether the provider is called.
        if (switchDataEntity == null) {
            return null;
        }
        return queryNotificationChannelForPkg(context, PermissionDataConvert.channelWhiteListToJson(switchDataEntity, deviceId));
    }

    /**
     * 查询指定应用的通知通道状态。使用query接口，按每批10条分批查询。
     *
     * @param context       应用程序上下文
     * @param queryEntityList 待查询的通道信息列表，包含包名和通道ID等信息
     * @return              通道通知状态列表
     */
    public static List<ChannelNotificationSwitchDataEntity> queryChannelSwitches(Context context, List<ChannelSwitchQuery> queryEntityList) {

        List<ChannelNotificationSwitchDataEntity> resultList = new ArrayList<>();
        if (McsLog.isLogEnabled()) {
            McsLog.infoTagged(TAG, "queryNotificationChannelForPkg:");
        }
        // Null or empty input returns the empty list, not null.
        if (queryEntityList == null || queryEntityList.isEmpty()) {
            return resultList;
        }
        int size = queryEntityList.size();
        // j marks the end of the current batch: for 23 queries the loop sends [0,10), [10,20) and
        // [20,23), each as its own provider call, and appends the parsed entries in batch order.
        for (int i = 0, j; i < size; i = j) {
            j = i + BATCH_SIZE;
            // subList is a view of the caller's list, so that list must not be structurally
            // changed while this loop runs.
            Bundle bundle = queryNotificationChannelForPkg(context, NotificationSwitchJsonParser.toQueryChannelSwitchJson(queryEntityList.subList(i, Math.min(j, size))));
            List<ChannelNotificationSwitchDataEntity> channelNotificationSwitchDataEntities = PermissionDataConvert.parseQueryChannelSwitchList(bundle);
            resultList.addAll(channelNotificationSwitchDataEntities);
        }
        return resultList;
    }

    /**
     * 查询通知设置信息，通过包名
     *
     * @param context       应用程序上下文
     * @param packagenames  待查询数据的包名列表
     * @return              结果容器
     */
    public static Bundle queryNotificationForPkg(Context context, String[] packagenames) {
        // Starts as Bundle.EMPTY, so null or empty input, a missing provider and a failed call all
        // return EMPTY; only a completed call replaces it, and that reply can be null.
        Bundle result = Bundle.EMPTY;
        if (packagenames == null || packagenames.length == 0) {
            return result;
        }

        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("queryNotificationForPkg ,pkgArray :"), Arrays.toString(packagenames), TAG);
        }
        Bundle extras = new Bundle();
        // The whole array goes in one call; splitting into BATCH_SIZE chunks is left to
        // queryNotificationSwitches.
        extras.putStringArray(KEY_PACKAGES, packagenames);
        try (ContentProviderClient client = acquireProviderClient(context,CONTENT_URI)) {
            if (client != null) {
                result = client.call(AUTHORITY, METHOD_QUERY_NOTIFICATION_FOR_PKG, null, extras);
            }
        } catch (Exception e) {
            reportFailure("query_notification_sub_switch_failed");
            if (McsLog.debugEnabled) {
                ErrorLogger.logException(e, new StringBuilder("error happened in queryNotificationForPkg :"), TAG);
            }
        }
        return result;
    }

    /**
     * 查询通知设置信息，通过包名
     *
     * @param context       应用程序上下文
     * @param packagenames  待查询数据的包名列表
     * @return              原始查询结果列表
     */
    public static List<AppNotificationSwitchDataEntity> queryNotificationSwitches(Context context, String[] packagenames) {
        //过滤空包名
        packagenames = filterEmptyPackages(packagenames);

        // Filtering runs first so that blank names neither reach the provider nor take up batch
        // slots; a null array coming back from the filter gives the empty list below.
        List<AppNotificationSwitchDataEntity> resultList = new ArrayList<>();
        // 如果包名数组为空或长度为0，直接返回空列表
        if (packagenames == null || packagenames.length == 0) {
            return resultList;
        }

        int len = packagenames.length;

        // With 25 names, copyOfRange makes copies [0,10), [10,20) and [20,25); j is set in the
        // body, so the update i=j moves to the next batch start.
        for (int i=0, j = 0 ;i < len;i=j) {
            j = i + BATCH_SIZE;
            String[] pkgs = Arrays.copyOfRange(packagenames, i, Math.min(j, len));
            Bundle bundle = queryNotificationForPkg(context, pkgs);
            List<AppNotificationSwitchDataEntity> appRawSwithList = PermissionDataConvert.parseQueryAppSwitchList(bundle);
            resultList.addAll(appRawSwithList);
        }
        return resultList;
    }

    /**
     * 查询某个应用的通知权限设置
     *
     * @param context       应用程序上下文
     * @param packagename   包名
     * @return              原始查询结果中的第一个
     */
    public static AppNotificationSwitchDataEntity queryNotificationSwitch(Context context, String packagename) {
        // The name is sent as a one-element array without blank filtering, and only the first
        // parsed entry is returned.
        Bundle bundle = queryNotificationForPkg(context, new String[]{packagename});
        return PermissionDataConvert.parseFirstQueryAppData(bundle);
    }

    public static Bundle queryPermission(Context context, String pkg) {
        // No empty check is made before the single name is wrapped and sent.
        return queryPermissionForPkgs(context, new String[]{pkg});
    }



    /**
     * 查询服务权限。
     *
     * @param context                   应用程序上下文
     * @param packageNames              包名列表
     * @return Bundle类型，指示查询结果
     */
    public static Bundle queryPermissionForPkgs(Context context,String[] packageNames) {
        // The array is sent as given, without the null check or blank filtering used elsewhere;
        // result stays null when no provider is present or the call fails.
        Bundle result = null;
        Bundle extras = new Bundle();
        extras.putStringArray(KEY_PACKAGES, packageNames);
        try (ContentProviderClient client = acquireProviderClient(context, CONTENT_URI)) {
            if (client != null) {
                result = client.call(AUTHORITY, METHOD_QUERY_PERMISSION, null, extras);
            }
        } catch (Exception e) {
            reportFailure("query_notification_permission_failed");
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("error happened in updateNotificationPermission :"), TAG);
            }
        }
        return result;
    }

    /**
     * 设置通知助手访问权限。
     *
     * @param context         应用程序上下文，用于获取ContentResolver
     * @param componentName   组件名称，指示要设置访问权限的应用
     * @param grant           是否授予权限
     * @return Bundle类型，指示操作结果；无法获取Provider时为null
     * @throws Exception 如果发生异常则抛出
     */
    public static Bundle setNotificationAssistantAccessGranted(Context context, ComponentName componentName, boolean grant) throws Exception {
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_COMPONENT_NAME, componentName);
        extras.putBoolean(KEY_GRANT, grant);

        // Unlike the other calls, exceptions from acquiring or calling are neither caught nor
        // reported; they reach the caller after the client is closed.
        try (ContentProviderClient providerClient = acquireProviderClient(context, CONTENT_URI)) {
            if (providerClient != null) { // 检查以避免空指针异常
                return providerClient.call(AUTHORITY, METHOD_SET_ASSISTANT_ACCESS, null, extras);
            }
        }

        // Reached only when no client could be acquired.
        return null;
    }

    public static void reportFailure(String action) {
        // Failure events go to the listener held in StringEventListenerHolder.INSTANCE; when none
        // is set, the event is dropped.
        StringEventListener listener = ServiceAccessor.StringEventListenerHolder.INSTANCE;
        if (listener != null) {
            listener.onEvent(action);
        }
    }

    /**
     * 通用方法，用于更新通道设置。
     *
     * @param context               应用程序上下文
     * @param channelUpdateJson     包含更新信息的Json字符串
     * @return                      Bundle类型，表示执行结果。
     */
    public static Bundle updateNotificationChannelForPkg(Context context, String channelUpdateJson) {
        // Logged before the empty check, so an empty update still appears in the log.
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugTagged(TAG, "updateNotificationChannelForPkg ,channelUpdateJson :" + channelUpdateJson);
        }

        // 检查Json是否为空
        if (TextUtils.isEmpty(channelUpdateJson)) {
            return null;
        }

        // 准备额外的参数
        Bundle extras = new Bundle();
        // Channel updates and package updates both use KEY_UPDATE_INFO and differ only in the
        // method name passed to call().
        extras.putString(KEY_UPDATE_INFO, channelUpdateJson);

        Bundle result = null;
        try (ContentProviderClient client = acquireProviderClient(context, CONTENT_URI)) {
            if (client != null) {
                result = client.call(AUTHORITY, METHOD_UPDATE_CHANNEL_FOR_PKG, null, extras);
            }
        } catch (Exception e) {
            reportFailure("update_notification_channel_switch_failed");
            if (McsLog.debugEnabled) {
                ErrorLogger.logException(e, new StringBuilder("error happened in updateNotificationChannelForPkg :"), TAG);
            }
        }
        return result;
    }

    /**
     * 通过通道列表，更新通道设置。
     *
     * @param context           应用程序上下文
     * @param switchDataEntity  通道开关数据
     * @param deviceHistoryId   一并写入Json的附加参数
     * @return                  更新通道配置的执行结果
     */
    public static Bundle updateChannelForPkgs(Context context, List<NotificationWhiteListChannelBean> switchDataEntity, String deviceHistoryId) {
        // Null returns null; the JSON from whiteChannelListToJson, built with deviceHistoryId, is
        // sent in one call without batching.
        if (switchDataEntity == null) {
            return null;
        }
        return updateNotificationChannelForPkg(context, PermissionDataConvert.whiteChannelListToJson(switchDataEntity, deviceHistoryId));
    }

    /**
     * 更新通道通知状态，按每批10条分批更新。
     *
     * @param context                      应用程序上下文
     * @param updateChanneSwitchList       待更新的通道信息列表，包含包名和通道ID等信息
     * @param deviceHistoryId              一并写入Json的附加参数
     * @return                               更新结果
     */
    public static List<ChannelNotificationState> updateChannelSwitches(Context context, List<ChannelNotificationSubSwitchBean> updateChanneSwitchList, String deviceHistoryId) {
        // A null list returns null, while an empty list skips the loop and returns an empty list.
        if (updateChanneSwitchList == null) {
            return null;
        }
        int size = updateChanneSwitchList.size();
        List<ChannelNotificationState> resultList = new ArrayList<>();
        for (int i = 0,j; i < size; i = j) {
            j = i + BATCH_SIZE;
            // Each batch of up to BATCH_SIZE beans is encoded with deviceHistoryId into one JSON
            // string and sent as a separate update; for example, 12 beans give one call with 10
            // and one with 2.
            Bundle bundle = updateNotificationChannelForPkg(context, NotificationSwitchJsonParser.toChannelSubSwitchJson(updateChanneSwitchList.subList(i, Math.min(j, size)), deviceHistoryId));
            List<ChannelNotificationState> stateDataRawList = PermissionDataConvert.parseUpdateChannelSwitchList(bundle);
            resultList.addAll(stateDataRawList);

        }
        return resultList;
    }

    /**
     * 通过包名列表，更新通知设置，按每批10条分批更新。
     *
     * @param context                      应用程序上下文
     * @param updateNotificationList       通知设置数据。原始通知设置数据列表
     * @param deviceId                     设备ID
     * @return                              更新结果。原始更新结果列表
     */
    public static List<PkgNotificationState> updateNotificationSwitches(Context context, List<AppNotificationSubSwitchEntity> updateNotificationList, String deviceId) {
        // Batches like updateChannelSwitches, but through METHOD_UPDATE_NOTIFICATION_FOR_PKG;
        // there is no null check, so the list must be non-null.
        int size = updateNotificationList.size();
        List<PkgNotificationState> resultList = new ArrayList<>();
        for (int i = 0,j; i < size; i = j) {
            j = i + BATCH_SIZE;
            Bundle bundle = updateNotificationForPkg(context, NotificationSwitchJsonParser.toAppSubSwitchJson(updateNotificationList.subList(i, Math.min(j, size)), deviceId));
            List<PkgNotificationState> rawDataList = PermissionDataConvert.parseUpdateAppSwitchList(bundle);
            resultList.addAll(rawDataList);
        }
        return resultList;
    }

    /**
     * 辅助方法，用于更新通知包信息。
     *
     * @param context        应用程序上下文
     * @param pkgUpdateJson  包含更新信息的Json字符串
     * @return               Bundle类型，表示执行结果。
     */
    public static Bundle updateNotificationForPkg(Context context, String pkgUpdateJson) {

        if (McsLog.isLogOrHLogEnabled()) {
           McsLog.debugTagged(TAG, "updateNotificationForPkg , pkgUpdateJson :" + pkgUpdateJson);
        }

        // 检查Json是否为空
        if (TextUtils.isEmpty(pkgUpdateJson)) {
            // Null or empty JSON returns null without contacting the provider.
            return null;
        }

        // 准备额外的参数
        Bundle extras = new Bundle();
        extras.putString(KEY_UPDATE_INFO, pkgUpdateJson);

        Bundle result = null;
        try (ContentProviderClient client = acquireProviderClient(context, CONTENT_URI)) {
            if (client != null) {
                result = client.call(AUTHORITY, METHOD_UPDATE_NOTIFICATION_FOR_PKG, null, extras);
            }
        } catch (Exception e) {
            // A failed call is reported under its own event name, and result stays null.
            reportFailure("update_notification_sub_switch_failed");
            if (McsLog.debugEnabled) {
                ErrorLogger.logException(e, new StringBuilder("error happened in updateNotificationForPkg :"), TAG);
            }
        }
        return result;
    }

    /**
     * 通过包名列表，更新通知设置。
     *
     * @param context                      应用程序上下文
     * @param pkgNotificationList          待更新的应用通知标识列表
     * @param deviceId                     设备ID
     * @return                              更新结果
     */
    public static Bundle updateNotificationSwitchesForPkgs(Context context, List<NotificationWhiteListBean> pkgNotificationList, String deviceId) {
        if (pkgNotificationList == null) {
            return null;
        }
        // The whole list is sent in one call, unlike the batched updateNotificationSwitches.
        return updateNotificationForPkg(context, PermissionDataConvert.whiteAppListToJson(pkgNotificationList, deviceId));

    }

    /**
     * 以非用户操作的方式修改通知权限。
     *
     * @param context      应用程序上下文
     * @param pkgRevokeJson 包含权限数据的Json字符串
     * @return             返回一个包含操作结果的Bundle对象
     */
    public static Bundle revokePermission(Context context, String pkgRevokeJson) {
        // Empty JSON returns null without a provider call.
        if (TextUtils.isEmpty(pkgRevokeJson)) {
            return null;
        }
        // byUser=false marks the change as not made by the user, which is the only difference from
        // the grant paths.
        return updateNotificationPermission(context, false, pkgRevokeJson);
    }

    /**
     * 通过名称列表，以非用户操作的方式修改通知权限。
     *
     * @param context               应用程序上下文
     * @param pkgNotificationList   包名列表
     * @param deviceId              一并写入Json的附加参数
     * @return                      操作结果
     */
    public static Bundle revokePermissionForPkgs(Context context, List<NotificationWhiteListBean> pkgNotificationList, String deviceId) {
        if (pkgNotificationList == null) return null;

        // whiteListToJson builds the JSON with deviceId; an empty string from it makes
        // revokePermission return null.
        return revokePermission(context, PermissionDataConvert.whiteListToJson(pkgNotificationList, deviceId));
    }
}
