/*
 * Classifies app-download notification messages by their stored status code, their local
 * downloading info and their buttons, and moves a pending message to status 1 with a fresh display
 * lifetime. Most status predicates look only at targeted or type-code-12 messages and compare
 * getMessageStatus() with one value. isDownloadable, shouldSkipNotification and shouldSkipDownload
 * combine those predicates with isDownloadStatusValid and isButtonAvailable.
 * checkAndSetupDownloadStatusReady writes the new state to the spt_notification_message row by
 * globalID and, through updateOverdueTime, to the notification_overdue row. Package version checks
 * against MIN_MULTI_APP_VERSION decide whether an installed package supports multi-app download.
 */
package download;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.push.proto.StorageProto;
import com.google.protobuf.AbstractMessageLite;
import app.config7.ConfigManager;
import app.db3.DbUtils;
import app.push.dispatch2.MessageStore;
import app.log.McsLog;
import network.NetworkApiService;
import packageutil.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {
    public static final String TAG = "DownloadHelper";
    /**
     * Lowest versionCode that isSupportMultiAppDown accepts; the comparison is >=, so 111700
     * passes and 111699 fails.
     */
    public static final int MIN_MULTI_APP_VERSION = 111700;
    /**
     * Both package names are decoded from Base64 with flags 0 once, at class initialization;
     * isDownloadAppMissing checks both when the message has option type two.
     */
    public static final String PACKAGE_PRIMARY = new String(Base64.decode("Y29tLm9wcG8ubWFya2V0", 0));
    public static final String PACKAGE_SECONDARY = new String(Base64.decode("Y29tLmhleXRhcC5tYXJrZXQ=", 0));
    public static final int TYPE_TWO = 2;
    public static final int TYPE_ONE = 1;

    /**
     * Three paths. If jumpEnabled is false or the status is not -1, this only validates: the status must be
     * valid and neither 7 nor 12. If jumpEnabled is set and the status is -1, the message is promoted to
     * status 1 when ready for type userActionType. Otherwise a download postback is sent first. Returns true
     * only after the row in spt_notification_message has been written.
     */
    public static boolean checkAndSetupDownloadStatusReady(Context context, boolean jumpEnabled, NotificationMessage2 notificationMessage2, int userActionType, int materialIndex) {
        // In this branch nothing is written, and true means only that validation passed; with
        // jumpEnabled false, a status of -1 fails here because isDownloadStatusValid rejects -1.
        if (!jumpEnabled || !isStatusMinusOne(notificationMessage2)) {
            if (!isDownloadStatusValid(notificationMessage2) || isStatus7(notificationMessage2) || isStatus12(notificationMessage2)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "DownloadNotification checkAndSetupDownloadStatusReady failed");
                }
                return false;
            }
            return true;
        } else if (isStatusReadyForType(notificationMessage2, userActionType)) {
            // Both option flags are cleared before the display style is recomputed from the
            // message, so the stored style matches the cleared option.
            notificationMessage2.getNotificationOption().setFlagOne(false);
            notificationMessage2.getNotificationOption().setFlagTwo(false);
            notificationMessage2.setMessageDisplayStyle(NotificationMessage2.computeDisplayStyle(notificationMessage2));
            StorageProto.LocalDownloadingMessage localDownloadingMessage = notificationMessage2.getMessageExtInfo().getLocalDownloadingMessage();
            // Copies the local downloading message from the ext info into a rebuilt copy of the
            // extra; only the extension column receives that copy, and the message's own extra
            // object is left as it was.
            AbstractMessageLite messageExtra = notificationMessage2.getMessageExtra().toBuilder().setLocalDownloadingMessage(localDownloadingMessage).build();
            long listingHours = ConfigManager.getInstance().getIntOrDefault("key_download_notification_listing_time", 24);
            // Converts listing hours to seconds in long arithmetic: with the default 24, 3600000 *
            // 24 = 86,400,000 ms, and / 1000 gives 86,400 s.
            notificationMessage2.showTtl = (3600000L * listingHours) / 1000L;
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "InstantDownloadNotification checkAndSetupDownloadStatusReady newShowTtl: " + notificationMessage2.getShowTtl() + " listingTime:" + listingHours);
            }
            // The status is set on the object first so that the message_status column below reads
            // the new value 1.
            notificationMessage2.setMessageStatus(1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("message_status", Integer.valueOf(notificationMessage2.getMessageStatus()));
            contentValues.put("messageNotificationOption", MaterialImages.toJson(notificationMessage2.getNotificationOption()));
            contentValues.put("messageDisplayStyle", Integer.valueOf(notificationMessage2.getMessageDisplayStyle()));
            contentValues.put("showTtl", Long.valueOf(notificationMessage2.getShowTtl()));
            contentValues.put("extension", messageExtra.toByteArray());
            // This must run after showTtl is assigned, because the overdue time is derived from
            // it.
            updateOverdueTime(notificationMessage2);
            // Only the columns placed in contentValues change, in the row whose globalID column
            // matches the message.
            MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessage2.globalId, contentValues);
            return true;
        } else if (!PostbackReceiveManager.isPostbackSupported(context)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "DownloadNotification checkAndSetupDownloadStatusReady isSupportPostback: false");
            }
            return false;
        } else {
            // The postback goes out before the message kind is checked. It is therefore sent even
            // when this call ends in the failure exit, for example type code 12 with an action
            // type other than 5, or a null template; showTtl and status 1 are also set on the
            // object in those cases without being written.
            PostbackSender.sendPostbackDownload(context);
            long listingHours = ConfigManager.getInstance().getIntOrDefault("key_download_notification_listing_time", 24);
            notificationMessage2.showTtl = (3600000L * listingHours) / 1000L;
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "DownloadNotification checkAndSetupDownloadStatusReady newShowTtl: " + notificationMessage2.getShowTtl() + " listingTime:" + listingHours);
            }
            notificationMessage2.setMessageStatus(1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("message_status", Integer.valueOf(notificationMessage2.getMessageStatus()));
            contentValues.put("showTtl", Long.valueOf(notificationMessage2.getShowTtl()));
            // Targeted messages store only message_status and showTtl, plus the overdue time.
            if (notificationMessage2.isTargetedMessage()) {
                updateOverdueTime(notificationMessage2);
                MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessage2.globalId, contentValues);
                return true;
            } else if (notificationMessage2.isTypeCode12() && userActionType == 5) {
                MaterialInfo template = notificationMessage2.getTemplateAt(materialIndex);
                if (template != null) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "DownloadNotification checkAndSetupDownloadStatusReady isMultiAppDownMessage showTtl: " + notificationMessage2.getShowTtl());
                    }
                    // Both calls run before the extension and state columns are serialized; their
                    // boolean results are not used.
                    notificationMessage2.matchesCondition(template.getDownloadCompleteMessage());
                    notificationMessage2.hasSpecialFlag(materialIndex);
                    contentValues.put("extension", notificationMessage2.getMessageExtra().toByteArray());
                    contentValues.put("state", notificationMessage2.getMessageState().toByteArray());
                    // The target package is stored in the form returned by
                    // MessageStore.encryptPackageName, together with target_type 2.
                    contentValues.put("target_package", MessageStore.encryptPackageName(template.getDownloadPackageName()));
                    contentValues.put("target_type", 2);
                    updateOverdueTime(notificationMessage2);
                    MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessage2.globalId, contentValues);
                    return true;
                }
            }
        }
        // Shared failure exit for the postback branch when the message is neither targeted nor a
        // usable type-12 multi-app message.
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "DownloadNotification checkAndSetupDownloadStatusReady failed");
        }
        return false;
    }

    /**
     * A null context counts as missing. Only type-code-12 messages can otherwise be missing. With
     * option type two, the app is missing when neither PACKAGE_SECONDARY nor PACKAGE_PRIMARY
     * reaches version 111700. Without it, the app is missing when the message's own target package
     * is below that version. Any other message gives false.
     */
    public static boolean isDownloadAppMissing(Context context, NotificationMessage2 notificationMessage2) {
        if (context == null) {
            return true;
        }
        return notificationMessage2.isTypeCode12() && ((notificationMessage2.hasOptionTypeTwo() && !isSupportMultiAppDown(context, PACKAGE_SECONDARY) && !isSupportMultiAppDown(context, PACKAGE_PRIMARY)) || (!notificationMessage2.hasOptionTypeTwo() && !isSupportMultiAppDown(context, notificationMessage2.getTargetPackage())));
    }

    /**
     * A null message or an absent field gives false, so only an explicitly set true value enables
     * percent updates.
     */
    public static boolean isNeedUpdatePercent(StorageProto.LocalDownloadingMessage localDownloadingMessage) {
        return localDownloadingMessage != null && localDownloadingMessage.hasNeedUpdatePercent() && localDownloadingMessage.getNeedUpdatePercent();
    }

    public static boolean isDownloadStatusValid(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        ActionMessage downloadingInfo;
        // Only targeted or type-code-12 messages with non-null local downloading info can be
        // valid. Statuses -1, 6, 8, 9, 10 and 11 always fail.
        if ((notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && (downloadingInfo = notificationMessage2.getMessageExtInfo().getLocalDownloadingInfo()) != null) {
            // Valid means the downloading info is inactive and the status is one of 0–5, 7 or 12.
            if (downloadingInfo.getStatus() == ActionMessage.STATUS_INACTIVE && (notificationMessage2.getMessageStatus() == 0 || notificationMessage2.getMessageStatus() == 1 || notificationMessage2.getMessageStatus() == 2 || notificationMessage2.getMessageStatus() == 3 || notificationMessage2.getMessageStatus() == 4 || notificationMessage2.getMessageStatus() == 5 || notificationMessage2.getMessageStatus() == 7 || notificationMessage2.getMessageStatus() == 12)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The result comes only from the versionCode that PackageHelper reports for packageName,
     * compared with MIN_MULTI_APP_VERSION; for example, 111700 gives true and 111699 gives false.
     */
    public static boolean isSupportMultiAppDown(Context context, String packageName) {
        int versionCodeOfPkg = PackageHelper.getVersionCodeOfPkg(context, packageName);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "DownloadNotification isSupportMultiAppDown packageName: " + packageName + " appVersion:" + versionCodeOfPkg);
        }
        return versionCodeOfPkg >= MIN_MULTI_APP_VERSION;
    }

    /**
     * Stores an absolute time in epoch milliseconds, computed as showTtl seconds * 1000 + now;
     * with showTtl 86,400 it is now + 86,400,000. Each notification_overdue row whose globalID
     * matches is updated, independently of spt_notification_message.
     */
    public static void updateOverdueTime(NotificationMessage2 notificationMessage2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("showOverdueTime", Long.valueOf((notificationMessage2.getShowTtl() * 1000L) + System.currentTimeMillis()));
        DbUtils.updateTableByColumns("notification_overdue", contentValues, new String[]{"globalID"}, new String[]{notificationMessage2.globalId});
    }

    /**
     * Returns the copy stored in the database rather than the passed object's extra, and only for
     * downloadable messages. It returns null when the message is not downloadable, when no row
     * exists, when the row has no extra, or when any exception is thrown; exceptions are logged.
     */
    public static StorageProto.LocalDownloadingMessage getStoredLocalDownloadingMessage(Context context, NotificationMessage2 notificationMessage2) {
        NotificationMessage2 sptNotificationByGlobalId;
        try {
            if (isDownloadable(notificationMessage2) && (sptNotificationByGlobalId = MessageStore.getSptNotificationByGlobalId(context, notificationMessage2.globalId)) != null && sptNotificationByGlobalId.getMessageExtra() != null) {
                return sptNotificationByGlobalId.getMessageExtra().getLocalDownloadingMessage();
            }
            return null;
        } catch (Exception e) {
            McsLog.error(e);
            return null;
        }
    }

    /**
     * Returns 0 when the ext info or its local downloading info is missing; otherwise it returns
     * that info's type.
     */
    public static int getDownloadType(NotificationMessage2 notificationMessage2) {
        return (notificationMessage2.getMessageExtInfo() == null || notificationMessage2.getMessageExtInfo().getLocalDownloadingInfo() == null) ? 0 : notificationMessage2.getMessageExtInfo().getLocalDownloadingInfo().getType();
    }

    public static String getNetworkType(Context context) {
        int networkTypeCode = NetworkApiService.getNetworkTypeCode(NetworkApiService.getNetworkInfo(context));
        // The code -101 is reported as "wifi" before the cellular check runs.
        if (networkTypeCode != -101) {
            // 20 and 1..3 are reported as cellular, anything else is unknown
            if (networkTypeCode != 20 && networkTypeCode != 1 && networkTypeCode != 2 && networkTypeCode != 3) {
                return "unknown";
            }
            return "cellular_network";
        }
        return "wifi";
    }

    public static boolean isReadyToDownload(NotificationMessage2 notificationMessage2) {
        // checkType 1 ignores the button index, so null is passed.
        return isButtonAvailable(notificationMessage2, 1, null);
    }

    public static boolean isFirstButtonValid(NotificationMessage2 notificationMessage2) {
        // Checks that the button at index 0 has type 2.
        return isButtonAvailable(notificationMessage2, 2, 0);
    }

    public static boolean isButtonValidForType(NotificationMessage2 notificationMessage2, int i) {
        // Only type 2 is checked; any other value gives false without looking at the message.
        if (i == 2) {
            return isButtonAvailable(notificationMessage2, 2, 0);
        }
        return false;
    }

    /**
     * Requires a valid status and then excludes 7, 12, 9 and 10. Since validity already limits the
     * status to 0–5, 7 or 12, the effective downloadable set is 0 through 5, and the downloading
     * info must be inactive.
     */
    public static boolean isDownloadable(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        if (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) {
            return !isStatus7(notificationMessage2) && !isStatus12(notificationMessage2) && !isStatus9(notificationMessage2) && !isStatus10(notificationMessage2) && isDownloadStatusValid(notificationMessage2);
        }
        return false;
    }

    /**
     * Skips null messages, status 10, and messages whose local downloading info is missing or not
     * inactive. Action types 2 and 3 and status 1 are not skipped; every other case returns true.
     */
    public static boolean shouldSkipNotification(NotificationMessage2 notificationMessage2, int userActionType) {
        if (notificationMessage2 == null || isStatus10(notificationMessage2)) {
            return true;
        }
        if (notificationMessage2.getMessageExtInfo() == null || notificationMessage2.getMessageExtInfo().getLocalDownloadingInfo() == null || notificationMessage2.getMessageExtInfo().getLocalDownloadingInfo().getStatus() != ActionMessage.STATUS_INACTIVE) {
            return true;
        }
        if (userActionType == 2 || userActionType == 3 || isStatus1(notificationMessage2)) {
            return false;
        }
        isDownloadStatusValid(notificationMessage2);
        return true;
    }

    /**
     * When the stored support state is anything but "true", including "unknown", every download is
     * skipped. For action 0, a pending message (-1) that is not ready to download is skipped, as
     * are statuses 7, 12 and 10. Action 3 is always skipped here, because isStatusReadyForType
     * returns false for 3, and !false is true. Action types other than 0, 2 and 3 are never
     * skipped.
     */
    public static boolean shouldSkipDownload(NotificationMessage2 notificationMessage2, int userActionType) {
        if (!InstantDownloadResult.Holder.INSTANCE.isSupported()) {
            return true;
        }
        if (userActionType == 0) {
            if (isStatusMinusOne(notificationMessage2) && !isReadyToDownload(notificationMessage2)) {
                return true;
            }
            return isStatus7(notificationMessage2) || isStatus12(notificationMessage2) || isStatus10(notificationMessage2);
        } else if (userActionType != 2 && userActionType != 3) {
            return false;
        } else {
            return !isStatusReadyForType(notificationMessage2, userActionType) || isStatus10(notificationMessage2);
        }
    }

    /**
     * Like the other single-status predicates below, this returns false for null and for messages
     * that are neither targeted nor type code 12.
     */
    public static boolean isStatus11(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 11;
    }

    public static boolean isStatus9(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 9;
    }

    public static boolean isStatus4(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 4;
    }

    public static boolean isStatus12(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 12;
    }

    public static boolean isStatus10(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 10;
    }

    /**
     * -1 is the pending status that checkAndSetupDownloadStatusReady promotes to 1.
     */
    public static boolean isStatusMinusOne(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == -1;
    }

    public static boolean isStatus3(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 3;
    }

    public static boolean isStatus1(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 1;
    }

    /**
     * Covers exactly 0, 1 and 2; -1 is not included.
     */
    public static boolean isStatusBelowThree(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && (notificationMessage2.getMessageStatus() == 0 || notificationMessage2.getMessageStatus() == 1 || notificationMessage2.getMessageStatus() == 2);
    }

    /**
     * A direct lookup by package name is tried first. Otherwise every secondary message
     * contributes its showed materials, or its templates when the showed list is null or empty,
     * and the first exact download-package match returns true. A null or empty secondary list
     * gives false.
     */
    public static boolean isPackageInDownloadList(Context context, String packageName) {
        if (InstantDownloadDbUtil.getMessageByPackage(context, packageName) != null) {
            return true;
        }
        List<NotificationMessage2> secondaryMessages = InstantDownloadDbUtil.getSecondaryMessages(context);
        if (secondaryMessages != null && !secondaryMessages.isEmpty()) {
            ArrayList<MaterialInfo> candidates = new ArrayList<>();
            for (NotificationMessage2 notificationMessage2 : secondaryMessages) {
                List<MaterialInfo> materials = notificationMessage2.getShowedMaterials();
                if (materials == null || materials.isEmpty()) {
                    candidates.addAll(notificationMessage2.getTemplates());
                } else {
                    candidates.addAll(materials);
                }
            }
            for (MaterialInfo materialInfo : candidates) {
                // packageName must be non-null once secondary messages exist.
                if (packageName.equals(materialInfo.getDownloadPackageName())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isStatus7(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 7;
    }

    /**
     * Needs a non-null notification option and a non-empty action download token, the same
     * precondition isButtonAvailable checks. getMessageExtInfo() must be non-null when the option
     * is present.
     */
    public static boolean hasDownloadUrl(NotificationMessage2 notificationMessage2) {
        return (notificationMessage2.getNotificationOption() == null || TextUtils.isEmpty(notificationMessage2.getMessageExtInfo().getActionDownloadToken())) ? false : true;
    }

    public static boolean isStatus5(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && notificationMessage2.getMessageStatus() == 5;
    }

    /**
     * No status is read; the result comes only from isButtonAvailable. Action 0 maps to checkType
     * 1, action 2 checks button 0 for type 2, and every other action, including 3 and 5, gives
     * false.
     */
    public static boolean isStatusReadyForType(NotificationMessage2 notificationMessage2, int userActionType) {
        if (notificationMessage2 == null) {
            return false;
        }
        if (userActionType != 0) {
            return userActionType == 2 && isButtonAvailable(notificationMessage2, 2, 0);
        }
        return isButtonAvailable(notificationMessage2, 1, null);
    }

    /**
     * Covers exactly 0 through 5; -1 is not included.
     */
    public static boolean isStatusBelowSix(NotificationMessage2 notificationMessage2) {
        if (notificationMessage2 == null) {
            return false;
        }
        return (notificationMessage2.isTargetedMessage() || notificationMessage2.isTypeCode12()) && (notificationMessage2.getMessageStatus() == 0 || notificationMessage2.getMessageStatus() == 1 || notificationMessage2.getMessageStatus() == 2 || notificationMessage2.getMessageStatus() == 3 || notificationMessage2.getMessageStatus() == 4 || notificationMessage2.getMessageStatus() == 5);
    }

    /**
     * For checkType == 1, buttonIndex is ignored and may be null: the message needs an option, message group 2 and
     * an action URL. For checkType == 2, it needs an option and an action URL, and the button at index buttonIndex
     * must have type 2. Any other checkType gives false.
     */
    public static boolean isButtonAvailable(NotificationMessage2 notificationMessage2, int checkType, Integer buttonIndex) {
        if (checkType == 1) {
            if (notificationMessage2.getNotificationOption() != null && 2 == notificationMessage2.getMessageExtInfo().getDownloadType() && !TextUtils.isEmpty(notificationMessage2.getMessageExtInfo().getActionDownloadToken())) {
                return true;
            }
            return false;
        } else if (checkType != 2 || notificationMessage2.getNotificationOption() == null || TextUtils.isEmpty(notificationMessage2.getMessageExtInfo().getActionDownloadToken())) {
            return false;
        } else {
            List<ButtonMessage> buttons = notificationMessage2.getButtons();
            // When the button list is null but the extra carries a local downloading message, that
            // stored message's hasButton() decides, and buttonIndex is not read.
            if (buttons == null && notificationMessage2.getMessageExtra() != null && notificationMessage2.getMessageExtra().hasLocalDownloadingMessage()) {
                return notificationMessage2.getMessageExtra().getLocalDownloadingMessage().hasButton();
            } else if (buttons == null || buttons.size() <= buttonIndex.intValue()) {
                return false;
            } else {
                return 2 == buttons.get(buttonIndex.intValue()).getType();
            }
        }
    }
}
