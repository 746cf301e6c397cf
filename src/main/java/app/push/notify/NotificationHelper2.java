/*
 * Builds, posts, updates and cancels push notifications that are shown for the target app package
 * carried by each message. buildNotification drives the main path: it picks a channel and checks
 * the background, label and top-fold options. It then sets grouping and content style, which is
 * either a custom picture layout or the fallback text and picture content. Click action, buttons,
 * defaults and extras come last, and the built Notification goes to postNotification, which either
 * posts it through NotificationManagerApi or forwards the message's fields to
 * OplusNotifyHelper.reportEvent on matching TV devices. Most checks that fail return null; several
 * also delete the cached rows in spt_notification_message and notification_overdue on the DB write
 * thread and send a statistics event. As content is applied, bit flags are ORed into the message's
 * taldalorShowType, and reflection is used to reach the notification creation time and active
 * notifications.
 */
package app.push.notify;

import app.callkit.BitmapUtil;
import app.callkit.NotificationColorUtil;
import app.common.AppResources;
import app.db3.OverdueMessageStore;
import app.image.ImageController;
import app.image.PrefetchTask;
import app.launch.AppLauncher;
import app.launch.PairLog;
import app.log.McsLog;
import app.notification.NumberLogHelper;
import app.notify.oplus.OplusNotifyHelper;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import app.push.notification.NotificationAuthHelper;
import app.util.FlagUtils;
import app.util.MiniProgramUtil;
import app.util.SystemUtil;
import compat.icon.IconFactory;
import app.config7.ConfigKeys;
import app.config7.ConfigManager;
import device.DeviceInfo2;
import download.DownloadHelper;
import download.InstantDownloadDbUtil;
import logging.BoolLogAppender;
import miniprogram.MiniProgramSetting;
import app.network2.NetworkUtil;
import notification.api.NotificationManagerApi;
import packageutil.PackageHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.StatusBarManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BaseBundle;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.RemoteViews;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MessageContent;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.utils.ThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers; the shared state is the constants below plus the message objects
 * passed in, whose taldalorShowType and extras are changed as content is applied.
 * findNotifications, getGroupNotifications and isNotificationExist are static synchronized, so
 * they share the class lock, and getGroupNotifications re-enters it when it calls
 * findNotifications.
 */
public class NotificationHelper2 {
    /**
     * Log tag for the debugLogTagged and errorLogTagged calls in this class, and the value getTag
     * returns for code that runs on other threads, such as the setOverdueTime runnable.
     */
    public static final String TAG = "o0";
    /**
     * System service name passed to getSystemService in collapseStatusBar to get the
     * StatusBarManager.
     */
    public static final String STATUS_BAR_SERVICE = "statusbar";
    public static final int DEFAULT_FLAG_VALUE = 0;
    /**
     * Button labels longer than this are cut to their first 13 characters, so "Download the latest
     * version" becomes "Download the " with the trailing space kept.
     */
    public static final int MAX_BUTTON_NAME_LENGTH = 13;
    /**
     * Per-picture size in dp for the three-picture layout below SDK 36; loadScaledPicture switches
     * to the 80 by 60 pair on SDK 36 and later, and scaleBitmap multiplies by screen density to
     * get pixels.
     */
    public static final float PIC_WIDTH = 97.0f;
    public static final float PIC_HEIGHT = 73.0f;
    public static final float PIC_WIDTH_NEW = 80.0f;
    public static final float PIC_HEIGHT_NEW = 60.0f;
    /**
     * Fractions of screen width, the same values as the literals setContentStyle passes to
     * scaleBitmapToScreen; on a 1080 px wide screen 0.18 gives a 194.4 px square and 0.15 a 162 px
     * square.
     */
    public static final float CENTER_PICTURE_SCALE_LARGE = 0.18f;
    public static final float CENTER_PICTURE_SCALE_SMALL = 0.15f;
    /**
     * Icon limits used by setNotificationIcons and validateRecommendMessage, which estimate memory
     * as width times height times 2 bytes; an 80 by 80 icon is estimated at 12800 bytes and
     * passes.
     */
    public static final int MAX_ICON_WIDTH = 96;
    public static final int MAX_ICON_HEIGHT = 96;
    public static final int MAX_ICON_BYTES = 20480;
    /**
     * Equals 20 * 1024 * 1024 bytes; background bitmaps whose BitmapUtil.getByteCount exceeds it
     * are rejected in setDisplayStyle and checkBackgroundStyle.
     */
    public static final int MAX_BACKGROUND_BYTES = 20971520;
    /**
     * Corner radii in dp: 12 for pictures below SDK 36 and for the center picture, 20 for
     * multi-pictures on SDK 36 and later; each is multiplied by display density before rounding.
     */
    public static final float PIC_CORNER = 12.0f;
    public static final float PIC_CORNER_NEW = 20.0f;
    public static final float CENTER_PICTURE_CORNER = 12.0f;
    /**
     * A showable content string longer than 25 characters makes style 4 use the larger
     * center-picture layout at 0.18 of screen width; shorter or hidden content uses the small
     * layout at 0.15.
     */
    public static final int LONG_CONTENT_LENGTH = 25;
    /**
     * Reference background size in pixels; 984 / 319 is about 3.085 and the second pair, 984 /
     * 465, is about 2.116.
     */
    public static final float BG_STANDARD_WIDTH = 984.0f;
    public static final float BG_STANDARD_HEIGHT = 319.0f;
    public static final int DOWNLOAD_RETRY_COUNT = 3;
    /**
     * Accepted background aspect ratios, tried in order by isValidBackgroundBitmap; a bitmap
     * passes if it is within 0.05 of either ratio.
     */
    public static final Pair<Float, Float>[] BG_STANDARD_SIZES;

    static {
        BG_STANDARD_SIZES = new Pair[]{new Pair<>(BG_STANDARD_WIDTH, BG_STANDARD_HEIGHT), new Pair<>(BG_STANDARD_WIDTH, 465.0f)};
    }

    /**
     * Hands the message to ImageController.prefetchInBackground, deletes its rows keyed by
     * globalID from both message tables, then cancels it for the target package using retryCount
     * as the notification id and the notify channel as the user id.
     */
    public static void removeMessageNotification(Context context, NotificationMessage2 msg) {
        ImageController.prefetchInBackground(msg);
        String globalNotifyId = msg.globalId;
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", globalNotifyId);
        int notifyIdTemp = msg.retryCount;
        OverdueMessageStore.deleteMessageInTableByArgs(BaseApplication.getAppContext(), "notification_overdue", new String[]{"globalID"}, new String[]{globalNotifyId});
        cancelNotifyByPkg(context, msg.getAppId(), notifyIdTemp, msg.getNotifyChannel());
    }

    /**
     * Gets the target package's NotificationManager and calls getActiveNotifications reflectively
     * on its runtime class; a null manager or any failure, including the method not being declared
     * on that class, yields null, with the exception logged.
     */
    public static StatusBarNotification[] getActiveNotifications(Context context, String appId) {
        StatusBarNotification[] notifications = null;
        try {
            NotificationManager notificationManager = getNotificationManager(context, appId);
            if (notificationManager != null) {
                notifications = (StatusBarNotification[]) notificationManager.getClass()
                        .getDeclaredMethod("getActiveNotifications", null).invoke(notificationManager, null);
            }
        } catch (Exception e) {
            McsLog.error(e);
        }
        return notifications;
    }

    /**
     * Same as getActiveNotifications but the package context is created for the given user id, so
     * notifications are read for that user; null on any failure.
     */
    public static StatusBarNotification[] getActiveNotificationsForUser(Context context, String appId, int userId) {
        StatusBarNotification[] notifications = null;
        try {
            NotificationManager notificationManager = getNotificationManagerForUser(context, appId, userId);
            if (notificationManager != null) {
                notifications = (StatusBarNotification[]) notificationManager.getClass()
                        .getDeclaredMethod("getActiveNotifications", null).invoke(notificationManager, null);
            }
        } catch (Exception e) {
            McsLog.error(e);
        }
        return notifications;
    }

    /**
     * Returns a NotificationManager bound to a context created for appId; null when context is
     * null, appId is empty or creating the package context throws, and that exception is dropped
     * without logging.
     */
    public static NotificationManager getNotificationManager(Context context, String appId) {
        try {
            if (context != null && !TextUtils.isEmpty(appId)) {
                Context targetContext = PackageHelper.createPackageContext(context, appId);
                return NotificationManagerApi.getNotificationManager(targetContext);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Per-user variant of getNotificationManager; returns null under the same conditions.
     */
    public static NotificationManager getNotificationManagerForUser(Context context, String appId, int userId) {
        try {
            if (context != null && !TextUtils.isEmpty(appId)) {
                Context targetContext = PackageHelper.createPackageContextAsUser(context, appId, userId);
                return NotificationManagerApi.getNotificationManager(targetContext);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Euclid's algorithm: gcd(1960, 738) goes to gcd(738, 484), gcd(484, 254) and so on down to 2,
     * since 1960 and 738 are 2 times 980 and 369, which share no factor. gcd(x, 0) returns x, so
     * gcd(0, 0) is 0.
     */
    public static int gcd(int width, int height) {
        return height == 0 ? width : gcd(height, width % height);
    }

    /**
     * Reads Notification's non-public creationTime field by reflection; returns 0 when the class
     * or field is not found or access is refused, which enqueueNotification treats as no existing
     * notification.
     */
    public static long getCreationTime(Notification notification) {
        long creationTime = 0;
        try {
            Class<?> notificationClass = Class.forName("android.app.Notification");
            Field field = notificationClass.getDeclaredField("creationTime");
            field.setAccessible(true);
            creationTime = ((Long) field.get(notification)).longValue();
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e2) {
        } catch (NoSuchFieldException e3) {
        }
        return creationTime;
    }

    /**
     * Looks up the mini program setting keyed by the message title and returns its app name, or an
     * empty string when no setting is found.
     */
    public static String getSenderName(Context context, NotificationMessage2 notificationMessage) {
        MiniProgramSetting appSetting = MiniProgramUtil.getNotifySetting(context, notificationMessage.getTitle());
        String senderName = appSetting != null ? appSetting.getAppName() : "";
        return senderName;
    }

    /**
     * Returns 0 both when no notifications are active and when none match, since
     * getGroupNotifications returns null in the first case.
     */
    public static int countGroupNotifications(Context context, String appId, String tag, int userId) {
        ArrayList<StatusBarNotification> groupNotifications = getGroupNotifications(context, appId, tag, userId);
        if (groupNotifications != null) {
            int count = groupNotifications.size();
            return count;
        }
        return 0;
    }

    /**
     * Always searches in group mode; with an empty groupTitle this matches notifications whose
     * appPackage extra equals title, otherwise small-app notifications whose small_app_package
     * equals groupTitle.
     */
    public static synchronized ArrayList<StatusBarNotification> getGroupNotifications(Context context, String title, String groupTitle, int userId) {
        return findNotifications(context, title, groupTitle, userId, true);
    }

    /**
     * Scans the user's active notifications for appId and returns them in one of three ways. A
     * non-empty filter keeps only entries with small_app true and small_app_package equal to
     * filter, ignoring case. Otherwise forGroup keeps entries whose appPackage extra equals appId,
     * and without it every entry is kept. Returns null, not an empty list, when nothing is active
     * or the lookup fails.
     */
    public static synchronized ArrayList<StatusBarNotification> findNotifications(Context context, String appId, String filter, int userId, boolean forGroup) {
        StatusBarNotification[] notifications = getActiveNotificationsForUser(context, appId, userId);
        ArrayList<StatusBarNotification> result = null;
        if (notifications != null && notifications.length != 0) {
            result = new ArrayList<>();
            for (StatusBarNotification notif : notifications) {
                BaseBundle extras = notif.getNotification().extras;
                boolean isSmall = extras.getBoolean("small_app", false);
                String smallPkg = extras.getString("small_app_package", "");
                String pushPkg = extras.getString("appPackage", "");
                // With a filter set, appId only selects whose notifications are read; it is not
                // compared against the appPackage extra.
                if (!TextUtils.isEmpty(filter)) {
                    if (isSmall && smallPkg.equalsIgnoreCase(filter)) {
                        result.add(notif);
                    }
                } else if (forGroup) {
                    if (pushPkg.equalsIgnoreCase(appId)) {
                        result.add(notif);
                    }
                } else {
                    result.add(notif);
                }
            }
        } else if (McsLog.isDebugEnabled()) {
            McsLog.debug("getNotificationsByPkg, list is empty");
        }
        return result;
    }

    /**
     * True only when an active notification for that user has both the given id and a package name
     * equal to pkg; false when nothing is active or the lookup fails.
     */
    public static synchronized boolean isNotificationExist(Context context, String pkg, int notifyId, int userId) {
        boolean exists;
        StatusBarNotification[] notifications = getActiveNotificationsForUser(context, pkg, userId);
        exists = false;
        if (notifications != null && notifications.length != 0) {
            for (StatusBarNotification sn : notifications) {
                if (notifyId == sn.getId() && pkg.equals(sn.getPackageName())) {
                    exists = true;
                    break;
                }
            }
        } else if (McsLog.isDebugEnabled()) {
            McsLog.debug("isExistNotificationsByPkg, list is empty");
        }
        return exists;
    }

    /**
     * A message counts as valid here only when its app id is non-empty; the create methods return
     * null otherwise.
     */
    public static boolean hasValidPackage(BaseMessage2 message) {
        if (!TextUtils.isEmpty(message.getAppId())) {
            return true;
        }
        return false;
    }

    /**
     * Deletes the message's row by notify id from spt_notification_message and its overdue row by
     * globalID; checkBackgroundStyle runs this on the DB write thread after a failed background
     * check.
     */
    public static void removeCachedMessage(Context context, NotificationMessage2 msg) {
        MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
        OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{msg.globalId});
    }

    /**
     * Runs the same two deletions as removeCachedMessage; setDisplayStyle queues it when a
     * background fails outside copy mode.
     */
    public static void discardCachedMessage(Context context, NotificationMessage2 msg) {
        MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
        OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{msg.globalId});
    }

    /**
     * Runs the same two deletions; reportNoBroadcast queues it before sending its statistics
     * event.
     */
    public static void dropCachedMessage(Context context, NotificationMessage2 msg) {
        MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
        OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{msg.globalId});
    }

    /**
     * Takes the TV path only when the device reports itself as a TV and its brand equals
     * ConfigKeys.encodedValue, ignoring case; the built notification is then not posted, and only
     * the message fields are forwarded.
     */
    public static void postNotification(Context context, BaseMessage2 message, String globalId, int notifyId, Notification notification, boolean exist) {
        boolean isTV = DeviceInfo2.isTv(context) && ConfigKeys.encodedValue.equalsIgnoreCase(DeviceInfo2.getBrand());
        if (isTV) {
            postTvNotification(context, globalId, message);
        } else {
            enqueueNotification(context, message, globalId, notifyId, notification, exist);
        }
    }

    /**
     * Posts the notification for the message's app id, using the notify channel as the user id.
     * When exist is true it is an update: it is posted only if an active notification with the
     * same id is found, and that notification's creation time is copied over so the update keeps
     * its original time.
     */
    public static void enqueueNotification(Context context, BaseMessage2 message, String globalId, int notifyId, Notification notification, boolean exist) {
        if (notification != null) {
            String bizPkg = message.getAppId();
            long creationTime = 0;
            if (exist) {
                // globalId is passed as the filter, so per findNotifications only small-app
                // notifications whose small_app_package equals globalId are searched; with an
                // empty globalId, those whose appPackage extra equals bizPkg are searched instead.
                ArrayList<StatusBarNotification> list = getGroupNotifications(context, bizPkg, globalId, message.getNotifyChannel());
                if (list == null) {
                    if (McsLog.isDebugEnabled()) {
                        McsLog.debug("postNotify--not found exist one, notifyId:" + notifyId + ",notification:" + notification);
                        return;
                    }
                    return;
                }
                Iterator<StatusBarNotification> it = list.iterator();
                while (true) {
                    if (it.hasNext()) {
                        StatusBarNotification sn = it.next();
                        if (sn.getId() == notifyId) {
                            StatusBarNotification sn2 = sn;
                            creationTime = getCreationTime(sn2.getNotification());
                            setCreationTime(notification, creationTime);
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // A creation time of 0 means no match was found or the field could not be read,
                // and the update is dropped rather than posted as a new notification.
                if (creationTime == 0) {
                    if (McsLog.isDebugEnabled()) {
                        McsLog.debug("postNotify--not found exist one, notifyId:" + notifyId + ",notification:" + notification);
                        return;
                    }
                    return;
                }
            }
            try {
                int user = message.getNotifyChannel();
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("enqueueNotificationWithTag--notifyId:" + notifyId + ",notification:" + notification + ",user:" + user);
                }
                String operatePkg = bizPkg;
                // From SDK 29 the enqueue call names "android" as the operating package; below
                // that the target package itself is used.
                if (Build.VERSION.SDK_INT >= 29) {
                    operatePkg = "android";
                }
                // The tag is globalId for notification messages and getPackageName for other
                // types, so later lookups by tag must use the same value.
                String tag = (message instanceof NotificationMessage2) ? ((NotificationMessage2) message).globalId : message.getPackageName();
                NotificationManagerApi.enqueueNotificationWithTag(bizPkg, operatePkg, null, notifyId, notification, user, tag);
            } catch (Exception e) {
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("enqueueNotificationWithTag--notifyId:" + notifyId + ",notification:" + notification + ",err:" + e);
                }
            }
        }
    }

    /**
     * Pulls title, content, icon URL and action URL out of the message by type and deletes its
     * cached rows first, so they are removed even if nothing is sent. The fields then go to
     * OplusNotifyHelper.reportEvent. For unknown message types all four fields are empty and the
     * method returns without sending.
     */
    public static void postTvNotification(Context context, String id, BaseMessage2 msg) {
        String title;
        String content;
        String icon;
        String actionUrl;
        boolean hasTitle;
        if (msg instanceof NotificationMessage2) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("postNotify start SptNotificationMessage");
            }
            NotificationMessage2 sptNotificationMessage = (NotificationMessage2) msg;
            title = sptNotificationMessage.getTitle();
            content = sptNotificationMessage.getContent();
            // For notification messages the icon URL comes from getExtraParams, the same value
            // setLeftAndRightIcons loads as the large icon.
            icon = sptNotificationMessage.getExtraParams();
            actionUrl = sptNotificationMessage.getActionUrl();
            hasTitle = sptNotificationMessage.hasTitle();
            MessageStore.deleteMessageByIntId(context, "spt_notification_message", sptNotificationMessage.getNotifyId());
            OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{sptNotificationMessage.globalId});
            if (McsLog.logEnabled) {
                PairLog.logPair("postNotify start SptNotificationMessage content:", content);
            }
        } else {
            hasTitle = false;
            // Data and app messages carry a serialized MessageContent that is parsed here to get
            // the same four fields.
            if (msg instanceof SptDataMessage) {
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("postNotify start SptDataMessage");
                }
                SptDataMessage sptDataMessage = (SptDataMessage) msg;
                MessageContent mcmsStruct = MessageContent.parse(sptDataMessage.getContentValue());
                title = mcmsStruct.getTitle();
                content = mcmsStruct.getContent();
                icon = mcmsStruct.getLogoUrl();
                actionUrl = mcmsStruct.getActionUrl();
                MessageStore.deleteMessageByIntId(context, "spt_data_message", sptDataMessage.getNotifyId());
                MessageStore.deleteMessageByValue(context, "revoke_message", "messageID", new String[]{sptDataMessage.globalId});
                if (McsLog.logEnabled) {
                    PairLog.logPair("postNotify start SptDataMessage content:", content);
                }
            } else if (msg instanceof AppMessage) {
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("postNotify start AppMessage");
                }
                AppMessage appMessage = (AppMessage) msg;
                MessageContent mcmsStruct2 = MessageContent.parse(appMessage.getContent());
                title = mcmsStruct2.getTitle();
                content = mcmsStruct2.getContent();
                icon = mcmsStruct2.getLogoUrl();
                actionUrl = mcmsStruct2.getActionUrl();
                MessageStore.deleteMessageByIntId(context, "app_message", appMessage.getNotifyId());
                OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"taskID"}, new String[]{appMessage.getPackageName()});
                MessageStore.deleteMessageByValue(context, "revoke_message", "messageID", new String[]{appMessage.getPackageName()});
                if (McsLog.logEnabled) {
                    PairLog.logPair("postNotify start AppMessage content :", content);
                }
            } else {
                title = "";
                content = "";
                icon = "";
                actionUrl = "";
            }
        }
        // Only notification messages can set hasTitle; every other type falls back to the app id
        // as the id sent with the event.
        if (!hasTitle) {
            id = msg.getAppId();
        }
        // Nothing is sent when both title and content are empty, whichever message type supplied
        // them.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("tv notification content and title is null");
                return;
            }
            return;
        }
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("actionUri :" + actionUrl + "packageName:" + id + "imageUrl:" + icon);
        }
        OplusNotifyHelper.reportEvent(title, content, icon, id, actionUrl);
    }

    /**
     * Scales target so its size becomes width by height dp. With density 3, a 400 by 300 source
     * and 97 by 73 dp, the factors are 291/400 and 219/300, giving 291 by 219 px, and the 12 dp
     * radius becomes 36 px. Returns target unchanged when display metrics or target are null.
     */
    public static Bitmap scaleBitmap(Context context, float width, float height, Bitmap target, float radius) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Matrix matrix = new Matrix();
        if (dm != null && target != null) {
            matrix.postScale((dm.density * width) / target.getWidth(), (dm.density * height) / target.getHeight());
            Bitmap newBitmap = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "resize bitmap finished");
            }
            float pixelRadius = dm.density * radius;
            // roundCornerBitmap recycles the scaled bitmap it is given and returns null if it
            // cannot allocate or draw, so callers must check for null.
            return roundCornerBitmap(newBitmap, pixelRadius);
        }
        return target;
    }

    /**
     * Scales target to a square whose side is screen width times sample, whatever its aspect
     * ratio. On a 1080 px screen with sample 0.18, a 600 by 400 picture becomes about 194 by 194
     * px with a corner radius of 12 dp times density. target must be non-null, and it is recycled
     * when a new bitmap is made.
     */
    public static Bitmap scaleBitmapToScreen(Context context, Bitmap target, float sample, float radius) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Matrix matrix = new Matrix();
        if (dm != null) {
            int screenWidth = dm.widthPixels;
            float pixels = dm.density;
            float widthPrams = screenWidth * sample;
            matrix.postScale(widthPrams / target.getWidth(), widthPrams / target.getHeight());
            Bitmap newBitmap = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
            // The source is recycled only when createBitmap returned a different object, so the
            // bitmap passed on to rounding is never one that was just recycled.
            if (newBitmap != target) {
                target.recycle();
            }
            return roundCornerBitmap(newBitmap, radius * pixels);
        }
        return target;
    }

    /**
     * Copies original into a new bitmap with rounded corners of roundPx pixels. It returns null
     * for null input, when neither ARGB_4444 nor RGB_565 can be allocated, or when drawing throws.
     * On success original is recycled, so callers must not use it afterwards.
     */
    public static Bitmap roundCornerBitmap(Bitmap original, float roundPx) {
        if (original == null) {
            return null;
        }
        Bitmap output;
        try {
            // On OutOfMemoryError a second attempt uses RGB_565, which has the same 2 bytes per
            // pixel; if that also fails the method gives up with null.
            output = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError e) {
            try {
                output = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, original.getWidth(), original.getHeight());
        RectF rectF = new RectF(rect);
        // The rounded rectangle is drawn first as a mask; with SRC_IN set next, drawing the source
        // keeps only pixels that fall inside that shape.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        try {
            canvas.drawBitmap(original, rect, rect, paint);
            original.recycle();
            return output;
        } catch (Exception e3) {
            return null;
        }
    }

    /**
     * Applies the body layout for the message style and returns whether the styled content was
     * applied. Several branches fall back to plain content via setFallbackContent: those in styles
     * 5 and 4 return false, while the final branches return true. An exception also applies the
     * fallback and returns false. buildNotification drops certain message kinds on false.
     */
    public static boolean setContentStyle(Notification.Builder builder, Context context, NotificationMessage2 message, EventModel.Builder statisticModelBuilder) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "setContentStyle start, msgId=" + message.globalId + " style=" + message.getStyle());
        }
        boolean success = false;
        try {
            if (message.getStyle() == 5) {
                if (statisticModelBuilder != null) {
                    statisticModelBuilder.appendKey("show_type", "multi_pictures");
                }
                List<String> multiPictureUrls = message.getPictureUrls();
                // The three-picture style needs Wi-Fi and at least three URLs; only the first
                // three URLs are used.
                if (!NetworkUtil.isWifiConnected(context)) {
                    setFallbackContent(context, builder, message, statisticModelBuilder);
                    if (statisticModelBuilder != null) {
                        statisticModelBuilder.appendKey("failed_type", "pics_no_wifi");
                    }
                } else if (multiPictureUrls == null || multiPictureUrls.size() < 3) {
                    setFallbackContent(context, builder, message, statisticModelBuilder);
                    if (statisticModelBuilder != null) {
                        statisticModelBuilder.appendKey("failed_type", "pics_urls_invalidate");
                    }
                } else {
                    // Pictures load one at a time and a failure stops the rest, so at most one
                    // failed_type is added for a missing picture and no later downloads are made.
                    Bitmap leftPicture = loadScaledPicture(context, multiPictureUrls.get(0), true, statisticModelBuilder, message.isCopyMode());
                    Bitmap centerPicture = null;
                    Bitmap rightPicture = null;
                    if (leftPicture != null) {
                        centerPicture = loadScaledPicture(context, multiPictureUrls.get(1), true, statisticModelBuilder, message.isCopyMode());
                        if (centerPicture != null) {
                            rightPicture = loadScaledPicture(context, multiPictureUrls.get(2), true, statisticModelBuilder, message.isCopyMode());
                        }
                    }
                    if (leftPicture == null || centerPicture == null || rightPicture == null) {
                        setFallbackContent(context, builder, message, statisticModelBuilder);
                    } else {
                        // Bit 8 marks the three-picture layout as shown; the other branches add 4,
                        // 16, 1024 and 2048 for center, big picture, big text and plain styles.
                        message.setTaldalorShowType(FlagUtils.addFlag(message.getTaldalorShowType(), 8L));
                        // The big view holds all three pictures; the collapsed view holds only
                        // title and content text.
                        RemoteViews subContentView = new RemoteViews(context.getPackageName(), AppResources.ResLayout.notification_pictures_layout);
                        RemoteViews rightContentView = new RemoteViews(context.getPackageName(), AppResources.ResLayout.notification_pictures_layout_small);
                        subContentView.setImageViewBitmap(AppResources.ResId.imgLeft, leftPicture);
                        subContentView.setImageViewBitmap(AppResources.ResId.imgCenter, centerPicture);
                        subContentView.setImageViewBitmap(AppResources.ResId.imgRight, rightPicture);
                        subContentView.setTextViewText(AppResources.ResId.textNotifyTitle, message.getTitle());
                        // Visibility 8 is View.GONE, so hidden content leaves no empty text line
                        // in either view.
                        if (!message.isShowable()) {
                            subContentView.setViewVisibility(AppResources.ResId.textNotifyContent, 8);
                            rightContentView.setViewVisibility(AppResources.ResId.textNotifyContentSmall, 8);
                        } else {
                            subContentView.setTextViewText(AppResources.ResId.textNotifyContent, message.getContent());
                            rightContentView.setTextViewText(AppResources.ResId.textNotifyContentSmall, message.getContent());
                        }
                        rightContentView.setTextViewText(AppResources.ResId.textNotifyTitleSmall, message.getTitle());
                        subContentView.setTextColor(AppResources.ResId.textNotifyTitle, NotificationColorUtil.getPrimaryTextColor());
                        subContentView.setTextColor(AppResources.ResId.textNotifyContent, NotificationColorUtil.getSecondaryTextColor());
                        rightContentView.setTextColor(AppResources.ResId.textNotifyTitleSmall, NotificationColorUtil.getPrimaryTextColor());
                        rightContentView.setTextColor(AppResources.ResId.textNotifyContentSmall, NotificationColorUtil.getSecondaryTextColor());
                        builder.setStyle(new Notification.DecoratedCustomViewStyle());
                        builder.setCustomContentView(rightContentView);
                        builder.setCustomBigContentView(subContentView);
                        // setTitleAndContent also sets the small icon and standard title fields;
                        // setInstallingOngoingContent runs after, so during an active download its
                        // title replaces the custom view title and the content view is hidden.
                        setTitleAndContent(context, builder, message, statisticModelBuilder);
                        setInstallingOngoingContent(builder, message, subContentView, AppResources.ResId.textNotifyTitle, AppResources.ResId.textNotifyContent);
                        success = true;
                    }
                }
            } else if (message.getStyle() == 4) {
                // From SDK 36 the center picture is not drawn in a custom view; it is reused as
                // the logo URL and shown by the fallback content, and the branch counts as
                // success.
                if (Build.VERSION.SDK_INT >= 36) {
                    message.setLogoUrl(message.getMediumPictureUrl());
                    setFallbackContent(context, builder, message, statisticModelBuilder);
                    success = true;
                } else if (message.getMediumPictureUrl() == null || message.getMediumPictureUrl().isEmpty()) {
                    setFallbackContent(context, builder, message, statisticModelBuilder);
                } else {
                    Bitmap centerPicture2 = NotificationIconHelper.getLargeBitmap(message.getMediumPictureUrl(), message.isCopyMode());
                    if (statisticModelBuilder != null) {
                        statisticModelBuilder.appendKey("show_type", "center_picture");
                    }
                    if (centerPicture2 == null) {
                        if (statisticModelBuilder != null) {
                            statisticModelBuilder.appendKey("failed_type", "center_pic_load_failed");
                        }
                        setFallbackContent(context, builder, message, statisticModelBuilder);
                    } else {
                        message.setTaldalorShowType(FlagUtils.addFlag(message.getTaldalorShowType(), 4L));
                        // For example, a 40-character showable content gets the large layout at
                        // 0.18 of screen width, while a 20-character content, or any hidden
                        // content, gets the small one at 0.15.
                        if (message.getContent().length() > LONG_CONTENT_LENGTH && message.isShowable()) {
                            Bitmap centerPicture3 = scaleBitmapToScreen(context, centerPicture2, 0.18f, 12.0f);
                            if (centerPicture3 == null) {
                                if (statisticModelBuilder != null) {
                                    statisticModelBuilder.appendKey("failed_type", "center_pic_load_failed");
                                }
                                setFallbackContent(context, builder, message, statisticModelBuilder);
                            } else {
                                RemoteViews centerPictureLayout = new RemoteViews(context.getPackageName(), AppResources.ResLayout.notification_center_picture_layout);
                                centerPictureLayout.setImageViewBitmap(AppResources.ResId.imgRightNotifyBigIcon, centerPicture3);
                                centerPictureLayout.setTextViewText(AppResources.ResId.textRightNotifyTitle, message.getTitle());
                                if (message.isShowable()) {
                                    centerPictureLayout.setTextViewText(AppResources.ResId.textRightNotifyContent, message.getContent());
                                } else {
                                    centerPictureLayout.setViewVisibility(AppResources.ResId.textRightNotifyContent, 8);
                                }
                                centerPictureLayout.setTextColor(AppResources.ResId.textRightNotifyTitle, NotificationColorUtil.getPrimaryTextColor());
                                centerPictureLayout.setTextColor(AppResources.ResId.textRightNotifyContent, NotificationColorUtil.getSecondaryTextColor());
                                builder.setStyle(new Notification.DecoratedCustomViewStyle());
                                builder.setCustomContentView(centerPictureLayout);
                                setTitleAndContent(context, builder, message, statisticModelBuilder);
                                setInstallingOngoingContent(builder, message, centerPictureLayout, AppResources.ResId.textRightNotifyTitle, AppResources.ResId.textRightNotifyContent);
                                success = true;
                            }
                        } else {
                            Bitmap centerPictureNew = scaleBitmapToScreen(context, centerPicture2, 0.15f, 12.0f);
                            if (centerPictureNew == null) {
                                if (statisticModelBuilder != null) {
                                    statisticModelBuilder.appendKey("failed_type", "center_pic_load_failed");
                                }
                                setFallbackContent(context, builder, message, statisticModelBuilder);
                            } else {
                                RemoteViews centerPictureLayout2 = new RemoteViews(context.getPackageName(), AppResources.ResLayout.notification_center_picture_layout_small);
                                centerPictureLayout2.setImageViewBitmap(AppResources.ResId.imgRightNotifyBigIconSmall, centerPictureNew);
                                centerPictureLayout2.setTextViewText(AppResources.ResId.textRightNotifyTitleSmall, message.getTitle());
                                if (message.isShowable()) {
                                    centerPictureLayout2.setTextViewText(AppResources.ResId.textRightNotifyContentSmall, message.getContent());
                                } else {
                                    centerPictureLayout2.setViewVisibility(AppResources.ResId.textRightNotifyContentSmall, 8);
                                }
                                centerPictureLayout2.setTextColor(AppResources.ResId.textRightNotifyTitleSmall, NotificationColorUtil.getPrimaryTextColor());
                                centerPictureLayout2.setTextColor(AppResources.ResId.textRightNotifyContentSmall, NotificationColorUtil.getSecondaryTextColor());
                                builder.setStyle(new Notification.DecoratedCustomViewStyle());
                                builder.setCustomContentView(centerPictureLayout2);
                                setTitleAndContent(context, builder, message, statisticModelBuilder);
                                setInstallingOngoingContent(builder, message, centerPictureLayout2, AppResources.ResId.textRightNotifyTitleSmall, AppResources.ResId.textRightNotifyContentSmall);
                                success = true;
                            }
                        }
                    }
                }
            } else {
                // The remaining styles are handled by their own helpers, whose boolean result is
                // returned as is; style 7 picks a recommend or switch layout depending on whether
                // permission page details are present.
                if (message.getStyle() == 7) {
                    if (NotificationAuthHelper.hasPermissionPageDetails(message)) {
                        success = NotificationAuthBizHelper.createRecommendNotification(context, builder, message, statisticModelBuilder);
                    } else {
                        success = NotificationAuthBizHelper.createSwitchNotification(context, builder, message, statisticModelBuilder);
                    }
                } else if (message.getStyle() == 6) {
                    success = WebcastNotificationHelper.applyWebcastStyle(context, builder, message, statisticModelBuilder);
                } else if (message.getStyle() == 9 || message.getStyle() == 10) {
                    success = RankingNotificationHelper.fillNotification(context, builder, message, statisticModelBuilder);
                } else if (message.getStyle() == 12 && message.getMessageStatus() != 9 && message.getMessageStatus() != 10) {
                    success = DownloadNotificationHelper.fillNotification(context, builder, message, statisticModelBuilder);
                } else if (message.isTypeCode15()) {
                    if (message.isTypeCode15Timed()) {
                        success = VoipNotificationHelper.fillNotification(context, builder, message, statisticModelBuilder);
                    } else {
                        setFallbackContent(context, builder, message, statisticModelBuilder);
                        success = true;
                    }
                } else {
                    setFallbackContent(context, builder, message, statisticModelBuilder);
                    success = true;
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.errorLogTagged(TAG, "setContentStyle() error happened in display bitmaps, will display common notification contents :" + e.getMessage());
            }
            setFallbackContent(context, builder, message, statisticModelBuilder);
            if (statisticModelBuilder != null && message.getStyle() == 5) {
                statisticModelBuilder.appendKey("failed_type", "pics_load_failed");
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "setContentStyle end, msgId=" + message.globalId + " success:" + success);
        }
        return success;
    }

    /**
     * Writes Notification's non-public creationTime field by reflection; lookup or access failures
     * are ignored, leaving the value the platform set.
     */
    public static void setCreationTime(Notification notification, long value) {
        try {
            Class<?> notificationClass = Class.forName("android.app.Notification");
            Field field = notificationClass.getDeclaredField("creationTime");
            field.setAccessible(true);
            field.set(notification, Long.valueOf(value));
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
        }
    }

    /**
     * Validates and attaches the background for pickup style messages, skipped for local pushes.
     * The image must load, fit within 20 MiB and match a standard ratio. On success it goes into
     * the builder extras with flag 2; on failure it returns false with a statistics event, and in
     * non-copy mode the cached message is deleted.
     */
    public static boolean setDisplayStyle(Context context, NotificationMessage2 message, Notification.Builder builder, boolean isLocalPush, EventModel.Builder statisticModelBuilder) {
        boolean backGroundValid = true;
        String valueFour = "";
        if (!isLocalPush && (message.isPickupStyle() || (message.hasOptionTypeTwo() && message.hasOptionPickup()))) {
            MaterialImages materialImages = message.getNotificationOption();
            Bitmap backImage = NotificationIconHelper.getAppLargeBitmap(materialImages.getBackgroundUrl(), Bitmap.Config.ARGB_8888, message.hasMaterialNotifyId(), 3);
            if (backImage == null) {
                backGroundValid = false;
                valueFour = "bg_load_failed";
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("setDisplayStyle--background picture download fail");
                }
            } else if (BitmapUtil.getByteCount(backImage) > MAX_BACKGROUND_BYTES) {
                backGroundValid = false;
                valueFour = "bg_invalid_size";
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("setDisplayStyle--background picture size is invalid: width:" + backImage.getWidth() + ", height:" + backImage.getHeight() + ", size:" + BitmapUtil.getByteCount(backImage));
                }
            } else if (!isValidBackgroundBitmap(backImage)) {
                backGroundValid = false;
                valueFour = "bg_invalid_height_width";
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("setDisplayStyle--background picture size is invalid: width:" + backImage.getWidth() + ", height:" + backImage.getHeight() + ", size:" + BitmapUtil.getByteCount(backImage));
                }
            } else {
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("setDisplayStyle--background picture width:" + backImage.getWidth() + ",height:" + backImage.getHeight() + ",size:" + BitmapUtil.getByteCount(backImage));
                }
                // Setting oplus_force_expand alongside the background makes a background
                // notification request the expanded form.
                builder.getExtras().putInt("oplus_force_expand", 0);
                builder.getExtras().putParcelable("oplus_background", backImage);
                message.setTaldalorShowType(FlagUtils.addFlag(message.getTaldalorShowType(), 2L));
                // Extra background URLs are passed on as a string array; they are not downloaded
                // or checked here.
                if (materialImages.getSecondBackgroundUrls() != null && !materialImages.getSecondBackgroundUrls().isEmpty()) {
                    String[] backgroundSecond = (String[]) materialImages.getSecondBackgroundUrls().toArray(new String[0]);
                    builder.getExtras().putStringArray("oplus_second_background", backgroundSecond);
                }
            }
            if (statisticModelBuilder != null) {
                statisticModelBuilder.appendKey("show_type", "bg_style");
            }
        }
        // Copy mode only reports push_no_show_multi with the material id; otherwise the cached
        // rows are deleted on the DB write thread and push_no_broadcast is reported with the same
        // failure reason.
        if (!backGroundValid) {
            if (message.isCopyMode()) {
                EventModel.Builder builder2 = new EventModel.Builder(context).baseInfo(message);
                String openId = OpenIdInfo.getInstance().getClientId();
                OplusStatistics.onCommon(context, StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder2, openId, "push_no_show_multi").appendKey("material_id", message.getTemplateName()).appendKey("no_show_type", valueFour).create());
            } else {
                ThreadUtils.executeDbWrite(() -> discardCachedMessage(context, message));
                EventModel.Builder builder22 = new EventModel.Builder(context).baseInfo(message);
                String openId2 = OpenIdInfo.getInstance().getClientId();
                OplusStatistics.onCommon(context, StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder22, openId2, "push_no_broadcast").appendKey("no_show_type", valueFour).create());
            }
        }
        return backGroundValid;
    }

    /**
     * Returns false only when the message has a label and its image fails to load; without a label
     * it returns true and adds nothing. buildNotification drops the notification on false only for
     * messages with a material notify id.
     */
    public static boolean setLabelIcon(NotificationMessage2 message, Notification.Builder builder, EventModel.Builder statisticModelBuilder) {
        boolean hasLabel = message.hasLabel();
        boolean success = true;
        if (hasLabel) {
            Bitmap labelBitmap = NotificationIconHelper.getAppLargeBitmap(message.getNotificationOption().getLabelUrl(), Bitmap.Config.ARGB_8888, message.isCopyMode(), 3);
            if (labelBitmap != null) {
                builder.getExtras().putParcelable("oplus_label", labelBitmap);
                message.setTaldalorShowType(FlagUtils.addFlag(message.getTaldalorShowType(), 1L));
            } else {
                success = false;
            }
            if (statisticModelBuilder != null) {
                statisticModelBuilder.appendKey("show_type", "label");
                if (!success) {
                    statisticModelBuilder.appendKey("failed_type", "label_load_failed");
                }
            }
        }
        return success;
    }

    /**
     * Visibility 1 is VISIBILITY_PUBLIC and -1 is VISIBILITY_SECRET, so a message not flagged for
     * the lock screen is hidden there entirely rather than redacted.
     */
    public static void applyVisibility(NotificationMessage2 message, Notification.Builder builder) {
        if (message.isShowAtLockScreen()) {
            builder.setVisibility(1);
        } else {
            builder.setVisibility(-1);
        }
        if (message.isShowAtTopScreen()) {
            builder.setTicker(message.getTitle());
        }
    }

    /**
     * Only content-style messages can request top placement. When the system UI does not support
     * it, a failure is recorded and nothing is set.
     */
    public static void setTopFoldDisplay(NotificationMessage2 message, Notification.Builder builder, NotificationChannel notificationChannel, EventModel.Builder statisticModelBuilder) {
        if (!message.isContentStyle()) {
            return;
        }
        if (!SystemUiSupport.getInstance().isTopFoldSupported()) {
            if (statisticModelBuilder != null) {
                statisticModelBuilder.appendKey("show_type", "top_fold_display");
                statisticModelBuilder.appendKey("failed_type", "system_ui_not_support");
                return;
            }
            return;
        }
        boolean success = false;
        // Importance above 2, IMPORTANCE_LOW, means default or high; a null channel or a material
        // notify id also qualifies, and any other case records channel_important_low.
        if (notificationChannel == null || notificationChannel.getImportance() > 2 || message.hasMaterialNotifyId()) {
            builder.getExtras().putInt("oplus_force_top", 0);
            success = true;
        }
        if (statisticModelBuilder != null) {
            statisticModelBuilder.appendKey("show_type", "top_fold_display");
            if (!success) {
                statisticModelBuilder.appendKey("failed_type", "channel_important_low");
            }
        }
    }

    /**
     * Timed-option and type-code 7 messages force the group expanded through the same extra that
     * background styles use.
     */
    public static void setUnfoldGroup(NotificationMessage2 message, Notification.Builder builder, EventModel.Builder statisticModelBuilder) {
        if (message.isTimedOption() || message.isTypeCode7()) {
            builder.getExtras().putInt("oplus_force_expand", 0);
            if (statisticModelBuilder != null) {
                statisticModelBuilder.appendKey("show_type", "unfold_group");
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Runs the download override without a custom view; passing zero ids means no custom view text
     * is touched.
     */
    public static void setInstallingOngoingContentSimple(Notification.Builder builder, NotificationMessage2 message) {
        setInstallingOngoingContent(builder, message, null, 0, 0);
    }

    /**
     * Cancels every notification this app posted through its own NotificationManager; nothing
     * happens when no manager is returned.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager nm = NotificationManagerApi.getNotificationManager(context);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * Does nothing unless the message has a valid local download status. It then replaces title
     * and text with values built from the download info. The same values go into an existing
     * BigTextStyle, and in a custom view the totalCustomLayout id gets the title while hideLayout
     * is hidden; an id of 0 skips that view.
     */
    public static void setInstallingOngoingContent(Notification.Builder builder, NotificationMessage2 message, RemoteViews customRemoteView, int totalCustomLayout, int hideLayout) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "setInstallingOngoingContent start");
        }
        if (DownloadHelper.isDownloadStatusValid(message)) {
            ActionMessage downloadMessage = message.getMessageExtInfo().getLocalDownloadingInfo();
            String title = InstantDownloadDbUtil.getTitle(message, downloadMessage.getType());
            String contentText = InstantDownloadDbUtil.getContentText(message);
            builder.setContentTitle(title);
            builder.setContentText(contentText);
            // Only an existing BigTextStyle is updated; other styles keep their own big content
            // title.
            Notification.Style mBigStyle = builder.getStyle();
            if (mBigStyle instanceof Notification.BigTextStyle) {
                Notification.BigTextStyle bt = (Notification.BigTextStyle) mBigStyle;
                bt.setBigContentTitle(title);
                bt.bigText(contentText);
            }
            if (customRemoteView != null) {
                if (totalCustomLayout != 0) {
                    customRemoteView.setTextViewText(totalCustomLayout, title);
                }
                if (hideLayout != 0) {
                    customRemoteView.setViewVisibility(hideLayout, 8);
                }
            }
            // Status 5 shows a full bar of 100 out of 100; statuses 7 and 12 clear the bar with 0,
            // 0; any other status uses the download info's getType value as progress out of 100.
            if (DownloadHelper.isStatus5(message)) {
                builder.setProgress(100, 100, false);
            } else if (!DownloadHelper.isStatus7(message) && !DownloadHelper.isStatus12(message)) {
                builder.setProgress(100, downloadMessage.getType(), false);
            } else {
                builder.setProgress(0, 0, false);
            }
        }
    }

    /**
     * Cancels each notification that getGroupNotifications returns for the tag, using the
     * package's manager. The debug count uses an empty tag, so it counts by the appPackage extra
     * and can differ from what is cancelled. Returns early when no manager is available.
     */
    public static void cancelAllNotificationsByPkg(Context context, String appId, String tag, int userId) {
        if (McsLog.isDebugEnabled()) {
            int count = countGroupNotifications(context, appId, "", userId);
            McsLog.debug("cancelAllNotifyByPkg--notifications for " + appId + " :" + count);
        }
        NotificationManager manager = getNotificationManager(context, appId);
        if (manager == null) {
            return;
        }
        ArrayList<StatusBarNotification> list = getGroupNotifications(context, appId, tag, userId);
        if (list != null && list.size() > 0) {
            for (StatusBarNotification sn : list) {
                NotificationHelper.getInstance().cancelNotificationWithManager(context, appId, sn.getId(), userId, manager);
            }
        }
    }

    /**
     * Sets title, optional ticker and subtext, then the icons. Content text is set only for
     * notification messages flagged showable; app and data messages get a title but no text here.
     */
    public static Notification.Builder setMessageDisplayContent(Context context, BaseMessage2 message, Notification.Builder builder, boolean showTicker, String subText, EventModel.Builder statisticModelBuilder) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "setMessageDisplayContent start");
        }
        builder.setContentTitle(message.getTitle());
        if ((message instanceof NotificationMessage2) && ((NotificationMessage2) message).isShowable()) {
            builder.setContentText(((NotificationMessage2) message).getContent());
        }
        if (showTicker) {
            builder.setTicker(message.getTitle());
        }
        if (subText != null) {
            builder.setSubText(subText);
        }
        return setLeftAndRightIcons(context, builder, message, statisticModelBuilder);
    }

    /**
     * When no notifications remain for the group, NotificationHelper.isNotificationShown is called
     * with the group string's hashCode as the notification id.
     */
    public static void cancelGroupIfNeed(Context context, String bizApp, String group, int userId) {
        int count = countGroupNotifications(context, bizApp, group, userId);
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("cancelGroupIfNeed:" + bizApp + "#" + group + ", count=" + count);
        }
        if (count < 1) {
            NotificationHelper.getInstance().isNotificationShown(context, bizApp, group.hashCode(), userId);
        }
    }

    /**
     * Adds up to two action buttons and returns false only when a required button name is empty,
     * which buildNotification reports as illegal_button_info. An active download takes precedence
     * over the message's own buttons.
     */
    public static boolean setNotificationButtons(Notification.Builder builder, Context context, NotificationMessage2 message) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder("setNotificationButton start, msgId="), message.globalId, TAG);
        }
        // During an active download, the button text comes from the download info; if the download
        // info has no button, none is added and the result is true.
        if (DownloadHelper.isDownloadStatusValid(message)) {
            if (message.getMessageExtra().getLocalDownloadingMessage().hasButton()) {
                message.setTaldalorShowType(FlagUtils.addFlag(message.getTaldalorShowType(), 512L));
                String buttonText = InstantDownloadDbUtil.getButtonText(message);
                if (!TextUtils.isEmpty(buttonText)) {
                    builder.addAction(0, buttonText.length() > MAX_BUTTON_NAME_LENGTH ? buttonText.substring(0, MAX_BUTTON_NAME_LENGTH) : buttonText, MessageNotificationHelper.createPendingIntentByType(context, message, 4, 2));
                    return true;
                }
                return false;
            }
            return true;
        }
        if (message.getButtons() == null) {
            return true;
        }
        // Timed type-code 15 messages never get buttons here, and neither does a null button list.
        if (message.isTypeCode15Timed()) {
            return true;
        }
        if (message.getButtons().size() == 1) {
            message.setTaldalorShowType(FlagUtils.addFlag(message.getTaldalorShowType(), 512L));
            String buttonName1 = ((ButtonMessage) message.getButtons().get(0)).getName();
            if (!TextUtils.isEmpty(buttonName1)) {
                builder.addAction(0, buttonName1.length() > MAX_BUTTON_NAME_LENGTH ? buttonName1.substring(0, MAX_BUTTON_NAME_LENGTH) : buttonName1, MessageNotificationHelper.createPendingIntentByType(context, message, 4, 2));
                return true;
            }
            return false;
        }
        if (message.getButtons().size() == 2) {
            message.setTaldalorShowType(FlagUtils.addFlag(message.getTaldalorShowType(), 512L));
            String buttonName12 = ((ButtonMessage) message.getButtons().get(0)).getName();
            String buttonName2 = ((ButtonMessage) message.getButtons().get(1)).getName();
            if (!TextUtils.isEmpty(buttonName12) && !TextUtils.isEmpty(buttonName2)) {
                String firstName = buttonName12.length() > MAX_BUTTON_NAME_LENGTH ? buttonName12.substring(0, MAX_BUTTON_NAME_LENGTH) : buttonName12;
                String secondName = buttonName2.length() > MAX_BUTTON_NAME_LENGTH ? buttonName2.substring(0, MAX_BUTTON_NAME_LENGTH) : buttonName2;
                // The first button uses pending intent type 4 with sub-type 2 and the second type
                // 5 with sub-type 3, so each click can be told apart.
                builder.addAction(0, firstName, MessageNotificationHelper.createPendingIntentByType(context, message, 4, 2));
                builder.addAction(0, secondName, MessageNotificationHelper.createPendingIntentByType(context, message, 5, 3));
                return true;
            }
            return false;
        }
        // A list with zero or more than two buttons adds none and does not set flag 512.
        return true;
    }

    /**
     * Cancels by id on this app's own NotificationManager, not the target package's.
     */
    public static void cancelNotify(Context context, int id) {
        if (McsLog.isDebugEnabled()) {
            NumberLogHelper.logInt("cancelNotify--id:", id);
        }
        NotificationManager nm = NotificationManagerApi.getNotificationManager(context);
        if (nm != null) {
            nm.cancel(id);
            if (McsLog.logEnabled) {
                NumberLogHelper.logInt("cancelNotify--notifyId:", id);
            }
        }
    }

    /**
     * Subtext is the mini program app name for titled messages and the subtitle otherwise; an
     * empty one is dropped. The download override runs after setBigPictureStyle, so it can update
     * the BigTextStyle that step set for style 2.
     */
    public static void setFallbackContent(Context context, Notification.Builder builder, NotificationMessage2 message, EventModel.Builder statisticModelBuilder) {
        String subText;
        if (message.hasTitle()) {
            subText = getSenderName(context, message);
        } else {
            subText = message.getSubTitle();
        }
        setMessageDisplayContent(context, message, builder, false, TextUtils.isEmpty(subText) ? null : subText, statisticModelBuilder);
        setBigPictureStyle(context, message, builder, statisticModelBuilder);
        setInstallingOngoingContentSimple(builder, message);
    }

    /**
     * An empty group and the special ranker_group are never set on the builder. unfold_group is
     * recorded only for groups whose names do not contain single. The summary flag is set only
     * when isGroup is true.
     */
    public static Notification.Builder setNotificationGroup(Notification.Builder builder, String group, boolean isGroup, EventModel.Builder statisticModelBuilder) {
        if (!TextUtils.isEmpty(group) && !TextUtils.equals(group, "ranker_group")) {
            builder.setGroup(group);
            if (statisticModelBuilder != null && !group.contains("single")) {
                statisticModelBuilder.appendKey("show_type", "unfold_group");
            }
        }
        if (isGroup) {
            builder.setGroupSummary(isGroup);
        }
        return builder;
    }

    /**
     * Builds the target package's manager and passes it on; on SDK above 29 the manager is not
     * used, as the cancel goes through NotificationManagerApi with a tag.
     */
    public static boolean cancelNotifyByPkg(Context context, String bizPkg, int notifyId, int userId) {
        Context appContext = PackageHelper.createPackageContext(context, bizPkg);
        NotificationManager appNm = NotificationManagerApi.getNotificationManager(appContext);
        return cancelNotifyByPkgWithManager(context, bizPkg, notifyId, userId, appNm);
    }

    /**
     * Returns false for a null context or when cancelling throws, and true without cancelling
     * anything when bizPkg is empty. Above SDK 29 it returns the result of
     * cancelNotificationWithTag issued under the system package name. Otherwise it cancels the id
     * on both the target package's manager and this app's, then returns true.
     */
    public static boolean cancelNotifyByPkgWithManager(Context context, String bizPkg, int notifyId, int userId, NotificationManager appNm) {
        boolean result;
        if (context == null) {
            return false;
        }
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("cancelNotifyByPkg:" + bizPkg + ",notifyId = " + notifyId + ",userId = " + userId);
        }
        if (!TextUtils.isEmpty(bizPkg)) {
            try {
                if (Build.VERSION.SDK_INT > 29) {
                    result = NotificationManagerApi.cancelNotificationWithTag(bizPkg, OplusNotifyHelper.getSystemPackageName(context), null, notifyId, userId);
                } else {
                    if (appNm != null) {
                        appNm.cancel(notifyId);
                    }
                    cancelNotify(context, notifyId);
                    result = true;
                }
                return result;
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.debug(e.getMessage());
                }
                return false;
            }
        }
        return true;
    }

    /**
     * msgTime is always set. taldalorMsgTime and mpsMessageType are set only when the ext proto
     * carries them.
     */
    public static void setDeliveryExtras(NotificationMessage2 message, Notification.Builder builder) {
        builder.getExtras().putLong("msgTime", message.getCreateTime());
        if (message.getMessageExtra() != null) {
            if (message.getMessageExtra().hasDeliverTime()) {
                builder.getExtras().putLong("taldalorMsgTime", message.getMessageExtra().getDeliverTime());
            }
            if (message.getMessageExtra().hasMpsMessageType()) {
                builder.getExtras().putInt("mpsMessageType", message.getMessageExtra().getMpsMessageType());
            }
        }
    }

    /**
     * Big-picture messages with a picture URL are allowed only once the image cache holds that
     * URL; all other messages pass.
     */
    public static boolean isMessageAllowed(NotificationMessage2 notificationMessage) {
        String pictureUrl = notificationMessage.getPictureUrl();
        if (notificationMessage.getStyle() == 3 && !TextUtils.isEmpty(pictureUrl)) {
            return ImageController.Holder.getInstance().hasCache(PrefetchTask.ofUrl(pictureUrl));
        }
        return true;
    }

    /**
     * Sets the small icon first, then loads the large icon from the URL in getExtraParams; a load
     * failure records logo_pic_load_failed and leaves the builder without a large icon.
     */
    public static Notification.Builder setLeftAndRightIcons(Context context, Notification.Builder builder, BaseMessage2 message, EventModel.Builder statisticModelBuilder) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "setNotificationLeftAndRightIcons start");
        }
        setNotificationIcons(context, builder, message, statisticModelBuilder);
        // hasMaterialNotifyId is passed as getLargeBitmap's second argument, the same one other
        // callers fill with isCopyMode.
        boolean isTopScene = (message instanceof NotificationMessage2) && ((NotificationMessage2) message).hasMaterialNotifyId();
        if (!TextUtils.isEmpty(message.getExtraParams())) {
            Bitmap largeIcon = NotificationIconHelper.getLargeBitmap(message.getExtraParams(), isTopScene);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
                if (message instanceof NotificationMessage2) {
                    NotificationMessage2 message2 = (NotificationMessage2) message;
                    message2.setTaldalorShowType(FlagUtils.addFlag(message2.getTaldalorShowType(), 4096L));
                }
            } else if (statisticModelBuilder != null) {
                statisticModelBuilder.appendKey("failed_type", "logo_pic_load_failed");
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "setNotificationLeftAndRightIcons end");
        }
        return builder;
    }

    /**
     * pictureStandards is "width,height" in lowest terms, and the bitmap passes only if its
     * reduced ratio is exactly equal. A 1960 by 738 bitmap has gcd 2 and reduces to 980:369, which
     * matches "980,369". A 1000 by 400 bitmap reduces to 5:2 and fails. Parse errors or any other
     * exception give false.
     */
    public static boolean isAspectRatioMatch(Bitmap bitmap, String pictureStandards) {
        boolean isIconPictureMatch = false;
        try {
            String[] strings = pictureStandards.split(",");
            if (strings.length == 2) {
                int width = Integer.parseInt(strings[0]);
                int height = Integer.parseInt(strings[1]);
                int srcBitmapHeight = bitmap.getHeight();
                int srcBitmapWidth = bitmap.getWidth();
                int gcd = gcd(srcBitmapWidth, srcBitmapHeight);
                int tempWidth = bitmap.getWidth() / gcd;
                int tempHeight = bitmap.getHeight() / gcd;
                if (tempWidth == width && tempHeight == height) {
                    isIconPictureMatch = true;
                }
            }
        } catch (Exception e) {
        }
        return isIconPictureMatch;
    }

    /**
     * Uses the message's icon URL when it loads within 96 by 96 px and the 20480-byte estimate. A
     * rejected icon is recycled and the failure recorded, and then getNotificationIcon's result
     * for the app id and title is used. Flag 32 is added for every notification message even when
     * the fallback icon was used.
     */
    public static void setNotificationIcons(Context context, Notification.Builder builder, BaseMessage2 message, EventModel.Builder statisticModelBuilder) {
        Bitmap iconBitmap = null;
        boolean isNotificationMessage = message instanceof NotificationMessage2;
        if (isNotificationMessage) {
            NotificationMessage2 smallImageMessage = (NotificationMessage2) message;
            MaterialImages materialImages = smallImageMessage.getNotificationOption();
            if (materialImages != null && !TextUtils.isEmpty(materialImages.getIconUrl())) {
                Bitmap iconBitmap2 = NotificationIconHelper.getLargeBitmap(materialImages.getIconUrl(), smallImageMessage.hasMaterialNotifyId());
                Map<String, String> eventFailedType = new HashMap<>();
                String failedType = "";
                boolean success = false;
                if (iconBitmap2 == null) {
                    failedType = "icon_load_failed";
                } else if (iconBitmap2.getWidth() > MAX_ICON_WIDTH || iconBitmap2.getHeight() > MAX_ICON_HEIGHT) {
                    failedType = "icon_invalid_height_width";
                } else {
                    int byteCount = iconBitmap2.getWidth() * iconBitmap2.getHeight() * 2;
                    if (byteCount > MAX_ICON_BYTES) {
                        failedType = "icon_invalid_size";
                    } else {
                        success = true;
                    }
                }
                // Only a rejected bitmap is recycled; when success is false and the bitmap is
                // null, iconBitmap stays null and the fallback below runs.
                if (!success && iconBitmap2 != null) {
                    iconBitmap2.recycle();
                } else {
                    iconBitmap = iconBitmap2;
                }
                if (statisticModelBuilder != null) {
                    statisticModelBuilder.appendKey("show_type", "icon_style");
                    if (!success) {
                        statisticModelBuilder.appendKey("failed_type", failedType);
                    }
                }
            }
        }
        if (iconBitmap == null) {
            iconBitmap = NotificationIconHelper.getNotificationIcon(context, message.getAppId(), message.getTitle());
        }
        if (isNotificationMessage) {
            NotificationMessage2 message2 = (NotificationMessage2) message;
            message2.setTaldalorShowType(FlagUtils.addFlag(message2.getTaldalorShowType(), 32L));
        }
        builder.setSmallIcon(IconFactory.createIcon(iconBitmap));
    }

    /**
     * Dry-run background check before the notification is built. It needs display type 0 or a
     * material notify id, and a pickup style. The image is loaded as RGB_565 and recycled after
     * checking. A failure outside copy mode deletes the cached message and reports
     * push_no_broadcast; copy mode reports nothing.
     */
    public static boolean checkBackgroundStyle(final Context context, final NotificationMessage2 notificationMessage) {
        String failedType = "";
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "checkCanDisplayBackgroundStyleAndStatisticEvent start");
        }
        boolean backGroundValid = true;
        if ((notificationMessage.getDisplayType() == 0 || notificationMessage.hasMaterialNotifyId()) && (notificationMessage.isPickupStyle() || (notificationMessage.hasOptionTypeTwo() && notificationMessage.hasOptionPickup()))) {
            MaterialImages materialImages = notificationMessage.getNotificationOption();
            long downloadBackgroundTimeBefore = System.currentTimeMillis();
            Bitmap backgroundBitmap = NotificationIconHelper.getAppLargeBitmap(materialImages.getBackgroundUrl(), Bitmap.Config.RGB_565, notificationMessage.hasMaterialNotifyId(), 3);
            if (McsLog.logEnabled) {
                long downloadBackgroundTime = System.currentTimeMillis() - downloadBackgroundTimeBefore;
                McsLog.debug("setDisplayStyle--download bg picture times:" + downloadBackgroundTime);
            }
            if (backgroundBitmap == null) {
                backGroundValid = false;
                failedType = "bg_load_failed";
                if (McsLog.logEnabled) {
                    McsLog.debug("setDisplayStyle--background picture download fail");
                }
            } else if (BitmapUtil.getByteCount(backgroundBitmap) > MAX_BACKGROUND_BYTES) {
                backGroundValid = false;
                failedType = "bg_invalid_size";
                if (McsLog.logEnabled) {
                    McsLog.debug("setDisplayStyle--background picture size is invalid: width:" + backgroundBitmap.getWidth() + ", height:" + backgroundBitmap.getHeight() + ", size:" + BitmapUtil.getByteCount(backgroundBitmap));
                }
            } else if (!isValidBackgroundBitmap(backgroundBitmap)) {
                backGroundValid = false;
                failedType = "bg_invalid_height_width";
                if (McsLog.logEnabled) {
                    McsLog.debug("setDisplayStyle--background picture size is invalid: width:" + backgroundBitmap.getWidth() + ", height:" + backgroundBitmap.getHeight() + ", size:" + BitmapUtil.getByteCount(backgroundBitmap));
                }
            }
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
            }
        }
        // Unlike setDisplayStyle, a failed check in copy mode here sends no event and keeps the
        // cached rows.
        if (!backGroundValid && !notificationMessage.isCopyMode()) {
            ThreadUtils.executeDbWrite(() -> removeCachedMessage(context, notificationMessage));
            EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage);
            String openId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, openId, "push_no_broadcast").appendKey("no_show_type", failedType).create());
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "checkCanDisplayBackgroundStyleAndStatisticEvent end. isValid = " + backGroundValid);
        }
        return backGroundValid;
    }

    /**
     * Starts from DEFAULT_ALL (-1) or all bits but vibrate (-3, bit 2 cleared), then sets or
     * clears sound (bit 1) and lights (bit 4). For example, no vibrate, sound on and lights off
     * gives -3 | 1 & -5 = -7, which has all bits set but vibrate and lights.
     */
    public static void setNotificationDefaults(NotificationMessage2 message, Notification.Builder builder) {
        int defaults;
        if (message.isVibrate()) {
            defaults = -1;
        } else {
            defaults = -3;
        }
        if (message.isSoundEnabled()) {
            defaults |= 1;
        } else {
            defaults &= -2;
        }
        if (message.isLightsEnabled()) {
            defaults |= 4;
        } else {
            defaults &= -5;
        }
        builder.setDefaults(defaults);
    }

    /**
     * Checks in order: option present, icon URL, recommended app name, app id equal to this app's
     * package, then icon load and size. The first failure names the reason. Only a message passing
     * every check returns true. Any failure deletes the cached rows on the DB write thread and
     * sends an event, named push_no_broadcast_by_scene with material id for status 9 and
     * push_no_broadcast otherwise.
     */
    public static boolean validateRecommendMessage(final Context context, final NotificationMessage2 notificationMessage) {
        MaterialImages materialImages = notificationMessage.getNotificationOption();
        boolean isValidate = false;
        boolean hasOption;
        String invalidateReason;
        if (materialImages == null) {
            invalidateReason = "missing_option";
            hasOption = false;
        } else {
            hasOption = true;
            invalidateReason = "";
        }
        // without an option there is no icon to check
        if (materialImages != null) {
            String iconUrl = materialImages.getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                invalidateReason = "recommend_icon_url_empty";
            } else if (TextUtils.isEmpty(notificationMessage.getExcellentRecommendAppName())) {
                invalidateReason = "display_name_empty";
            } else if (!TextUtils.equals(notificationMessage.getAppId(), context.getPackageName())) {
                invalidateReason = "recommend_pkg_not_mcs";
            } else {
                boolean isActionTypeValid = notificationMessage.hasMaterialNotifyId();
                Bitmap iconBitmap = NotificationIconHelper.getAppLargeBitmap(iconUrl, Bitmap.Config.RGB_565, isActionTypeValid, 3);
                if (iconBitmap == null) {
                    invalidateReason = "recommend_icon_load_failed";
                } else {
                    if (iconBitmap.getWidth() <= MAX_ICON_WIDTH && iconBitmap.getHeight() <= MAX_ICON_HEIGHT) {
                        int bitmapByteCount = iconBitmap.getWidth() * iconBitmap.getHeight() * 2;
                        if (bitmapByteCount > MAX_ICON_BYTES) {
                            invalidateReason = "recommend_icon_bitmap_over_max";
                        } else {
                            // hasOption is always true in this branch, so reaching here is the
                            // only way the result becomes true.
                            isValidate = hasOption;
                        }
                    } else {
                        invalidateReason = "recommend_icon_width_or_height_over_max";
                    }
                    // The icon is only measured, never shown, so it is recycled on every path once
                    // loaded.
                    iconBitmap.recycle();
                }
            }
        }
        if (!isValidate) {
            ThreadUtils.executeDbWrite(new Runnable() {
                @Override
                public void run() {
                    MessageStore.deleteMessageByIntId(context, "spt_notification_message", notificationMessage.getNotifyId());
                    OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{notificationMessage.globalId});
                }
            });
            EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage);
            if (DownloadHelper.isStatus9(notificationMessage)) {
                builder.eventName("push_no_broadcast_by_scene");
                builder.appendKey("material_id", notificationMessage.getTemplateName());
            } else {
                builder.eventName("push_no_broadcast");
            }
            builder.bizDeviceContext(OpenIdInfo.getInstance().getClientId(), OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId()).appendKey("no_show_type", invalidateReason);
            OplusStatistics.onCommon(context, builder.create());
        }
        if (McsLog.isDebugEnabled()) {
            McsLog.debugTagged("SptNotificationMessage", "invalidateReason=".concat(invalidateReason));
        }
        return isValidate;
    }

    /**
     * Stores the message as an overdue entry on the DB write thread. Skipped when the delivery
     * time is not positive, and for material-notify messages with display type 1.
     */
    public static void setOverdueTime(final Context context, final Notification.Builder builder, final BaseMessage2 message) {
        if (message.getDeliveryTime() <= 0) {
            return;
        }
        if ((message instanceof NotificationMessage2) && ((NotificationMessage2) message).hasMaterialNotifyId() && message.getDisplayType() == 1) {
            return;
        }
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                if (message instanceof NotificationMessage2) {
                    // Sequence number 1 marks display style 4 and 2 any other; extra data becomes
                    // mcs.mini.group_ plus the title for titled messages, or ranker_group when
                    // auto delete is not 1 and no extra data is set yet.
                    message.setSequenceNo(((NotificationMessage2) message).getMessageDisplayStyle() == 4 ? 1 : 2);
                    if (message.hasTitle()) {
                        message.setExtraData("mcs.mini.group_" + message.getTitle());
                    } else if (((NotificationMessage2) message).getAutoDeleteMessage() != 1 && TextUtils.isEmpty(message.getExtraData())) {
                        message.setExtraData("ranker_group");
                    }
                }
                if (McsLog.isDebugEnabled()) {
                    String tag = NotificationHelper2.getTag();
                    McsLog.debugTagged(tag, "setOverdueTime() will call addNotificationOverdue() :" + message.toString());
                }
                OverdueMessageStore.addNotificationOverdue(context, message);
            }
        });
    }

    /**
     * An icon URL in the option allows the message only when the image cache already holds it;
     * messages without one pass.
     */
    public static boolean isIconAllowed(NotificationMessage2 notificationMessage) {
        MaterialImages materialImages = notificationMessage.getNotificationOption();
        if (materialImages != null && !TextUtils.isEmpty(materialImages.getIconUrl())) {
            return ImageController.Holder.getInstance().hasCache(PrefetchTask.ofUrl(materialImages.getIconUrl()));
        }
        return true;
    }

    /**
     * Used after a custom view is set so the standard fields still carry the small icon, title,
     * showable content and subtext.
     */
    public static void setTitleAndContent(Context context, Notification.Builder builder, NotificationMessage2 message, EventModel.Builder statisticModelBuilder) {
        String subText;
        setNotificationIcons(context, builder, message, statisticModelBuilder);
        builder.setContentTitle(message.getTitle());
        if (message.isShowable()) {
            builder.setContentText(message.getContent());
        }
        if (message.hasTitle()) {
            subText = getSenderName(context, message);
        } else {
            subText = message.getSubTitle();
        }
        String subText2 = TextUtils.isEmpty(subText) ? null : subText;
        if (subText2 != null) {
            builder.setSubText(subText2);
        }
    }

    /**
     * Calls collapsePanels reflectively on the status bar service; the exception is printed when
     * the method is missing or access is denied.
     */
    public static void collapseStatusBar(Context context) {
        try {
            StatusBarManager statusBarManager = (StatusBarManager) context.getSystemService(STATUS_BAR_SERVICE);
            statusBarManager.getClass().getMethod("collapsePanels", null).invoke(statusBarManager, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Data messages always request a ticker; titled ones take the mini program app name as
     * subtext, with no statistics builder.
     */
    public static Notification.Builder setDataMessageContent(Context context, SptDataMessage message, Notification.Builder builder) {
        return setMessageDisplayContent(context, message, builder, true, message.hasTitle() ? MiniProgramUtil.getNotifySetting(context, message.getTitle()).getAppName() : null, null);
    }

    /**
     * Accepts height over width from 0.7 to 0.8 inclusive; 97 by 73 gives about 0.753 and 400 by
     * 300 gives 0.75, both valid, while a square gives 1.0 and fails.
     */
    public static boolean isPictureRatioValid(Bitmap bitmap) {
        float pictureHeight = bitmap.getHeight();
        float pictureWidth = bitmap.getWidth();
        double d = pictureHeight / pictureWidth;
        return (d < 0.7d || d > 0.8d) ? false : true;
    }

    /**
     * Deletes the cached rows on the DB write thread and sends push_no_broadcast with failedType
     * as no_show_type.
     */
    public static void reportNoBroadcast(Context context, NotificationMessage2 notificationMessage, String failedType) {
        ThreadUtils.executeDbWrite(() -> dropCachedMessage(context, notificationMessage));
        EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage);
        String openId = OpenIdInfo.getInstance().getClientId();
        OplusStatistics.onCommon(context, StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, openId, "push_no_broadcast").appendKey("no_show_type", failedType).create());
    }

    /**
     * Compares width over height of bitmap and standard; a difference under 0.05 passes. Against
     * 984 by 319 (about 3.085), 1000 by 325 (about 3.077) passes, while 1000 by 330 (about 3.030,
     * difference about 0.054) fails. Zero sizes on either side give false.
     */
    public static boolean matchesBackgroundSize(Bitmap bitmap, float matrixWidth, float matrixHeight) {
        boolean isValid = false;
        if (bitmap == null) {
            return false;
        }
        float diffValue = 0.0f;
        if (matrixWidth != 0.0f && matrixHeight != 0.0f) {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            if (bitmapHeight != 0.0f && bitmapWidth != 0.0f) {
                float matrixFromStandard = matrixWidth / matrixHeight;
                float matrixFromBitmap = bitmapWidth / bitmapHeight;
                if (matrixFromStandard > matrixFromBitmap) {
                    diffValue = matrixFromStandard - matrixFromBitmap;
                } else if (matrixFromStandard < matrixFromBitmap) {
                    diffValue = matrixFromBitmap - matrixFromStandard;
                }
                if (diffValue < 0.05f) {
                    isValid = true;
                }
                if (McsLog.isDebugEnabled()) {
                    BoolLogAppender.appendAndLog(new StringBuilder("correctBitmapForBackGroundStyle() widthMatrix:").append(matrixWidth)
                            .append(" heightMatrix:").append(matrixHeight).append(" bitmapWidth:").append(bitmapWidth)
                            .append(" bitmapHeight:").append(bitmapHeight).append(" result:").append(isValid)
                            .append(" matrixFromStandard:").append(matrixFromStandard).append(" matrixFromBitmap:").append(matrixFromBitmap)
                            .append(" diffValue:").append(diffValue).append(" size result :"), isValid, TAG);
                }
            }
        }
        return isValid;
    }

    /**
     * Returns true as soon as one standard size matches; false when none match or the bitmap is
     * null.
     */
    public static boolean isValidBackgroundBitmap(Bitmap bitmap) {
        boolean isValidBackgroundPicture = false;
        for (Pair<Float, Float> size : BG_STANDARD_SIZES) {
            isValidBackgroundPicture = matchesBackgroundSize(bitmap, ((Float) size.first).floatValue(), ((Float) size.second).floatValue());
            if (isValidBackgroundPicture) {
                break;
            }
        }
        return isValidBackgroundPicture;
    }

    /**
     * Builds the group summary for a message: channel, icon, subtext and, for titled messages, a
     * group named by the title. It gets a content intent of type 2 and the message extras. Returns
     * null for a null argument or an empty app id.
     */
    public static Notification createGroupNotification(Context context, NotificationMessage2 message) {
        Notification notification = null;
        if (context != null && message != null) {
            if (!hasValidPackage(message)) {
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("createGroupNotification--fail ,not valid Message:" + message.getNotifyId());
                }
                return null;
            }
            Notification.Builder builder = new Notification.Builder(context);
            MessageNotificationHelper.setupChannelForMessage(context, message, builder);
            setNotificationIcons(context, builder, message, null);
            String subText;
            if (message.hasTitle()) {
                subText = MiniProgramUtil.getNotifySetting(context, message.getTitle()).getAppName();
            } else {
                subText = message.getSubTitle();
            }
            if (!TextUtils.isEmpty(subText)) {
                builder.setSubText(subText);
            }
            if (message.hasTitle()) {
                setNotificationGroup(builder, message.getTitle(), true, null);
            }
            builder.setContentIntent(MessageNotificationHelper.createPendingIntentByType(context, message, 2, 0));
            MessageNotificationHelper.applyNotificationOptionsNow(message, builder, false, true, true);
            notification = builder.build();
            MessageNotificationHelper.putMessageExtras(context, notification, message);
        }
        return notification;
    }

    /**
     * Builds a silent summary whose group is the title for titled messages or mcs.icon. plus the
     * business app package; it gets no content intent or text.
     */
    public static Notification createIconGroupNotification(Context context, NotificationMessage2 message) {
        if (!hasValidPackage(message)) {
            return null;
        }
        Notification.Builder builder = new Notification.Builder(context);
        MessageNotificationHelper.setSilentChannel(builder);
        setNotificationIcons(context, builder, message, null);
        if (message.hasTitle()) {
            setNotificationGroup(builder, message.getTitle(), true, null);
        } else {
            setNotificationGroup(builder, "mcs.icon." + message.getBizAppPackageName(), true, null);
        }
        MessageNotificationHelper.applyNotificationOptionsNow(message, builder, true, false, true);
        Notification notification = builder.build();
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("createIconGroupNotification--notification:" + message.getAppId());
        }
        return notification;
    }

    /**
     * Parses the app message content and keeps it on the message; returns null when parsing fails
     * or the app id is empty. The appPackage and PushGlobalId extras match the values that
     * findNotifications and enqueueNotification use to find it again.
     */
    public static Notification createNotification(Context context, AppMessage appMessage) {
        Notification notification = null;
        if (context != null && appMessage != null) {
            if (!hasValidPackage(appMessage)) {
                if (McsLog.isDebugEnabled()) {
                    McsLog.debug("createNotification--fail ,not valid Message:" + appMessage.getNotifyId());
                }
                return null;
            }
            MessageContent mcmsStruct = MessageContent.parse(appMessage.getContent());
            if (mcmsStruct == null) {
                return null;
            }
            appMessage.setParsedContent(mcmsStruct);
            Notification.Builder builder = new Notification.Builder(context);
            MessageNotificationHelper.setupChannelForMessage(context, appMessage, builder);
            setMessageDisplayContent(context, appMessage, builder, true, null, null);
            builder.setContentIntent(MessageNotificationHelper.createPendingIntentByType(context, appMessage, 3, 0));
            builder.setDeleteIntent(MessageNotificationHelper.createPendingIntentByType(context, appMessage, 3, 1));
            MessageNotificationHelper.applyNotificationOptionsNow(appMessage, builder, true, true, true);
            notification = builder.build();
            MessageNotificationHelper.setNotificationFlags(context, appMessage, notification, mcmsStruct.getNotiFlag());
            notification.extras.putString("appPackage", appMessage.getAppId());
            notification.extras.putString("PushGlobalId", appMessage.getPackageName());
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("createNotification--notification:" + notification.extras.getString("appPackage"));
            }
        }
        return notification;
    }

    /**
     * Same steps as createNotification for data messages, with intent type 1; the parsed content
     * is stored through setChannelInfo and the message extras are added by putMessageExtras.
     */
    public static Notification createDataNotification(Context context, SptDataMessage dataMessage) {
        Notification notification = null;
        if (context != null && dataMessage != null) {
            if (!hasValidPackage(dataMessage)) {
                return null;
            }
            MessageContent mcmsStruct = MessageContent.parse(dataMessage.getContentValue());
            if (mcmsStruct == null) {
                return null;
            }
            dataMessage.setChannelInfo(mcmsStruct);
            Notification.Builder builder = new Notification.Builder(context);
            MessageNotificationHelper.setupChannelForMessage(context, dataMessage, builder);
            setDataMessageContent(context, dataMessage, builder);
            builder.setContentIntent(MessageNotificationHelper.createPendingIntentByType(context, dataMessage, 1, 0));
            builder.setDeleteIntent(MessageNotificationHelper.createPendingIntentByType(context, dataMessage, 1, 1));
            MessageNotificationHelper.applyNotificationOptionsNow(dataMessage, builder, true, true, true);
            notification = builder.build();
            MessageNotificationHelper.setNotificationFlags(context, dataMessage, notification, mcmsStruct.getNotiFlag());
            MessageNotificationHelper.putMessageExtras(context, notification, dataMessage);
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("createNotification--notification:" + notification.extras.getString("appPackage"));
            }
        }
        return notification;
    }

    /**
     * Remote path: not a local push, schedules the overdue entry, and stamps the notification with
     * the current time instead of the message timestamp.
     */
    public static Notification createNotificationDefault(Context context, NotificationMessage2 message, boolean forceDefault, boolean isSystemNotify, EventModel.Builder statisticModelBuilder) {
        return buildNotification(context, message, forceDefault, isSystemNotify, false, true, false, statisticModelBuilder);
    }

    /**
     * Returns null at the first failed gate: null input, empty app id, background, label, content
     * style for some kinds, click action or buttons. The steps run in order, and later steps
     * overwrite earlier builder fields, so moving a call can change what is shown. setOverdueTime
     * only schedules work, and sortPriority "2" trims the pending queue.
     */
    public static Notification buildNotification(Context context, NotificationMessage2 message, boolean forceDefault, boolean isSystemNotify, boolean isLocalPush, boolean setOverdueTime, boolean useDeliveryTimeFlag, EventModel.Builder statisticModelBuilder) {
        if (context == null || message == null) {
            return null;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "createNotification start, msgId=" + message.getNotifyId() + " notifyId=" + message.retryCount + " style=" + message.getStyle());
        }
        if (!hasValidPackage(message)) {
            if (McsLog.logEnabled) {
                McsLog.debug("createNotification--fail ,not valid Message:" + message.getNotifyId());
            }
            return null;
        }
        Notification.Builder builder = new Notification.Builder(context);
        NotificationChannel targetNotificationChannel = MessageNotificationHelper.selectNotificationChannel(context, builder, message, forceDefault);
        // Records whether this single message joins a group, read back from the extras by the
        // system UI and grouping logic.
        builder.getExtras().putBoolean("is_single_join_group", message.isPendingUpdate());
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "createNotification, targetNotificationChannel=" + targetNotificationChannel + " is_single_join_group :" + message.isPendingUpdate());
        }
        MessageExtInfo messageExtra = message.getMessageExtInfo();
        // Stores the chosen channel id on the message's extension info so later steps know where
        // it was posted.
        if (messageExtra != null && targetNotificationChannel != null) {
            messageExtra.setPostChannelId(targetNotificationChannel.getId());
        }
        // Type-code 6 and timed type-code 15 messages skip the background check entirely; for all
        // others a failed background ends the build.
        if (!message.isTypeCode6() && !message.isTypeCode15Timed() && !setDisplayStyle(context, message, builder, isLocalPush, statisticModelBuilder)) {
            return null;
        }
        setTopFoldDisplay(message, builder, targetNotificationChannel, statisticModelBuilder);
        if (!setLabelIcon(message, builder, statisticModelBuilder) && message.hasMaterialNotifyId()) {
            return null;
        }
        setUnfoldGroup(message, builder, statisticModelBuilder);
        applyVisibility(message, builder);
        // Group name by kind: copy mode and type-code 10 messages get per-rank single groups, and
        // content-style messages not in display type 1 get a group from app id plus retryCount.
        // Otherwise system notifications use the title or extra data, and any other message gets
        // no group here.
        if (message.isCopyMode()) {
            setNotificationGroup(builder, "single_top_circular_notification_" + message.getRankPosition(), false, statisticModelBuilder);
        } else if (message.isTypeCode10()) {
            setNotificationGroup(builder, "single_top_circular_ranking_list_notification_" + message.getRankPosition(), false, statisticModelBuilder);
        } else if (message.isContentStyle() && message.getDisplayType() != 1) {
            if (message.isContentStyle()) {
                setNotificationGroup(builder, "single_top_" + message.getAppId() + message.retryCount, false, statisticModelBuilder);
            }
        } else if (isSystemNotify) {
            setNotificationGroup(builder, message.hasTitle() ? message.getTitle() : message.getExtraData(), false, statisticModelBuilder);
        }
        if (!setContentStyle(builder, context, message, statisticModelBuilder)) {
            // A false content style is tolerated for other messages, which go on with what
            // setContentStyle left on the builder. These kinds are dropped instead. In its own
            // branches setContentStyle applies the fallback content before returning false.
            if (message.getStyle() == 7 || message.isTypeCode6() || message.isTypeCode15() || message.hasMaterialNotifyId() || message.isTypeCode9()) {
                return null;
            }
        }
        // Type-code 7 messages get scene 2 added to their third-app page params when permission
        // page details exist, else scene 1, before the click action is built from them.
        if (message.isTypeCode7()) {
            if (NotificationAuthHelper.hasPermissionPageDetails(message)) {
                message.getNotificationOption().setThirdAppPageParams(NotificationAuthHelper.addNotificationScenes(message.globalId, message.getNotificationOption().getThirdAppPageParams(), "2"));
            } else {
                message.getNotificationOption().setThirdAppPageParams(NotificationAuthHelper.addNotificationScenes(message.globalId, message.getNotificationOption().getThirdAppPageParams(), "1"));
            }
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "AuthGuideMessage ThirdAppPageParams" + message.getNotificationOption().getThirdAppPageParams());
            }
        }
        // Without a click target the notification is dropped and
        // message_notification_no_found_target is recorded for the notify channel user.
        int requestCode = MessageNotificationHelper.generateRequestCode(message);
        if (!PushClickHandler.fillClickAction(builder, context, message, requestCode)) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "notification content action fail");
            }
            StatisticUtil.statisticMessageWithUser(context, message, "message_notification_no_found_target", message.getNotifyChannel());
            return null;
        }
        if (!setNotificationButtons(builder, context, message)) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "notification set action fail");
            }
            reportNoBroadcast(context, message, "illegal_button_info");
            return null;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "notification set action done");
        }
        setNotificationDefaults(message, builder);
        setDeliveryExtras(message, builder);
        long now = System.currentTimeMillis();
        // Local pushes and callers passing useDeliveryTimeFlag show the message timestamp; others
        // show the build time. The same when value later becomes creationTime when positive.
        long when = (isLocalPush || useDeliveryTimeFlag) ? message.getTimestamp() : now;
        // Messages with a download URL or active download count as instant download unless status
        // 10; they keep alert-once handling and are not auto-cancelled.
        boolean isInstantDownload = (DownloadHelper.hasDownloadUrl(message) || DownloadHelper.isDownloadStatusValid(message)) && !DownloadHelper.isStatus10(message);
        boolean onlyAlertOnce = AppConfigManager.getInstance().isAlertOnlyOnce();
        // Alert-once comes from the app config or from a local push, and it also decides which
        // time goes into the notification extras below.
        boolean isAlert = onlyAlertOnce || isLocalPush;
        MessageNotificationHelper.applyNotificationOptions(message, builder, true, true, when, isAlert || isInstantDownload);
        if (setOverdueTime) {
            // setOverdueTime queues its work on the DB write thread. The sequence number and
            // extra data it sets on the message may therefore change after the notification below
            // has already been built.
            setOverdueTime(context, builder, message);
        }
        if (isInstantDownload) {
            builder.setAutoCancel(false);
        }
        Notification notification = builder.build();
        // The notification flags come from the notiFlag parameter in the action params;
        // SystemUtil.parseInt gives whatever value it returns for a missing key.
        MessageNotificationHelper.setNotificationFlags(context, message, notification, SystemUtil.parseInt(AppLauncher.getParamValue(message.getActionParams(), "notiFlag")));
        MessageNotificationHelper.putCommercialExtras(context, message, notification);
        MessageNotificationHelper.putNotificationExtras(notification.extras, message.globalId, message.getAutoDeleteMessage(), message.getImportantLevel(), isAlert ? message.getTimestamp() : System.currentTimeMillis());
        if ("2".equals(message.getSortPriority())) {
            MessageNotificationManager.getInstance().trimQueue(message.getNotifyId(), message.getHighPriorityCount());
        }
        // Sets creationTime after build so the sorting time matches when, for example the message
        // timestamp of a local push.
        if (when > 0) {
            setCreationTime(notification, when);
        }
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder("createNotification end, msgId="), message.globalId, TAG);
        }
        if (McsLog.logEnabled) {
            McsLog.debug("createNotification--notification:" + message.getAppId() + "#" + message.getTitle() + "," + message.getSortPriority() + "," + message.getHighPriorityCount() + "," + message.getHighPriorityStartTime() + ",taldalorShowType:" + message.getTaldalorShowType() + "," + Long.toBinaryString(message.getTaldalorShowType()) + ", channelId = " + notification.getChannelId());
        }
        return notification;
    }

    /**
     * Loads a picture, rejects it when the ratio check is on and height over width is outside 0.7
     * to 0.8, then scales it to the SDK-dependent dp size with rounded corners. Each failure
     * returns null and records a failed_type.
     */
    public static Bitmap loadScaledPicture(Context context, String imageUrl, boolean checkBitmapSize, EventModel.Builder statisticModelBuilder, boolean skip) {
        float pictureWidth;
        float pictureHeight;
        float corner;
        if (Build.VERSION.SDK_INT >= 36) {
            pictureWidth = PIC_WIDTH_NEW;
            pictureHeight = PIC_HEIGHT_NEW;
            corner = 20.0f;
        } else {
            pictureWidth = PIC_WIDTH;
            pictureHeight = PIC_HEIGHT;
            corner = 12.0f;
        }
        Bitmap bitmap = NotificationIconHelper.getLargeBitmap(imageUrl, skip);
        if (bitmap == null) {
            if (statisticModelBuilder != null) {
                statisticModelBuilder.appendKey("failed_type", "pics_load_failed");
            }
            return null;
        } else if (checkBitmapSize && !isPictureRatioValid(bitmap)) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (statisticModelBuilder != null) {
                statisticModelBuilder.appendKey("failed_type", "pics_invalid_height_width");
            }
            return null;
        } else {
            try {
                try {
                    return scaleBitmap(context, pictureWidth, pictureHeight, bitmap, corner);
                } catch (Exception e) {
                    if (McsLog.isDebugEnabled()) {
                        McsLog.errorTagged(TAG, "exception :" + e.getMessage());
                    }
                    if (statisticModelBuilder != null) {
                        statisticModelBuilder.appendKey("failed_type", "pics_invalid_size");
                    }
                    return null;
                }
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * For style 3 with a URL, loads the big picture as RGB_565. When the option's correct-picture
     * switch is on, the picture must also match the configured bigPictureAspectRatio, default
     * 980,369, or it is recycled and dropped. A picture gives BigPictureStyle; without one, style
     * 2 gets BigTextStyle and style 1 only a flag.
     */
    public static Notification.Builder setBigPictureStyle(Context context, NotificationMessage2 notificationMessage, Notification.Builder builder, EventModel.Builder statisticModelBuilder) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "dealBigPictureOrTextureDisplayModel start");
        }
        String bigPictureUrl = notificationMessage.getPictureUrl();
        Bitmap bigPictureBitmap = null;
        if (notificationMessage.getStyle() == 3 && !TextUtils.isEmpty(bigPictureUrl)) {
            bigPictureBitmap = NotificationIconHelper.getAppLargeBitmap(bigPictureUrl, Bitmap.Config.RGB_565, notificationMessage.isCopyMode(), 3);
            if (bigPictureBitmap == null && statisticModelBuilder != null) {
                statisticModelBuilder.appendKey("failed_type", "big_pic_load_failed");
            }
            boolean correctPictureSwitch = notificationMessage.getNotificationOption() != null ? notificationMessage.getNotificationOption().isCorrectPicture() : false;
            if (bigPictureBitmap != null && correctPictureSwitch) {
                // An empty configured value is replaced by the default, so isAspectRatioMatch
                // always gets a width and height pair.
                String bigPictureAspectRatio = ConfigManager.getInstance().getStringOrDefault("bigPictureAspectRatio", "980,369");
                if (TextUtils.isEmpty(bigPictureAspectRatio)) {
                    bigPictureAspectRatio = "980,369";
                }
                boolean isValid = isAspectRatioMatch(bigPictureBitmap, bigPictureAspectRatio);
                if (!isValid) {
                    if (statisticModelBuilder != null) {
                        statisticModelBuilder.appendKey("failed_type", "big_pic_invalid_height_width");
                    }
                    bigPictureBitmap.recycle();
                    bigPictureBitmap = null;
                }
            }
        }
        // Any style-3 message whose picture loaded shows it here, and a picture failure leaves the
        // builder's style as it was.
        if (bigPictureBitmap != null) {
            notificationMessage.setTaldalorShowType(FlagUtils.addFlag(notificationMessage.getTaldalorShowType(), 16L));
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
            bigPictureStyle.bigPicture(bigPictureBitmap);
            bigPictureStyle.setBigContentTitle(notificationMessage.getTitle());
            if (notificationMessage.isShowable()) {
                bigPictureStyle.setSummaryText(notificationMessage.getContent());
            }
            builder.setStyle(bigPictureStyle);
        } else if (notificationMessage.getStyle() == 2) {
            notificationMessage.setTaldalorShowType(FlagUtils.addFlag(notificationMessage.getTaldalorShowType(), 1024L));
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.setBigContentTitle(notificationMessage.getTitle());
            builder.setStyle(bigTextStyle);
        } else if (notificationMessage.getStyle() == 1) {
            notificationMessage.setTaldalorShowType(FlagUtils.addFlag(notificationMessage.getTaldalorShowType(), 2048L));
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "dealBigPictureOrTextureDisplayModel end");
        }
        return builder;
    }

    /**
     * Constant holder for the notification extras keys; the values match literals this class
     * writes into builder extras, such as oplus_force_top and msgTime.
     */
    public @interface ExtraKeys {
        public static final String FORCE_TOP_KEY = "oplus_force_top";
        public static final String FORCE_EXPAND_KEY = "oplus_force_expand";
        public static final String BACKGROUND_KEY = "oplus_background";
        public static final String SECOND_BACKGROUND_KEY = "oplus_second_background";
        public static final String LABEL_KEY = "oplus_label";
        public static final String TOTAL_CUSTOM_LAYOUT_KEY = "oplus_total_custom_layout";
        public static final String MCS_STYLE_KEY = "oplus_mcs_style";
        public static final String MPS_MESSAGE_TYPE_KEY = "mpsMessageType";
        public static final String TALDALOR_MSG_TIME_KEY = "taldalorMsgTime";
        public static final String MSG_TIME_KEY = "msgTime";
        public static final String IS_SINGLE_JOIN_GROUP_KEY = "is_single_join_group";
        public static final String HIDDEN_IN_GROUP_KEY = "hidden_in_group_res_list";
    }

    /**
     * Constant holder for default values; both numeric defaults are 0 and the enabled default is
     * true.
     */
    public @interface DefaultFlags {
        public static final int DEFAULT_PRIMARY = 0;
        public static final int DEFAULT_SECONDARY = 0;
        public static final boolean DEFAULT_ENABLED = true;
    }

    /**
     * Constant holder for display kind codes 0 to 5; KIND_PICTURE is 1.
     */
    public @interface DisplayKind {
        public static final int KIND_SECOND = 2;
        public static final int KIND_THIRD = 3;
        public static final int KIND_FOURTH = 4;
        public static final int KIND_FIFTH = 5;
        public static final int KIND_DEFAULT = 0;
        public static final int KIND_PICTURE = 1;
    }

    /**
     * Constant holder for scene names used to label notifications by type, such as live, ranking
     * and voip.
     */
    public @interface SceneType {
        public static final String SCENE_LIVE = "live";
        public static final String SCENE_RANKING = "ranking";
        public static final String SCENE_NOTIFICATION_SINGLE = "notification_single";
        public static final String SCENE_NOTIFICATION_MULTIPLE = "notification_multiple";
        public static final String SCENE_VOIP = "voip";
    }
}
