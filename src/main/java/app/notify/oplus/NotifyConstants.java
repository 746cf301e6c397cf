/*
 * Holds shared constants for the notification helpers: system property names, intent actions and
 * extras, a permission name, a content URI and the separator used when building preference keys.
 * All entries are compile-time values except INTERFACE_PROVIDER_URI, parsed once when the class
 * loads, and BACKGROUND_RESTRICTED_PACKAGES, a mutable synchronized list that
 * OplusNotifyHelper.addBackgroundRestriction reads and appends to as state shared across the
 * process.
 */
package app.notify.oplus;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotifyConstants {

    public final static int DEFAULT_TYPE = 2;
    /**
     * Same separator the helper places between package name, uid, channel id and field when
     * building the key read in isUserChangedNotificationSwitch.
     */
    public final static String SPLITTER = "_splitter_";

    public final static String PROP_BRAND_SUB = "ro.product.brand.sub";
    /**
     * getRegionMark reads this property first and falls back to REGION_MARK_PROP only when this
     * one is empty.
     */
    public final static String PROP_VENDOR_REGION_MARK= "ro.vendor.oplus.regionmark";
    public final static String REGION_MARK_PROP = "ro.oplus.regionmark";
    public final static String PROP_OPLUS_ROM_VERSION = "ro.build.version.oplusrom";
    public final static String PROP_SYS_REGION = "persist.sys.oplus.region";
    public final static String EXP_VERSION_FEATURE = "oplus.version.exp";

    public final static String GSM_PHONE_SERIAL_PROP = "vendor.gsm.phoneserial";

    public final static String RECOMMEND_CHANNEL_ID = "excellent recommendation";

    /**
     * Returned by getMeid and getSerialNumber2 when showing identifiers is not allowed, and used
     * as the starting value for getSimSerialNumber.
     */
    public final static String EMPTY_STRING = "";

    public final static String COMPONENT_SAFE_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE";

    public static final String ACTION_ROM_UPDATE_CONFIG_SUCCESS = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";

    public static final String CTA_UPDATE_SERVICE = "oplus_customize_cta_update_service";

    public final static String INTERFACE_PROVIDER_AUTHORITY = "com.oplus.safecenter.security.InterfaceProvider";
    /**
     * Built by prefixing the content scheme to the authority above.
     */
    public final static Uri INTERFACE_PROVIDER_URI = Uri.parse("content://" + INTERFACE_PROVIDER_AUTHORITY);
    public final static String METHOD_GET_ASSOCIATE_START_STATE = "getAssociateStartState";

    public final static int STATE_ENABLED = 1;
    public final static int STATE_DISABLED = 0;

    /**
     * API level 26 is the level at which NotificationChannel becomes available.
     */
    public final static int ANDROID_O_SDK = 26;

    // put these value on command attribute for command modify notification
    public final static String COMMAND_CREATE_CHANNEL = "createChannel";
    public final static String COMMAND_CHANGE_CHANNEL = "changeChannel";
    public final static String EXTRA_COMMAND = "command";
    public final static String EXTRA_SMALL_APP = "small_app";
    public final static String EXTRA_SMALL_APP_PACKAGE = "small_app_package";
    public final static String EXTRA_SMALL_APP_NAME = "small_app_name";

    public final static int MAX_RETRY = 3;
    public final static String CONFIG_PREFS_NAME = "config";

    public final static String NOTIFICATION_MANAGER_PACKAGE = "com.oplus.notificationmanager";

    /**
     * getPackageUid returns this when the package lookup fails, and that value then ends up inside
     * preference keys.
     */
    public final static int INVALID_ID = -1;

    public final static String ENGINEER_MODE_ACTIVITY = "com.oplus.engineermode.EngineerModeMain";

    /**
     * Wrapped so contains and add from different threads do not corrupt the list; the separate
     * check and add in addBackgroundRestriction are not one atomic step.
     */
    public static final List<String> BACKGROUND_RESTRICTED_PACKAGES = Collections.synchronizedList(new ArrayList<>());
}
