/*
 * Reads and writes launcher badge state by calling named methods on the badge content provider URI
 * with Bundle arguments: app badge counts, deep shortcut badge counts, and per-message deeplinks.
 * Capability checks read boolean metadata from the launcher package, and updateBadgeCount,
 * writeBadgeCount and clearAppDeeplink first require the multi app badge flag when the user id is
 * 999. updateBadgeCount chains getAppBadgeCount and writeBadgeCount to add one to the stored
 * count. Provider call failures are caught, counted under a per-operation key in the runtime
 * status store, and logged rather than thrown.
 */
package app.callkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.log.McsLog;
import app.log.NotificationLog;
import app.push.dispatch2.PushMessageUtil;
import app.c2s.C2SRequestResendManager;

import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

/**
 *  The type Badge util.
 */
public class BadgeUtil {

    /**
     * The Log tag.
     */
    public static final String LOG_TAG = "[Badge-Info]";
    /**
     * The Key deep shortcut id.
     */
    public static final String KEY_DEEP_SHORTCUT_ID = "deep_shortcut_id";
    /**
     * The Key deep shortcut badge count.
     */
    public static final String KEY_DEEP_SHORTCUT_BADGE_COUNT = "deep_shortcut_badge_count";
    /**
     * The Badge uri.
     */
    public static final String BADGE_URI = "content://com.android.badge/badge";
    /**
     * The Launcher package.
     */
    public static final String LAUNCHER_PACKAGE = "com.android.launcher";
    /**
     * The Key request feed back.
     */
    public static final String KEY_REQUEST_FEED_BACK = "request_feed_back";
    /**
     * The Key app user id.
     */
    public static final String KEY_APP_USER_ID = "app_user_id";
    /**
     * The Result ok.
     */
    public static final String RESULT_OK = "OK";
    /**
     * The Launcher multi badge meta.
     */
    public static final String LAUNCHER_MULTI_BADGE_META = "com.android.launcher.support.set_multi_app_badge_count";

    /**
     * Increments the app badge count by one.
     *
     * @param context     the context
     * @param packageName the package name
     */
    public static void updateBadgeCount(Context context, String packageName, int userId) {
        StringBuilder builder = new StringBuilder();

        // User id 999 is only served when the launcher declares multi app badge support; otherwise
        // the update stops before any provider call.
        if (userId == 999) {
            if (!isMultiAppBadgeSupported(context)) {
                NotificationLog.debug(LOG_TAG, builder.append(" not support multi app .").toString());
                return;
            }
        }
        int count = getAppBadgeCount(context, packageName, userId);
        builder.append(" [Number ]").append(count);

        // A negative count is the -1 that getAppBadgeCount returns after an exception, so a failed
        // read never turns into a write of 0.
        if (count < 0) {
            NotificationLog.debug(LOG_TAG, builder.append(" current count deal abort .").toString());
            return;
        }

        NotificationLog.debug(LOG_TAG, builder.append(" [Action]  update number ").toString());

        // Read-then-write, not atomic: a count of 3 is written back as 4, and a concurrent update
        // between the two calls can be lost.
        count = count + 1;
        writeBadgeCount(context, count, packageName, userId);
    }

    /**
     * Clears the app deeplink shown by the launcher
     *
     * @param context      the context
     * @param messageInfo the message info
     */
    public static void clearAppDeeplink(Context context, NotificationMessage2 messageInfo) {

        NotificationLog.debug(LOG_TAG, " setAppBadgeDeeplink ");
        // The message's app id is what gets sent under the package name key; the local variable
        // name does not reflect that.
        String deeplink = messageInfo.getAppId();
        int userId = messageInfo.getNotifyChannel();
        if (userId == 999) {
            if (!isMultiAppBadgeSupported(context)) {
                NotificationLog.debug(LOG_TAG, " not support multi app .");
                return;
            }
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("app_badge_packageName", deeplink);
            bundle.putInt(KEY_APP_USER_ID, userId);
            context.getContentResolver().call(Uri.parse(BADGE_URI), "clearAppDeeplink", null, bundle);
        } catch (Throwable throwable) {
            RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount("clear_app_deeplink_failed_count");
            McsLog.errorTaggedThrowable("com.heytap.mcs---", throwable);
        }
    }

    /**
     * Gets the app badge count.
     *
     * @param context the context
     * @return the app badge count, or -1 on failure
     */
    public static int getAppBadgeCount(Context context, String packageName, int multiUserId) {
        // Three outcomes: -1 when the provider call throws, 0 when it returns no bundle, otherwise
        // the stored value, which Bundle.getInt also reports as 0 when the key is missing.
        int count = -1;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("app_badge_packageName", packageName);
            bundle.putInt(KEY_APP_USER_ID, multiUserId);
            Bundle extras = context.getContentResolver().call(Uri.parse(BADGE_URI),
                    "getAppBadgeCount", null, bundle);
            if (extras != null) {
                count = extras.getInt("app_badge_count");
            } else {
                count = 0;
            }
        } catch (Exception e) {
            RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount("get_app_badge_count_failed_count");
            NotificationLog.debug("getCurrentTotalCount", " Exception Happened :" + e.getLocalizedMessage());
        }
        return count;
    }

    /**
     * Unlike getAppBadgeCount, both a missing result bundle and an exception yield 0, so callers
     * cannot tell a failure from an empty count.
     */
    public static int getDeepShortcutBadgeCount(Context context, String shortcutId) {
        int count = 0;
        try {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_DEEP_SHORTCUT_ID, shortcutId);
            Bundle extras = context.getContentResolver().call(Uri.parse(BADGE_URI),
                    "getDeepShortcutBadgeCount", null, bundle);
            if (extras != null) {
                count = extras.getInt(KEY_DEEP_SHORTCUT_BADGE_COUNT);
            }
        } catch (Exception e) {
            RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount("get_deep_shortcut_badge_count_failed_count");
            if (McsLog.isLogEnabled()) {
                McsLog.debug("getMiniProgramCount : " + e.getMessage());
            }
        }
        return count;
    }

    /**
     * Launcher is support multi app badge by meta data
     *
     * @param context the context
     * @return true:support multi number ; else otherwise
     */
    public static boolean isMultiAppBadgeSupported(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(LAUNCHER_PACKAGE, PackageManager.GET_META_DATA);
            // If the launcher has no metadata bundle, the null dereference lands in the catch
            // below, so absent metadata, a missing package or a missing key all give false.
            return info.metaData.getBoolean(LAUNCHER_MULTI_BADGE_META);
        } catch (Exception e) {
            McsLog.errorTagged("", "launcher multi fail" + e);
            return false;
        }
    }

    /**
     * Launcher is support app deeplink by meta data
     *
     * @param context the context
     * @return true:support app deeplink ; else otherwise
     */
    public static boolean isAppDeeplinkSupported(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(LAUNCHER_PACKAGE, PackageManager.GET_META_DATA);
            // The null check and the false default mean absent metadata gives false; only
            // NameNotFoundException is caught, so other exceptions reach the caller.
            return info.metaData != null && info.metaData.getBoolean("com.android.launcher.support.mcs_set_app_deeplink", false);
        } catch (PackageManager.NameNotFoundException e) {
            McsLog.errorTaggedThrowable("com.heytap.mcs---", e);
            return false;
        }
    }

    /**
     * 写入应用未读数量
     *
     * @param context         上下文
     * @param badgeCount      the badge count
     * @param packageName     包名
     * @param multiUserId     the multi user id
     */
    public static void writeBadgeCount(Context context, int badgeCount, String packageName, int multiUserId) {
        StringBuilder builder = new StringBuilder();

        // Rejected before the user check, so getAppBadgeCount's -1 failure value can never be
        // written.
        if (badgeCount < 0) {
            NotificationLog.debug(LOG_TAG, builder.append(" badgeCount illegal abort set:").append(badgeCount).toString());
            return;
        }

        if (multiUserId == 999) {
            if (!isMultiAppBadgeSupported(context)) {
                NotificationLog.debug(LOG_TAG, builder.append(" no support multi abort set:").append(badgeCount).toString());
                return;
            }
        }

        // No capability check is made for user ids other than 999; the provider decides for those.
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("app_badge_count", badgeCount);
            bundle.putString("app_badge_packageName", packageName);
            bundle.putInt(KEY_APP_USER_ID, multiUserId);
            context.getContentResolver().call(Uri.parse(BADGE_URI), "setAppBadgeCount", null, bundle);
        } catch (Exception e) {
            RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount("set_app_badge_count_failed_count");
            // The failure text is only collected; the single debug line below runs for both
            // success and failure, so every attempt that reaches the provider call logs the
            // requested count once.
            builder.append(" Write unread number FAILED:").append(e.getLocalizedMessage()).
                    append(" ").append(badgeCount);
        }

        NotificationLog.debug(LOG_TAG, builder.append("After Set Badge Count :").append(badgeCount).toString());
    }

    /**
     * Sets the app deeplink shown by the launcher
     *
     * @param context     the context
     * @param messageInfo the message info
     * @return boolean
     */
    public static boolean setAppDeeplink(Context context, NotificationMessage2 messageInfo, int count) {

        String packageName = messageInfo.getAppId();
        int userId = messageInfo.getNotifyChannel();

        String deeplink;
        String actionParams;

        // When the click action list handles "push_click", both the URL and its parameters are
        // passed through the resend manager's buildUrl; otherwise the message values go out
        // unchanged.
        boolean handlerClick = PushMessageUtil.handleActionList(messageInfo, "push_click", false);

        if (handlerClick) {
            C2SRequestResendManager builder = C2SRequestResendManager.InstanceHolder.INSTANCE;

            deeplink = builder.buildUrl(messageInfo.getActionUrl());
            actionParams = builder.buildUrl(messageInfo.getActionParams());
        } else {
            deeplink = messageInfo.getActionUrl();
            actionParams = messageInfo.getActionParams();
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putInt("app_badge_count", count);
            bundle.putString("app_badge_packageName", packageName);
            bundle.putInt(KEY_APP_USER_ID, userId);
            bundle.putString("app_deeplink_msg_id", messageInfo.globalId);
            bundle.putString("app_deeplink_msg_extra", "");
            bundle.putString("app_deeplink", deeplink);
            bundle.putString("app_deeplink_action_parameters", actionParams);
            // The end time is integer-divided by 1000 before sending, e.g. 90500 becomes 90.
            bundle.putLong("app_deeplink_outdated_time", messageInfo.getEndTime() / 1000L);

            context.getContentResolver().call(Uri.parse(BADGE_URI), "setAppDeeplink", null, bundle);
            // True only means the call did not throw; no result bundle from the provider is
            // inspected, unlike setDeepShortcutBadgeCount.
            return true;
        } catch (Throwable throwable) {
            RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount("set_app_deeplink_failed_count");
            McsLog.errorTaggedThrowable("com.heytap.mcs---", throwable);
        }
        return false;
    }

    public static boolean setDeepShortcutBadgeCount(Context context, String deepShortcutId, int badgeCount) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_DEEP_SHORTCUT_BADGE_COUNT, badgeCount);
            bundle.putString(KEY_DEEP_SHORTCUT_ID, deepShortcutId);

            Bundle extras = context.getContentResolver().call(Uri.parse(BADGE_URI),
                    "setDeepShortcutBadgeCount", null, bundle);
            // Success requires a result bundle whose request_feed_back string equals "OK"; a null
            // bundle, any other feedback value or an exception all fall through to false.
            if (extras != null) {
                // 根据结果返回
                return RESULT_OK.equals(extras.getString(KEY_REQUEST_FEED_BACK));
            }
        } catch (Exception e) {
            RuntimeStatusConfigMMKVManager.RuntimeStatusConfigMMKVManagerHolder.INSTANCE.incrementCount("set_deep_shortcut_badge_count_failed_count");
            if (McsLog.isLogEnabled()) {
                McsLog.debug("setMiniProgramCount : " + e.getMessage());
            }
        } catch (Throwable throwable) {
            // 其余错误忽略
        }
        return false;
    }
}
