/*
 * A stateless singleton facade for notification work: channel creation and lookup, enable checks,
 * building, posting and cancelling notifications, and revoke handling. Most methods pass their
 * arguments straight to NotificationHelper2, NotificationChannelHelper or MessageRevoker. Because
 * the names do not always match, the delegate is the reliable description; for example,
 * isNotificationShown returns the result of NotificationHelper2.cancelNotifyByPkg. Some logic
 * lives here: voip channel setup, package and mini program enable checks, the ROM version test,
 * and cancelling by fold from a command's JSON list. Since the object holds no fields, its methods
 * need no call order.
 */
package app.push.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import app.common.AppResources;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.push.dispatch2.MessageStore;
import app.util.MiniProgramUtil;

import com.heytap.mcs.addition.category.CategoryChannelInfo;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import com.heytap.mcs.utils.ThreadUtils;

import androidx.annotation.NonNull;

import device.DeviceInfo2;
import notification.api.NotificationManagerApi;
import packageutil.PackageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    public static class InstanceHolder {

        public static NotificationHelper INSTANCE = new NotificationHelper();
    }

    public static NotificationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public NotificationHelper() {
    }

    public static final String TAG = "f0";

    /**
     * Sets the localized voip_channel_name, the default ringtone with AudioAttributes usage 6
     * (notification ringtone) and content type 4 (sonification), and turns vibration on.
     */
    public static void configureChannel(Context context, NotificationChannel channel) {
        channel.setName(context.getString(AppResources.ResString.voip_channel_name));
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), new AudioAttributes.Builder()
           .setUsage(6).setContentType(4).build());
        channel.enableVibration(true);
    }

    @NonNull
    public static NotificationChannel createChannel(Context context, String id, CharSequence name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        // Only the voip category channel id gets this setup, which also replaces the name passed
        // in.
        if (TextUtils.equals("push_oplus_category_voip", channel.getId())) {
            configureChannel(context, channel);
        }

        return channel;
    }

    public void dispatchMessage(Context context, VoipCancelMessage voipCancelMessage) {
        VoipNotificationHelper.handleCallerHangup(context, voipCancelMessage);
    }

    public List<NotificationChannel> getChannels(Context context, String pkg) {
        return NotificationChannelHelper.getAllChannels(context, pkg, context.getUserId());
    }

    /**
     * Banner channels get IMPORTANCE_HIGH; every other channel gets IMPORTANCE_DEFAULT.
     */
    public final int getChannelImportance(CategoryChannelInfo channelInfo) {
        return channelInfo.isBanner() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
    }

    public NotificationChannel getChannel(Context context, String pkg, int userId, String channelId) {
        return NotificationChannelHelper.getNotificationChannel(context, pkg, userId, channelId);
    }

    public ArrayList<StatusBarNotification> getActiveNotifications(Context context, String appId, String filter, int userId, boolean forGroup) {
        return NotificationHelper2.findNotifications(context, appId, filter, userId, forGroup);
    }

    /**
     * Uses the material key only when it is non-empty and
     * NotificationChannelHelper.hasChannelForApp confirms it for the message's app and notify
     * channel. Otherwise it falls back to the message group.
     */
    public String getDisplayName(Context context, NotificationMessage2 notificationMessage2) {
        String materialKey = notificationMessage2.getMaterialKey();
        if (!TextUtils.isEmpty(materialKey)) {
            if (NotificationChannelHelper.hasChannelForApp(
                    context, notificationMessage2.getAppId(), notificationMessage2.getNotifyChannel(), notificationMessage2.getMaterialKey())) {
                return materialKey;
            }
        }
        return notificationMessage2.getMessageGroup();
    }

    /**
     * Checks for a fixed push channel name through hasChannelForApp.
     */
    public boolean isPushEnabled(Context context, String pkg, int userId) {
        return NotificationChannelHelper.hasChannelForApp(context, pkg, userId, "Heytap PUSH");
    }

    @Deprecated
    public boolean isMiscellaneousEnabled(Context context, String pkg, int userId) {
        return NotificationChannelHelper.hasChannelForApp(context, pkg, userId, "miscellaneous");
    }

    public boolean isNotificationEnabledForUser(Context context, String pkg, int notifyId, int userId) {
        return NotificationHelper2.isNotificationExist(context, pkg, notifyId, userId);
    }

    public boolean isAppNotificationEnabled(Context context, String pkg, int userId) {
        // Passes a null mini program package, so the package-and-user path is always taken.
        return isNotificationsEnabled(context, pkg, null, userId);
    }

    /**
     * A non-empty miniProgramPkg is resolved only through the mini program setting, and the package and user
     * are ignored. Any exception, including one from that branch, yields false.
     */
    public boolean isNotificationsEnabled(Context context, String pkg, String miniProgramPkg, int userId) {
        // When PackageHelper returns a uid of -1, the method returns false without querying
        // NotificationManagerApi. Otherwise the result is NotificationManagerApi's answer for the
        // package and that uid.
        boolean enabled = false;
        try {
            if (!TextUtils.isEmpty(miniProgramPkg)) {
                return MiniProgramUtil.getNotifySetting(context, miniProgramPkg).getNotifyEnabled();
            }
            int uidForUser = PackageHelper.getUidForUser(context, pkg, userId);
            if (uidForUser == -1) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isNotificationsEnabled--UID_ERROR");
                }
                return false;
            }
            enabled = NotificationManagerApi.isNotificationEnabled(pkg, uidForUser);

        } catch (Exception unused) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("isNotificationsEnabled--RemoteException");
            }
        }
        return enabled;
    }

    /**
     * Decides by SDK level first: below 31 is legacy, above 31 is not. At exactly 31 it reads the
     * ROM version string. An empty string, or one containing 12.1 or 13, is not legacy. Otherwise
     * a leading V is removed and the rest is parsed as a float, which is legacy when below 12.1.
     * For example, V12.0 parses to 12.0 and gives true. A string such as 12.0.1 fails to parse,
     * keeps -1, and so also gives true.
     */
    public boolean isLegacyOsVersion() {
        int sdkInt = DeviceInfo2.getSdkInt();
        if (sdkInt < 31) {
            return true;
        }
        if (sdkInt > 31) {
            return false;
        }
        String oplusRomVersion = DeviceInfo2.getOplusRomVersion();
        if (TextUtils.isEmpty(oplusRomVersion)) {
            return false;
        }
        if (oplusRomVersion.contains("12.1") || oplusRomVersion.contains("13")) {
            return false;
        }
        if (oplusRomVersion.startsWith("V")) {
            oplusRomVersion = oplusRomVersion.substring(1);
        }
        // The starting value of -1 makes a failed parse fall through to the legacy result.
        float f = -1.0f;
        try {
            f = Float.parseFloat(oplusRomVersion);
        } catch (Exception unused) {
            StringLogHelper.logConcatenated("Error happened in get OS version :", oplusRomVersion, TAG);
        }
        if (12.1f > f) {
            return true;
        }
        return false;
    }

    public boolean isOsVersionAtLeastS() {
        return DeviceInfo2.getSdkInt() >= 31;
    }

    /**
     * Returns null for a null object, or when SORT_ARRAY is missing or is not an array, because
     * the JSONException is swallowed.
     */
    public final JSONArray getSortArray(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return json.getJSONArray("SORT_ARRAY");
        } catch (JSONException e) {

        }
        return null;
    }

    public void sendNotification(Context context, BaseMessage2 baseMessage2, int i, Notification notification) {
        // Posts with no tag and with exist set to false.
        sendNotificationWithTag(context, baseMessage2, null, i, notification, false);
    }

    public void sendNotificationWithTag(Context context, BaseMessage2 baseMessage2, String globalId, int notifyId, Notification notification, boolean exist) {
        NotificationHelper2.postNotification(context, baseMessage2, globalId, notifyId, notification, exist);
    }

    public void cancelNotification(Context context, String appId, String tag, int userId) {
        // For a non-empty appId, notify id 20480 first goes through isNotificationShown, which
        // calls NotificationHelper2.cancelNotifyByPkg. Then all notifications of the package and
        // tag are cancelled. An empty appId skips the first step.
        if (!TextUtils.isEmpty(appId)) {
            NotificationHelper.getInstance().isNotificationShown(context, appId, 20480, userId);
        }
        NotificationHelper2.cancelAllNotificationsByPkg(context, appId, tag, userId);
    }

    /**
     * Returns false at once when the message has no material notify id. Otherwise it visits every
     * material index, passing the computed notify id to isNotificationShown, and does not stop at
     * the first hit. For example, with three materials where only index 1 reports true, all three
     * calls still run and the result is true. After the loop, i is reused to hold the result.
     */
    public boolean isAnyNotificationShown(Context context, NotificationMessage2 message) {
        boolean supported = message.hasMaterialNotifyId();
        int i = 0;
        if (supported) {
            int anyShown = 0;
            while (i < message.getMessageExtInfo().getMaterialInfoList().size()) {
                if (isNotificationShown(context, message.getAppId(), message.computeNotifyId(i), message.getNotifyChannel())) {
                    anyShown = 1;
                }
                i++;
            }
            i = anyShown;
        }
        return i == 0 ? false : true;
    }

    public void removeNotification(Context context, String pkg, String group, int userId) {
        NotificationHelper2.cancelGroupIfNeed(context, pkg, group, userId);
    }

    /**
     * The per-id step goes through isNotificationShown first. Then push_delete_by_fold is recorded
     * for the row looked up by globalId. Only after that is the delete queued on the database
     * write thread, so the lookup runs before the row can be removed.
     */
    public final void cancelNotificationByFold(Context context, String appId, final String globalId, int notifyId, int notifyChannel) {
        NotificationHelper.getInstance().isNotificationShown(context, appId, notifyId, notifyChannel);
        final Context ctx = context;
        StatisticUtil.statisticMessage(context, MessageStore.getSptNotificationByGlobalId(context, globalId), "push_delete_by_fold");
        ThreadUtils.executeDbWrite(new Runnable() {
            public void run() {
                MessageStore.deleteMessageById(ctx, "spt_notification_message", "globalID", globalId);
            }
        });
    }

    /**
     * Reads SORT_ARRAY from the command's extra and folds each entry by its EXTRA_MESSAGE_ID and
     * EXTRA_NOTIFY_ID, with the command's user id as the last argument. A missing extra or an
     * empty array does nothing. A JSONException from a missing key skips only that entry, and the
     * loop goes on.
     */
    public void cancelMessageNotifications(Context context, CommandMessage message) {
        JSONObject sortJson = message.getExtra();
        if (sortJson != null) {
            JSONArray sortArray = getSortArray(sortJson);
            if (sortArray != null && sortArray.length() != 0) {
                for (int i = 0; i < sortArray.length(); i++) {
                    try {
                        JSONObject item = (JSONObject) sortArray.get(i);
                        if (item != null) {
                            cancelNotificationByFold(context, message.getAppId(), item.getString("EXTRA_MESSAGE_ID"), item.getInt("EXTRA_NOTIFY_ID"), message.getUserId());
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }
    }


    public void cancelNotificationWithManager(Context context, String pkg, int notifyId, int userId, NotificationManager notificationManager) {
        NotificationHelper2.cancelNotifyByPkgWithManager(context, pkg, notifyId, userId, notificationManager);
    }

    /**
     * Returns whatever NotificationHelper2.cancelNotifyByPkg reports for this package, notify id
     * and user.
     */
    public boolean isNotificationShown(Context context, String pkg, int notifyId, int userId) {
        return NotificationHelper2.cancelNotifyByPkg(context, pkg, notifyId, userId);
    }

    public void updateChannel(Context context, String pkg, NotificationChannel notificationChannel, int userId) {
        NotificationChannelHelper.postChannel(context, pkg, notificationChannel, userId);
    }

    public void saveChannels(Context context, String pkg, int userId, ArrayList<NotificationChannel> channels) {
        NotificationChannelHelper.addMissingChannels(context, pkg, userId, channels);
    }

    /**
     * Calls NotificationChannelHelper.createDefaultChannel for the package and user.
     */
    public void deleteChannel(Context context, String pkg, int userId) {
        NotificationChannelHelper.createDefaultChannel(context, pkg, userId);
    }

    public Notification buildNotification(Context context, NotificationMessage2 notificationMessage2) {
        return NotificationHelper2.createIconGroupNotification(context, notificationMessage2);
    }

    /**
     * Creates one fixed channel id with a fixed label at IMPORTANCE_HIGH for a hard-coded package,
     * passing allow and userId through. showGifmakerNotification does the same for another
     * package.
     */
    public void showKuaishouNebulaNotification(Context context, boolean allow, int userId) {
        NotificationChannelHelper.createChannel(
                context, "com.kuaishou.nebula", "kwai_level_p12_v1", "定制消息", NotificationManager.IMPORTANCE_HIGH, allow, userId);
    }

    public Notification buildBasicNotification(Context context, AppMessage appMessage) {
        return NotificationHelper2.createNotification(context, appMessage);
    }

    public Notification buildCustomNotification(Context context, SptDataMessage sptDataMessage) {
        return NotificationHelper2.createDataNotification(context, sptDataMessage);
    }

    public Notification buildMessageNotification(Context context, NotificationMessage2 notificationMessage2, boolean forceDefault, EventModel.Builder builder) {
        // Fixes isSystemNotify to false.
        return buildMessageNotificationWithFlags(context, notificationMessage2, forceDefault, false, builder);
    }

    public Notification buildMessageNotificationWithFlags(Context context, NotificationMessage2 notificationMessage2, boolean forceDefault, boolean isSystemNotify, EventModel.Builder builder) {
        return NotificationHelper2.createNotificationDefault(context, notificationMessage2, forceDefault, isSystemNotify, builder);
    }

    public Notification buildNotificationWithOptions(Context context, NotificationMessage2 notificationMessage2, boolean forceDefault, boolean isSystemNotify, boolean useDeliveryTimeFlag, EventModel.Builder builder) {
        // The fifth and sixth flags are fixed to false and true, and useDeliveryTimeFlag becomes the seventh.
        return NotificationHelper2.buildNotification(context, notificationMessage2, forceDefault, isSystemNotify, false, true, useDeliveryTimeFlag, builder);
    }

    public Notification buildNotificationWithExtendedOptions(Context context, NotificationMessage2 notificationMessage2, boolean forceDefault, boolean isSystemNotify, boolean isLocalPush, boolean setOverdueTime, EventModel.Builder builder) {
        // Fixes useDeliveryTimeFlag to false; the other flags pass through in the same positions
        // as in buildNotificationWithAllOptions.
        return NotificationHelper2.buildNotification(context, notificationMessage2, forceDefault, isSystemNotify, isLocalPush, setOverdueTime, false, builder);
    }

    public Notification buildNotificationWithAllOptions(Context context, NotificationMessage2 notificationMessage2, boolean forceDefault, boolean isSystemNotify, boolean isLocalPush, boolean setOverdueTime, boolean useDeliveryTimeFlag, EventModel.Builder builder) {
        return NotificationHelper2.buildNotification(context, notificationMessage2, forceDefault, isSystemNotify, isLocalPush, setOverdueTime, useDeliveryTimeFlag, builder);
    }

    public void cancelChannelNotifications(Context context, String pkg, int userId) {
        // Calls NotificationChannelHelper.createSilentChannel for the package and user.
        NotificationChannelHelper.createSilentChannel(context, pkg, userId);
    }

    public void showGifmakerNotification(Context context, boolean allow, int userId) {
        NotificationChannelHelper.createChannel(
                context, "com.smile.gifmaker", "kwai_level_p12_v1", "定制消息", NotificationManager.IMPORTANCE_HIGH, allow, userId);
    }

    public boolean isMessageValid(Context context, RevokeMessage revokeMessage) {
        return MessageRevoker.revokeTransmitData(context, revokeMessage);
    }

    public List<String> getPendingIds(Context context, RevokeMessage revokeMessage) {
        return MessageRevoker.revokeMessageByType(context, revokeMessage);
    }

    public List<String> getPendingIdsForType(Context context, RevokeMessage revokeMessage, int i) {
        return MessageRevoker.revokeByTypeAndNotifyId(context, revokeMessage, i);
    }

    public void cancelPendingIds(Context context, List<String> list, int type, String revokeMsgType) {
        MessageRevoker.deleteRevokeRecords(context, list, type, revokeMsgType);
    }

    public void removePendingMessage(Context context, RevokeMessage revokeMessage) {
        MessageRevoker.dispatchRevokePkgMessage(context, revokeMessage);
    }

    public void handleNotificationIds(Context context, BaseMessage2 baseMessage2, String eventId, List<String> list, int notifyId) {
        // The message's own notify channel is passed as the final argument.
        MessageRevoker.sendRevokeBroadcastIfSupported(context, baseMessage2, eventId, list, notifyId, baseMessage2.getNotifyChannel());
    }

    public void setNotificationEnabled(Context context, String pkg, boolean enabled, int userId) {
        // Updates every channel of the package for the user to enabled, with the fourth argument
        // fixed to true; setAppNotificationEnabled does the same without a user id.
        NotificationChannelHelper.updateAllChannels(context, pkg, enabled, true, userId);
    }

    public void setAppNotificationEnabled(Context context, String pkg, boolean enabled) {
        NotificationChannelHelper.updateAppChannels(context, pkg, enabled, true);
    }

    public NotificationChannel getChannelForMessage(Context context, NotificationMessage2 notificationMessage2) {
        // Returns null when the message has no material key. Otherwise it looks up the channel
        // with that key as the channel id through getChannel.
        String materialKey = notificationMessage2.getMaterialKey();
        if (TextUtils.isEmpty(materialKey)) {
            return null;
        }
        return getInstance().getChannel(context, notificationMessage2.getAppId(), notificationMessage2.getNotifyChannel(), materialKey);
    }

    public NotificationChannel createChannelFromInfo(Context context, CategoryChannelInfo categoryChannelInfo) {
        int channelImportance = getChannelImportance(categoryChannelInfo);
        return createChannel(context, categoryChannelInfo.getId(), categoryChannelInfo.getName(), channelImportance);
    }

    public List<NotificationChannel> createChannels(Context context, List<CategoryChannelInfo> list) {
        // A null or empty list gives an empty list, never null. Each info becomes one channel, in
        // input order, through createChannelFromInfo.
        ArrayList channels = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (CategoryChannelInfo categoryChannelInfo : list) {
                channels.add(createChannelFromInfo(context, categoryChannelInfo));
            }
        }
        return channels;
    }

    public void init(Context context) {
        // Cancels all notifications through NotificationHelper2.
        NotificationHelper2.cancelAllNotifications(context);
    }
}
