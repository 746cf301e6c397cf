/*
 * Gives the app access to the system notification service, mostly through reflection on hidden
 * framework types. getNotificationManagerService fetches the notification binder from
 * ServiceManager and wraps it with INotificationManager$Stub.asInterface. Each wrapper then looks
 * up one INotificationManager method by name and exact parameter types and invokes it on that
 * object. On an exception it reports a named event through reportError and returns a fallback such
 * as false, null or an empty list. The service is fetched again on every call and nothing is
 * cached; the remaining methods pass straight through to OplusNotifyHelper.
 */
package notification.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.OplusNotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import com.heytap.mcs.api.ApiCommandConstants;

import app.log.McsLog;
import app.log.NotificationLog;

import app.data.StringConcatUtil;
import app.notify.oplus.OplusNotifyHelper;

import service.api.ServiceAccessor;
import service.api.StringEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationManagerApi {

    public static final String NOTIFY_LOG_TAG = "Notify-Msg";
    /**
     * Passed as the argument to isSuppressedByDriveMode.
     */
    public static final int INVALID_ID = -1;
    public static final String SERVICE_TAG = "NotificationManagerApiService";

    /**
     * Returns false both when notifications are off and when the lookup fails or no service is
     * found, so callers cannot tell the two apart. An exception thrown by the service arrives
     * wrapped in InvocationTargetException and is caught as well.
     */
    public static boolean isNotificationEnabled(String packageName, int uid) {
        try {
            Class<?> notificationManagerNativeClazz = Class.forName("android.app.INotificationManager");

            Method areNotificationsEnabledForPackage = notificationManagerNativeClazz.getMethod(
                    "areNotificationsEnabledForPackage", new Class[]{String.class, int.class});

            Object object = getNotificationManagerService();
            if (object != null) {
                return (boolean) areNotificationsEnabledForPackage.invoke(object, packageName, uid);
            }
        } catch (Exception e) {
            reportError("are_notifications_enabled_for_package_failed");
        }
        return false;
    }

    /**
     * Returns true once the reflective lookup succeeds, even if no service object was found and
     * nothing was cancelled. Only an exception gives false, after a debug log when logging is on.
     */
    public static boolean cancelNotificationWithTag(String packageName, String opPkg, String tag, int id, int userId) {
        try {
            Class<?> notificationManagerClazz = Class.forName("android.app.INotificationManager");
            Method cancelNotificationWithTagMethod = notificationManagerClazz.getMethod("cancelNotificationWithTag", new Class[]{String.class, String.class, String.class, int.class, int.class});

            Object notificationManager = getNotificationManagerService();
            if (notificationManager != null) {
                cancelNotificationWithTagMethod.invoke(notificationManager, packageName, opPkg, tag, id, userId);
            }
            return true;
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("cancelNotificationInternal:" + e.toString());
            }
            reportError("cancel_notification_with_tag_failed");
            return false;
        }
    }

    /**
     * Same call as showNotificationWithOptions, with status fixed to false.
     */
    public static void showNotificationDefault(Context context, String type, String packageName, JSONObject notificationConfig, boolean isChangeSmallIcon, boolean isChangeGroup) {
        OplusNotifyHelper.changeNotifySetting(context, type, packageName, false, notificationConfig, isChangeSmallIcon, isChangeGroup);
    }

    public static void showNotificationWithOptions(Context context, String type,
            String packageName, boolean status, JSONObject notificationConfig,
            boolean isChangeSmallIcon,boolean isChangeGroup){
        OplusNotifyHelper.changeNotifySetting(context, type, packageName, status, notificationConfig, isChangeSmallIcon,isChangeGroup);
    }

    /**
     * The binder method takes a ParceledListSlice, so the channel list is first wrapped through
     * that class's List constructor. A failure only reports an event, and the caller gets no
     * result.
     */
    public static void createNotificationChannels(String packageName, int uid, ArrayList<NotificationChannel> channels) {
        try {
            Class<?> parceledListSliceNativeClazz = Class.forName("android.content.pm.ParceledListSlice");
            Class<?> notificationManagerNativeClazz = Class.forName("android.app.INotificationManager");

            Method createNotificationChannelsForPackage = notificationManagerNativeClazz.getMethod(
                    "createNotificationChannelsForPackage", new Class[]{String.class, int.class, parceledListSliceNativeClazz});
            // A missing ParceledListSlice(List) constructor throws NoSuchMethodException, which
            // the catch below reports.
            Constructor<?> constructor = parceledListSliceNativeClazz.getConstructor(new Class[]{List.class});

            Object parceledListSliceObj = constructor.newInstance(channels);
            Object object = getNotificationManagerService();
            if (object != null) {
                createNotificationChannelsForPackage.invoke(object, packageName, uid, parceledListSliceObj);
            }
        } catch (Exception e) {
            reportError("create_notification_channels_for_package_failed");
        }
    }

    /**
     * Success stays true when no service is found; only an exception sets it false. The log line
     * starts with the message ID and ends with a masked suffix, for example "Msg [m1]Notified  to
     * [0] as 5 for [***]".
     */
    public static boolean enqueueNotificationWithTag(String packageName, String opPkg, String tag, int id,
            Notification notification, int userId, String msgId) {
        boolean notifySucceed = true;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Class<?> notificationManagerClazz = Class.forName("android.app.INotificationManager");
            Method enqueueNotificationWithTagMethod = notificationManagerClazz.getMethod(
                    "enqueueNotificationWithTag", new Class[]{String.class, String.class, String.class, int.class, Notification.class, int.class});

            Object notificationManager = getNotificationManagerService();
            stringBuilder.append("Msg [").append(msgId).append("]");
            if (notificationManager != null) {
                enqueueNotificationWithTagMethod.invoke(notificationManager, packageName, opPkg, tag, id, notification, userId);
                stringBuilder.append("Notified  to [").append(userId).append("] as ").append(id);
            } else {
                stringBuilder.append(" Not Get NMS to Notify . ");
            }
        } catch (Exception e) {
            stringBuilder.append(" Notify Failed ! ").append(e.getLocalizedMessage());
            notifySucceed = false;
            reportError("enqueue_notification_with_tag_failed");
        }
        NotificationLog.debug(NOTIFY_LOG_TAG, stringBuilder.append(" for [***]").toString());
        return notifySucceed;
    }

    /**
     * Returns null both when the call fails and when no service is found, so callers must check
     * for null.
     */
    public static StatusBarNotification[] getActiveNotifications(String packageName) {
        try {
            Class<?> NotificationManagerNativeClazz = Class.forName("android.app.INotificationManager");
            Method getActiveNotifications = NotificationManagerNativeClazz.getMethod("getActiveNotifications",
                    new Class[]{String.class});

            Object object = getNotificationManagerService();
            if (object != null) {
                return (StatusBarNotification[]) getActiveNotifications.invoke(object, packageName);
            }

        } catch (Exception e) {
            reportError("get_active_notifications_failed");
        }
        return null;
    }

    /**
     * Three-valued: 1 when drive mode suppresses banners, 0 when it does not, and -1 when creating
     * OplusNotificationManager or the query throws. Catching Throwable also covers errors such as
     * a class missing on the device.
     */
    @SuppressWarnings("checkstyle:magicnumber")
    public static int getSmartDriverBannerBlocked() {
        int isBlocked = -1;
        try {
            OplusNotificationManager oplusNotificationManager = new OplusNotificationManager();
            return oplusNotificationManager.isSuppressedByDriveMode(INVALID_ID) ? 1 : 0;
        } catch (Throwable e) {
            McsLog.errorTaggedThrowable("Notification--getSmartDriverBannerBlocked--" + e.getMessage(), e);
        }
        return isBlocked;
    }

    /**
     * A null context and any Throwable from getSystemService both give null.
     */
    @SuppressWarnings("checkstyle:AvoidHidingCauseException")
    public static NotificationManager getNotificationManager(Context context) {
        try {
            if (null != context) {
                return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    public static NotificationChannel getNotificationChannelForPackage(
            String channelId, String conversationId, boolean includeDeleted,
            int uid, String pkgName) {
        // Above API level 29 the hidden method takes an extra conversationId before
        // includeDeleted. At 29 or lower the four-argument form is used and conversationId is
        // ignored. Both branches return null on failure or when no service is found.
        if (Build.VERSION.SDK_INT > 29) {
            try {
                Class<?> notificationManagerClazz = Class.forName("android.app.INotificationManager");
                Method getNotificationChannelForPackageMethod;
                getNotificationChannelForPackageMethod = notificationManagerClazz.getMethod(
                        "getNotificationChannelForPackage", new Class[]{String.class, int.class, String.class, String.class, boolean.class});
                Object object = getNotificationManagerService();
                if (object != null) {
                    return (NotificationChannel) getNotificationChannelForPackageMethod.invoke(object, pkgName, uid, channelId, conversationId, includeDeleted);
                }
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug(e.getMessage());
                }
                reportError("get_notification_channel_for_package_failed");
            }
        } else {
            try {
                Class<?> notificationManagerClazz = Class.forName("android.app.INotificationManager");

                Method getNotificationChannelForPackageMethod = notificationManagerClazz.getMethod(
                        "getNotificationChannelForPackage", new Class[]{String.class, int.class, String.class, boolean.class});
                Object object = getNotificationManagerService();
                if (object != null) {
                    return (NotificationChannel) getNotificationChannelForPackageMethod.invoke(object, pkgName, uid, channelId, includeDeleted);
                }
            } catch (Exception e) {
                reportError("get_notification_channel_for_package_failed");
            }
        }
        return null;
    }

    public static List<NotificationChannel> getNotificationChannelsForPackage(String pkgName, int uid, boolean includeDeleted) {
        try {
            Class<?> notificationManagerClazz = Class.forName("android.app.INotificationManager");

            Method getNotificationChannelsForPackage = notificationManagerClazz.getMethod(
                    "getNotificationChannelsForPackage", new Class[]{String.class, int.class, boolean.class});

            Object object = getNotificationManagerService();
            if (object != null) {

                // The service answers with a ParceledListSlice, unwrapped through its getList
                // method with an unchecked cast. A failure or a missing service gives a new empty
                // list.
                Object channelSlice = getNotificationChannelsForPackage.invoke(object, pkgName, uid, includeDeleted);
                Class<?> parceledListSliceNativeClazz = Class.forName("android.content.pm.ParceledListSlice");

                Method getList = parceledListSliceNativeClazz.getMethod("getList");

                return (List<NotificationChannel>) getList.invoke(channelSlice);
            }

        } catch (Exception e) {
            reportError("get_notification_channels_for_package_failed");
        }
        return new ArrayList<>();
    }

    /**
     * Looks the service up afresh on each call and converts the binder to the INotificationManager
     * proxy. Any exception is reported and gives null.
     */
    public static Object getNotificationManagerService() {
        try {
            Class<?> serviceManagerNativeClazz = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerNativeClazz.getMethod("getService", new Class[]{String.class});

            // The name "notification" is the same string as Context.NOTIFICATION_SERVICE.
            IBinder binder = (IBinder) getService.invoke(null, "notification");


            Class<?> notificationManagerNativeStubClazz = Class.forName("android.app.INotificationManager$Stub");
            Method asInterface = notificationManagerNativeStubClazz.getMethod("asInterface", new Class[]{IBinder.class});


            // asInterface is static, so the receiver is null, and the binder is wrapped in an
            // Object array as its single argument.
            return asInterface.invoke(null, new Object[]{binder});

        } catch (Exception e) {
            reportError("get_notification_manager_failed");
        }
        return null;
    }

    /**
     * Returns whatever OplusNotifyHelper.getManualPreference yields for this app version and
     * manual type.
     */
    public static String getManualNotificationInfo(
            Context context, String appVer, ApiCommandConstants.NotificationManualType type) {
        return OplusNotifyHelper.getManualPreference(context, appVer, type);
    }

    public static boolean isPackageNotificationOn(Context context, String packageName) {
        return OplusNotifyHelper.isUserChangedNotificationSwitch(context, packageName);
    }

    public static void openNotificationSettings(
            Context context, String mainProcess, String packageName, String appName) {
        // The debug string is built only when logging is enabled, so the concatenation is skipped
        // otherwise.
        if (McsLog.isLogEnabled()) {
            McsLog.debug(StringConcatUtil.concat("openNotificationSettings-packageName=", mainProcess,
                    ", miniProgramPkg=", packageName, " , miniAppName:")
                    .append(appName).toString());
        }
        OplusNotifyHelper.openNotificationSettings(context, mainProcess, packageName, appName);
    }

    public static void setChannelBlockable(NotificationChannel notificationChannel) {
        String methodName = "setBlockable";
        // API level 29 and below name the setter setBlockableSystem, later levels setBlockable.
        // Either way the channel is made blockable with true, and a failure only logs and reports.
        if (Build.VERSION.SDK_INT <= 29) {
            methodName = "setBlockableSystem";
        }

        try {
            Class<?> notificationChannelClazz = Class.forName("android.app.NotificationChannel");
            Method method = notificationChannelClazz.getMethod(methodName, new Class[]{boolean.class});
            method.invoke(notificationChannel, Boolean.valueOf(true));
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("setBlockableSystem fail " + e.toString());
            }
            reportError("set_blockable_system_failed");
        }
    }

    /**
     * A failure reports an event and nothing else, and no call is made when no service is found.
     */
    public static void setNotificationsEnabledForPackage(
            String packageName, int uid, boolean enabled) {
        try {
            Class<?> notificationManagerNativeClazz = Class.forName("android.app.INotificationManager");

            Method setNotificationsEnabledForPackageMethod = notificationManagerNativeClazz.getMethod(
                    "setNotificationsEnabledForPackage", new Class[]{String.class, int.class, boolean.class});

            Object object = getNotificationManagerService();
            if (object != null) {
                setNotificationsEnabledForPackageMethod.invoke(object, packageName, uid, enabled);
            }
        } catch (Exception e) {
            reportError("set_notifications_enabled_for_package_failed");
        }
    }

    /**
     * Does nothing when no StringEventListener has been set in ServiceAccessor.
     */
    public static void reportError(String error) {
        StringEventListener stringEventListener = ServiceAccessor.StringEventListenerHolder.INSTANCE;
        if (null != stringEventListener) {
            stringEventListener.onEvent(error);
        }
    }
}
