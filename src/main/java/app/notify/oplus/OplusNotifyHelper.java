/*
 * Static helpers for a device-level notification service. They open and change per-app
 * notification settings by sending intents to the system notification manager package, and read
 * that package's shared preferences. They also toggle notification enablement for a uid and create
 * a recommendation channel. Through reflection on hidden platform classes, they query foreground
 * apps and background restrictions. They read device and SIM identifiers and region properties.
 * Several methods are fixed stubs that return constants or do nothing. The class keeps no state of
 * its own; the set of background-restricted names it updates lives in NotifyConstants. Many
 * failures are caught and turned into default return values.
 */
package app.notify.oplus;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.heytap.mcs.api.ApiCommandConstants;
import com.heytap.mcs.config.RomUpdateConfigReceiver;
import com.heytap.mcs.utils.UserServiceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.McsLog;
import app.launch.DebugLog;
import app.launch.ErrorLog;
import app.launch.ExceptionLog;

import dialog.AlertDialogHelper;
import dialog.BaseDialog;

import android.os.SystemProperties;

import notification.api.NotificationManagerApi;

import org.json.JSONException;
import org.json.JSONObject;

import packageutil.PackageHelper;
import packageutil.PackageUtils;

import app.download.callback.Callback2;

public class OplusNotifyHelper {

    public static final String TAG = "a";

    public static void initialize(Context context) {}

    public static boolean isUnsupported() {
        return false;
    }

    public static boolean isNotifySupported(Context context) {
        return true;
    }

    public static boolean isLegacyRom() {
        return false;
    }

    /**
     * A non-empty entryApp marks a mini program. In that case pkg_name and app_name are
     * overwritten with the mini program's package and name, so the settings page opens on it
     * rather than on the host. For example, entryPkg "host" with entryApp "mini" sends pkg_name
     * "mini". Failures from startActivity are not caught here.
     */
    public static void openNotificationSettings(Context context, String entryPkg, String entryApp, String entryName) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("openNotificationSettings-packageName=" + entryPkg + ", miniProgramPkg=" + entryApp);
        }
        Intent intent = new Intent("com.oplus.notificationmanager.app.detail");
        intent.setPackage("com.oplus.notificationmanager");
        // The flag lets this start from a non-Activity context, which Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isMiniProgram = !TextUtils.isEmpty(entryApp);
        intent.putExtra("small_app", isMiniProgram);
        intent.putExtra("pkg_name", entryPkg);
        intent.putExtra("app_name", PackageUtils.getAppName(context, entryPkg));
        if (isMiniProgram) {
            intent.putExtra("small_app_package", entryApp);
            intent.putExtra("small_app_name", entryName);
            intent.putExtra("pkg_name", entryApp);
            intent.putExtra("app_name", entryName);
        }
        context.startActivity(intent);
    }

    /**
     * Has three outcomes. It returns the stored string, "-1" when the key is absent, and "0" when
     * the other package's context is null or anything throws. The key ends with the string form of
     * type.
     */
    public static String getManualPreference(Context context, String packageName, ApiCommandConstants.NotificationManualType type) {
        try {
            Context pkgContext = PackageHelper.createPackageContext(context, "com.oplus.notificationmanager");
            if (pkgContext != null) {
                String prefsKey = packageName + "_userEdit_" + type;
                // MODE_MULTI_PROCESS makes Android reload the file when another process has
                // changed it, so values written by the notification manager are picked up.
                SharedPreferences navPreferences = pkgContext.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
                String result = navPreferences.getString(prefsKey, "-1");
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("getManualPreferences " + prefsKey + " result = " + result);
                }
                return result;
            }
        } catch (Throwable ignored) {
        }
        return "0";
    }

    /**
     * Builds a key such as "com.example_splitter_10123_splitter_miscellaneous_splitter_state" for
     * uid 10123. A missing key reads as "0" and yields false, and any other value yields true. If
     * the uid lookup fails, the key contains NotifyConstants.INVALID_ID instead of a real uid.
     */
    public static boolean isUserChangedNotificationSwitch(Context context, String packageName) {
        try {
            Context pkgContext = PackageHelper.createPackageContext(context, "com.oplus.notificationmanager");
            if (pkgContext != null) {
                int packageUid = getPackageUid(context, packageName);
                String prefsKey = packageName + "_splitter_" + packageUid + "_splitter_"
                    + "miscellaneous" + "_splitter_" + "state";
                SharedPreferences navPreferences = pkgContext.getSharedPreferences("config",
                    Context.MODE_MULTI_PROCESS);
                String prefsValue = navPreferences.getString(prefsKey, "0");
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isUserChangedNotificationSwitch " + prefsKey + " result = " + prefsValue);
                }
                return !"0".equals(prefsValue);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static void reportEvent(String eventId, String packageName, String key, String value, String extra) {}

    /**
     * Only the probe intent built from targetPackage and action is queried. When no service
     * matches, the caller's own intent has its action cleared. The service is started as the given
     * user when a handle can be made, otherwise for the current user. The result is true only when
     * a component came back.
     */
    public static boolean startServiceForUser(Context context, String targetPackage, Intent intent, String action, int userId) {
        Intent serviceIntent = new Intent().setPackage(targetPackage).setAction(action);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        if (services == null || services.size() == 0) {
            intent.setAction("");
        }
        UserHandle createUserHandle = UserServiceUtils.createUserHandle(userId);
        McsLog.debugTagged("com.heytap.mcs---", "userHandle: " + createUserHandle);
        ComponentName componentName = createUserHandle != null ? UserServiceUtils.startServiceAsUser(context, intent, createUserHandle) : context.startService(intent);
        return componentName != null;
    }

    public static String getDeviceName(Context context) {
        return "";
    }

    public static boolean isSupportedByOs() {
        return true;
    }

    public static boolean isBlockedPackage(String packageName, String restrictedName) {
        return false;
    }

    @Deprecated
    public static void registerRomUpdateReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS");
            // Only broadcasts from senders holding the given permission reach the receiver. A
            // registration failure is swallowed.
            context.registerReceiver(new RomUpdateConfigReceiver(), intentFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null);
        } catch (Exception ignored) {}
    }

    public static void setNotificationsEnabled(Context context, String packageName, boolean isEnable) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("setNotificationsEnabledImpl packageName = " + packageName + " ,enabled = " + isEnable);
        }
        try {
            // A uid lookup or platform failure is only logged, so the caller cannot tell whether
            // the change took effect.
            int packageUid = PackageUtils.getUidOf(context, packageName);
            NotificationManagerApi.setNotificationsEnabledForPackage(packageName, packageUid, isEnable);
        } catch (Exception e) {
            if (McsLog.debugEnabled) {
                McsLog.debug("setNotificationsEnabledImpl RemoteException--" + e.getMessage());
            }
        }
    }

    public static void startActivityWithExtra(Context context, String key, String value, Class activityClass) {
        context.startActivity(new Intent(context, activityClass).putExtra(key, value).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Returns true at once for a name already recorded. Otherwise it calls the hidden
     * addBackgroundRestrictedInfo method reflectively on a fresh manager instance. The finally
     * block records the name even when the call failed, so a retry returns true without calling
     * again. For example, a first call that throws returns false, and a second call with the same
     * name returns true.
     */
    public static boolean addBackgroundRestriction(String packageName, String restrictedName) {
        if (NotifyConstants.BACKGROUND_RESTRICTED_PACKAGES.contains(restrictedName)) {
            return true;
        }
        boolean result = true;
        try {
            Class<?> managerClass = Class.forName("android.app.OplusActivityManager");
            List restrictedNames = new ArrayList();
            restrictedNames.add(restrictedName);
            managerClass.getMethod("addBackgroundRestrictedInfo", new Class[]{String.class, List.class}).invoke(managerClass.newInstance(), new Object[]{packageName, restrictedNames});
            if (McsLog.isLogEnabled()) {
                McsLog.debug("addBackgroundRestrictedInfo finish");
            }
        } catch (Throwable th) {
            result = false;
            McsLog.errorWithLineTag("addBackgroundRestrictedInfo failed!!" + th.getMessage());
        } finally {
            NotifyConstants.BACKGROUND_RESTRICTED_PACKAGES.add(restrictedName);
        }
        return result;
    }

    public static BaseDialog createNotifyDialog(Context context, String packageName, int messageId, DialogInterface.OnDismissListener listener, final int positiveButtonTextId, final DialogInterface.OnClickListener positiveClickListener, final int negativeButtonTextId, final DialogInterface.OnClickListener negativeClickListener) {
        return new AlertDialogHelper(context, packageName, messageId, listener, positiveButtonTextId, positiveClickListener, negativeButtonTextId, negativeClickListener);
    }

    public static void changeNotifySetting(Context context, String packageName, String packageName2, boolean smallApp, JSONObject json, boolean enableNotificationByUser, boolean isSystem) {
        if (json == null) {
            return;
        }
        // Only a null json stops the call. The remaining flags are not passed on.
        changeNotifySettingAfterApi26(context, packageName, packageName2, json, enableNotificationByUser);
    }

    /**
     * The caller's json is changed in place: its package field is set to subPackageName when that
     * is non-empty, else to packageName. The whole object is then sent as a string to the
     * notification manager's service.
     */
    public static void changeNotifySettingAfterApi26(Context context, String packageName, String subPackageName, JSONObject json, boolean enableNotificationByUser) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("changeNotifySettingAfterApi26 packageName = " + packageName + "#"
                + subPackageName + " ,updateChannelJson = " + json.toString() + " isEnableNotificationByUser:" + enableNotificationByUser);
        }
        Intent intent = new Intent("com.oplus.notificationmanager.NOTIFICATION_MANAGER_MODIFY");
        intent.setPackage("com.oplus.notificationmanager");
        boolean isSmallApp = !TextUtils.isEmpty(subPackageName);
        intent.putExtra("smallApp", isSmallApp);
        intent.putExtra("command", "changeChannel");
        try {
            json.putOpt("package", isSmallApp ? subPackageName : packageName);
        } catch (JSONException ignored) {}
        intent.putExtra("config", json.toString());
        intent.putExtra("enableNotificationByUser", enableNotificationByUser);
        context.startService(intent);
    }

    /**
     * Channels are created only for non-mini-program callers. This one uses high importance with
     * no vibration and no sound. On API 30 and above it is marked blockable before creation.
     * Creating an existing channel id again does not reset its importance or sound, so settings
     * the user changed are kept.
     */
    public static void createRecommendChannel(Context context, boolean isMiniProgram) {
        if (!isMiniProgram) {
            NotificationChannel notificationChannel = new NotificationChannel("excellent recommendation",
                "精彩推荐", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("精彩推荐");
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 30) {
                NotificationManagerApi.setChannelBlockable(notificationChannel);
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    public static String getSystemPackageName(Context context) {
        return "android";
    }

    public static Uri getNotifyUri(Context context, String notificationManagerPackage) {
        return null;
    }

    public static void refreshNotifications(Context context) {}

    /**
     * Reads the IMEI of slot 0. The result is null when the telephony service is missing or the
     * call throws, for example from a missing permission.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        String iMEI = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                iMEI = telephonyManager.getImei(0);
            }
        } catch (Exception e) {
            McsLog.errorWithLineTag(e.getMessage());
        }
        return iMEI;
    }

    /**
     * The vendor property takes priority. If it is empty, the second property is read, and an
     * empty string is returned when both are empty.
     */
    public static String getRegionMark() {
        String regionMark = SystemProperties.get(NotifyConstants.PROP_VENDOR_REGION_MARK, "");
        if (TextUtils.isEmpty(regionMark)) {
            return SystemProperties.get(NotifyConstants.REGION_MARK_PROP, "");
        }
        return regionMark;
    }

    public static boolean isDebugEnabled() {
        return true;
    }

    public static void cancelNotification(Context context, String packageName) {}

    public static void killSelf() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Reflectively lists the top apps and reads the appInfo field of each entry. Any exception,
     * including a null list, a null ApplicationInfo or an inaccessible field, is logged and yields
     * true, so failure counts as foreground.
     */
    public static boolean isAppForeground(String packageName) {
        try {
            Class<?> managerClass = Class.forName("android.app.OplusActivityManager");
            List list = (List) managerClass.getMethod("getAllTopAppInfos").invoke(managerClass.newInstance());
            Field declaredField = Class.forName("com.oplus.app.OplusAppInfo").getDeclaredField("appInfo");
            for (Object obj : list) {
                ApplicationInfo applicationInfo = (ApplicationInfo) declaredField.get(obj);
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isAppForeground--appInfo:" + applicationInfo);
                }
                if (applicationInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("isAppForeground--Exception:"));
            return true;
        }
    }

    /**
     * Any exception from the feature check leaves the result false.
     */
    public static boolean isExpVersion(Context context) {
        boolean hasSystemFeature = false;
        try {
            hasSystemFeature = context.getPackageManager().hasSystemFeature(NotifyConstants.EXP_VERSION_FEATURE);
        } catch (Exception ignored) {
        }
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("isExpVersion--", hasSystemFeature);
        }
        return hasSystemFeature;
    }

    public static boolean isOplusTestDevice(Context context) {
        // Returns true if any of the four system features is present, checking them in order and
        // stopping at the first match.
        return context.getPackageManager().hasSystemFeature("oplus.cmcc.test") || context.getPackageManager().hasSystemFeature("oplus.cu.test") || context.getPackageManager().hasSystemFeature("oplus.all.cttest") || context.getPackageManager().hasSystemFeature("oplus.mcs.disable");
    }

    public static void handleCallback(Context context, Callback2 callback) {}

    /**
     * Returns NotifyConstants.EMPTY_STRING when showing is off. When it is on, the result is null
     * if the service is missing or the call throws.
     */
    public static String getMeid(Context context, boolean isEnableShow) {
        if (!isEnableShow) {
            return NotifyConstants.EMPTY_STRING;
        }
        String meid = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                meid = telephonyManager.getMeid();
            }
        } catch (Exception e) {
            McsLog.errorWithLineTag(e.getMessage());
        }
        return meid;
    }

    @SuppressLint("HardwareIds")
    public static String getSerialNumber(boolean isEnableShow) {
        String serial = NotifyConstants.EMPTY_STRING;
        if (!isEnableShow) {
            return NotifyConstants.EMPTY_STRING;
        }
        try {
            if (TextUtils.isEmpty("")) {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            McsLog.debugTagged(TAG, "getSerialNumber() exception happened : " + e.getLocalizedMessage());
        }
        return serial;
    }

    @SuppressLint("HardwareIds")
    public static String getSimSerialNumber(Context context) {
        String simSerialNumber = NotifyConstants.EMPTY_STRING;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                simSerialNumber = telephonyManager.getSimSerialNumber();
            }
        } catch (Exception e) {
            ErrorLog.logError("getSimSerialNumber e : ", e);
        }
        return simSerialNumber;
    }

    /**
     * An empty slot has no active subscription info, and the null dereference that follows is
     * caught, so "" is returned.
     */
    public static String getIccId(Context context, int slotIndex) {
        try {
            SubscriptionManager subscriptionManager = context.getSystemService(SubscriptionManager.class);
            if (subscriptionManager != null) {
                return subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex).getIccId();
            }
        } catch (Exception e) {
            ErrorLog.logError("getSimSerialNumber e : ", e);
        }
        return "";
    }

    /**
     * Returns NotifyConstants.INVALID_ID when the package cannot be found.
     * GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their data.
     */
    public static int getPackageUid(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int uid = NotifyConstants.INVALID_ID;
        try {
            uid = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).uid;
        } catch (Exception ignored) {
        }
        return uid;
    }

    public static String getSystemRegion() {
        // Falls back to the default locale's country code, such as "US", when the property is
        // unset.
        return SystemProperties.get("persist.sys.oplus.region", Locale.getDefault().getCountry());
    }

}
