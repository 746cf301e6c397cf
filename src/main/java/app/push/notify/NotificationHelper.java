/*
 * Groups the notification operations used by the push code behind one singleton: channel creation
 * and queries, enabled-state checks, and building, posting and cancelling notifications, plus
 * revoke handling. Most methods forward directly to NotificationHelper2, NotificationChannelHelper
 * or MessageRevoker, some with fixed extra arguments. The logic held here is the ringtone setup
 * for the VoIP channel, the OS-version test, the fold-cancel loop over a command's sort array, and
 * the per-material scan in isAnyNotificationShown. No instance fields are kept, so each method
 * depends only on its arguments and on what it calls.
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

    /**
     * Holder whose static initializer creates the single instance the first time the class is
     * touched, as getInstance does.
     */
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
     * Names the channel from the voip_channel_name resource, sets the default ringtone as its
     * sound with the audio attributes built here, and turns on vibration.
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

        // Only the push_oplus_category_voip id gets the ringtone setup. Any other id returns the
        // plain channel as constructed.
        if (TextUtils.equals("push_oplus_category_voip", channel.getId())) {
            configureChannel(context, channel);
        }

        return channel;
    }

    public void dispatchMessage(Context context, VoipCancelMessage voipCancelMessage) {
        VoipNotificationHelper.handleCallerHangup(context, voipCancelMessage);
    }

    public List<NotificationChannel> getChannels(Context context, String str) {
        // The calling context's own user id selects whose channels are listed.
        return NotificationChannelHelper.getAllChannels(context, str, context.getUserId());
    }

    public final int getChannelImportance(CategoryChannelInfo channelInfo) {
        // Banner categories get high importance, and all others get default importance.
        return channelInfo.isBanner() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
    }

    public NotificationChannel getChannel(Context context, String str, int i, String str2) {
        return NotificationChannelHelper.getNotificationChannel(context, str, i, str2);
    }

    public ArrayList<StatusBarNotification> getActiveNotifications(Context context, String str, String str2, int i, boolean z) {
        return NotificationHelper2.findNotifications(context, str, str2, i, z);
    }

    public String getDisplayName(Context context, NotificationMessage2 notificationMessage2) {
        // The material key is used as the display name only when it is non-empty and a channel
        // with that key exists for the message's app and notify channel. Otherwise the message
        // group is returned.
        String materialKey = notificationMessage2.getMaterialKey();
        if (!TextUtils.isEmpty(materialKey)) {
            if (NotificationChannelHelper.hasChannelForApp(
                    context, notificationMessage2.getAppId(), notificationMessage2.getNotifyChannel(), notificationMessage2.getMaterialKey())) {
                return materialKey;
            }
        }
        return notificationMessage2.getMessageGroup();
    }

    public boolean isPushEnabled(Context context, String str, int i) {
        // Checks for a channel with this fixed id for package str and user i.
        return NotificationChannelHelper.hasChannelForApp(context, str, i, "Heytap PUSH");
    }

    @Deprecated
    public boolean isMiscellaneousEnabled(Context context, String str, int i) {
        return NotificationChannelHelper.hasChannelForApp(context, str, i, "miscellaneous");
    }

    public boolean isNotificationEnabledForUser(Context context, String str, int i, int i2) {
        return NotificationHelper2.isNotificationExist(context, str, i, i2);
    }

    public boolean isAppNotificationEnabled(Context context, String str, int i) {
        // Passing null as str2 sends the check down the package-and-uid path of
        // isNotificationsEnabled.
        return isNotificationsEnabled(context, str, null, i);
    }

    public boolean isNotificationsEnabled(Context context, String str, String str2, int i) {
        // A non-empty str2 is answered by the mini-program notify setting alone. Otherwise the uid
        // of package str for user i is resolved and the enabled state is read for it. A uid of -1
        // or any exception yields false.
        boolean z = false;
        try {
            if (!TextUtils.isEmpty(str2)) {
                return MiniProgramUtil.getNotifySetting(context, str2).getNotifyEnabled();
            }
            int uidForUser = PackageHelper.getUidForUser(context, str, i);
            if (uidForUser == -1) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isNotificationsEnabled--UID_ERROR");
                }
                return false;
            }
            z = NotificationManagerApi.isNotificationEnabled(str, uidForUser);

        } catch (Exception unused) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("isNotificationsEnabled--RemoteException");
            }
        }
        return z;
    }

    /**
     * SDK below 31 is always legacy, and SDK above 31 never is. At SDK 31 the ROM version string
     * decides: an empty string, or one containing 12.1 or 13, is not legacy; otherwise a leading V
     * is stripped, the rest is parsed, and anything below 12.1 is legacy. Examples: V12 parses to
     * 12.0 and is legacy, V12.2 is not, and an unparseable string leaves f at -1 and counts as
     * legacy.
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
     * A null object, or a SORT_ARRAY that is missing or not an array, returns null; the
     * JSONException is swallowed.
     */
    public final JSONArray getSortArray(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        try {
            return jSONObject.getJSONArray("SORT_ARRAY");
        } catch (JSONException e) {

        }
        return null;
    }

    public void sendNotification(Context context, BaseMessage2 baseMessage2, int i, Notification notification) {
        // Posts without a tag and with the final flag false.
        sendNotificationWithTag(context, baseMessage2, null, i, notification, false);
    }

    public void sendNotificationWithTag(Context context, BaseMessage2 baseMessage2, String str, int i, Notification notification, boolean k) {
        NotificationHelper2.postNotification(context, baseMessage2, str, i, notification, k);
    }

    public void cancelNotification(Context context, String s1, String s2, int i) {
        if (!TextUtils.isEmpty(s1)) {
            // For a non-empty package, the fixed id 20480 and i are first passed to
            // isNotificationShown. The package-wide cancel then runs even when s1 is empty.
            NotificationHelper.getInstance().isNotificationShown(context, s1, 20480, i);
        }
        NotificationHelper2.cancelAllNotificationsByPkg(context, s1, s2, i);
    }

    public boolean isAnyNotificationShown(Context context, NotificationMessage2 message) {
        // False whenever the message has no material notify id. Otherwise every material index is
        // checked without stopping early, so isNotificationShown is called once per entry, and the
        // result is true if any call returned true. Example: with three materials where only the
        // second returns true, i2 becomes 1 and the result is true.
        boolean supported = message.hasMaterialNotifyId();
        int i = 0;
        if (supported) {
            int i2 = 0;
            while (i < message.getMessageExtra2().getMaterialInfoList().size()) {
                if (isNotificationShown(context, message.getAppId(), message.computeNotifyId(i), message.getNotifyChannel())) {
                    i2 = 1;
                }
                i++;
            }
            i = i2;
        }
        return i == 0 ? false : true;
    }

    public void removeNotification(Context context, String s, String s2, int i) {
        NotificationHelper2.cancelGroupIfNeed(context, s, s2, i);
    }

    public final void cancelNotificationByFold(Context context, String appId, final String globalId, int notifyId, int notifyChannel) {
        // The stored message is looked up by globalId for the push_delete_by_fold statistic before
        // its row deletion is queued, so the lookup precedes the delete, which then runs on the
        // database-write thread.
        NotificationHelper.getInstance().isNotificationShown(context, appId, notifyId, notifyChannel);
        final Context ctx = context;
        StatisticUtil.statisticMessage(context, MessageStore.getSptNotificationByGlobalId(context, globalId), "push_delete_by_fold");
        ThreadUtils.executeDbWrite(new Runnable() {
            public void run() {
                MessageStore.deleteMessageById(ctx, "spt_notification_message", "globalID", globalId);
            }
        });
    }

    public void cancelMessageNotifications(Context context, CommandMessage message) {
        // Each SORT_ARRAY entry gives a message id and a notify id to cancel by fold, with the
        // command's user id passed as the channel argument. A JSONException on one entry skips
        // only that entry. A null extra or an empty array does nothing.
        JSONObject sortJson = message.getExtra();
        if (sortJson != null) {
            JSONArray jSONArray = getSortArray(sortJson);
            if (jSONArray != null && jSONArray.length() != 0) {
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    try {
                        JSONObject jSONObject = (JSONObject) jSONArray.get(i2);
                        if (jSONObject != null) {
                            cancelNotificationByFold(context, message.getAppId(), jSONObject.getString("EXTRA_MESSAGE_ID"), jSONObject.getInt("EXTRA_NOTIFY_ID"), message.getUserId());
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }
    }


    public void cancelNotificationWithManager(Context context, String str, int i, int i2, NotificationManager notificationManager) {
        NotificationHelper2.cancelNotifyByPkgWithManager(context, str, i, i2, notificationManager);
    }

    /**
     * Returns whatever NotificationHelper2.cancelNotifyByPkg reports for package str, id i and
     * channel i2.
     */
    public boolean isNotificationShown(Context context, String str, int i, int i2) {
        return NotificationHelper2.cancelNotifyByPkg(context, str, i, i2);
    }

    public void updateChannel(Context context, String str, NotificationChannel notificationChannel, int i) {
        NotificationChannelHelper.postChannel(context, str, notificationChannel, i);
    }

    public void saveChannels(Context context, String str, int i, ArrayList<NotificationChannel> arrayList) {
        NotificationChannelHelper.addMissingChannels(context, str, i, arrayList);
    }

    public void deleteChannel(Context context, String str, int i) {
        NotificationChannelHelper.createDefaultChannel(context, str, i);
    }

    public Notification buildNotification(Context context, NotificationMessage2 notificationMessage2) {
        return NotificationHelper2.createIconGroupNotification(context, notificationMessage2);
    }

    public void showKuaishouNebulaNotification(Context context, boolean b, int i) {
        // Creates a channel with a fixed package name, channel id and label at high importance,
        // passing flag b and user i through.
        NotificationChannelHelper.createChannel(
                context, "com.kuaishou.nebula", "kwai_level_p12_v1", "定制消息", NotificationManager.IMPORTANCE_HIGH, b, i);
    }

    public Notification buildBasicNotification(Context context, AppMessage appMessage) {
        return NotificationHelper2.createNotification(context, appMessage);
    }

    public Notification buildCustomNotification(Context context, SptDataMessage sptDataMessage) {
        return NotificationHelper2.createDataNotification(context, sptDataMessage);
    }

    public Notification buildMessageNotification(Context context, NotificationMessage2 notificationMessage2, boolean z, EventModel.Builder builder) {
        // Same as the flagged variant, with its second flag fixed to false.
        return buildMessageNotificationWithFlags(context, notificationMessage2, z, false, builder);
    }

    public Notification buildMessageNotificationWithFlags(Context context, NotificationMessage2 notificationMessage2, boolean z, boolean z2, EventModel.Builder builder) {
        return NotificationHelper2.createNotificationDefault(context, notificationMessage2, z, z2, builder);
    }

    public Notification buildNotificationWithOptions(Context context, NotificationMessage2 notificationMessage2, boolean z, boolean z2, boolean z3, EventModel.Builder builder) {
        // Fixes the fifth and sixth builder flags to false and true, and passes z3 as the seventh.
        return NotificationHelper2.buildNotification(context, notificationMessage2, z, z2, false, true, z3, builder);
    }

    public Notification buildNotificationWithExtendedOptions(Context context, NotificationMessage2 notificationMessage2, boolean z, boolean z2, boolean z3, boolean z4, EventModel.Builder builder) {
        // Passes z3 and z4 through and fixes the seventh flag to false.
        return NotificationHelper2.buildNotification(context, notificationMessage2, z, z2, z3, z4, false, builder);
    }

    public Notification buildNotificationWithAllOptions(Context context, NotificationMessage2 notificationMessage2, boolean z, boolean z2, boolean z3, boolean z4, boolean z5, EventModel.Builder builder) {
        return NotificationHelper2.buildNotification(context, notificationMessage2, z, z2, z3, z4, z5, builder);
    }

    public void cancelChannelNotifications(Context context, String str, int i) {
        NotificationChannelHelper.createSilentChannel(context, str, i);
    }

    public void showGifmakerNotification(Context context, boolean b, int i) {
        NotificationChannelHelper.createChannel(
                context, "com.smile.gifmaker", "kwai_level_p12_v1", "定制消息", NotificationManager.IMPORTANCE_HIGH, b, i);
    }

    /**
     * This method and the revoke methods below forward to MessageRevoker with their arguments
     * unchanged.
     */
    public boolean isMessageValid(Context context, RevokeMessage revokeMessage) {
        return MessageRevoker.revokeTransmitData(context, revokeMessage);
    }

    public List<String> getPendingIds(Context context, RevokeMessage revokeMessage) {
        return MessageRevoker.revokeMessageByType(context, revokeMessage);
    }

    public List<String> getPendingIdsForType(Context context, RevokeMessage revokeMessage, int i) {
        return MessageRevoker.revokeByTypeAndNotifyId(context, revokeMessage, i);
    }

    public void cancelPendingIds(Context context, List<String> list, int i, String str) {
        MessageRevoker.deleteRevokeRecords(context, list, i, str);
    }

    public void removePendingMessage(Context context, RevokeMessage revokeMessage) {
        MessageRevoker.dispatchRevokePkgMessage(context, revokeMessage);
    }

    public void handleNotificationIds(Context context, BaseMessage2 baseMessage2, String str, List<String> list, int i) {
        // The message's own notify channel is appended as the last argument.
        MessageRevoker.sendRevokeBroadcastIfSupported(context, baseMessage2, str, list, i, baseMessage2.getNotifyChannel());
    }

    public void setNotificationEnabled(Context context, String str, boolean z, int i) {
        // The fourth argument to updateAllChannels is fixed to true here, as in the per-app
        // variant below.
        NotificationChannelHelper.updateAllChannels(context, str, z, true, i);
    }

    public void setAppNotificationEnabled(Context context, String str, boolean z) {
        NotificationChannelHelper.updateAppChannels(context, str, z, true);
    }

    public NotificationChannel getChannelForMessage(Context context, NotificationMessage2 notificationMessage2) {
        // An empty material key skips the channel lookup and returns null.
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
        // A null or empty list yields an empty list. Otherwise one channel is built per info, in
        // list order, each with importance from getChannelImportance.
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (CategoryChannelInfo categoryChannelInfo : list) {
                arrayList.add(createChannelFromInfo(context, categoryChannelInfo));
            }
        }
        return arrayList;
    }

    public void init(Context context) {
        // Initialization passes only the context to NotificationHelper2.cancelAllNotifications.
        NotificationHelper2.cancelAllNotifications(context);
    }
}
