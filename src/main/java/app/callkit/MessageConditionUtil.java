/*
 * Turns an incoming SptDataMessage into the message object to be handled, based on its message
 * type: an embedded notification, revoke or voice message, or the data message itself.
 * filterMessageByType is the entry point and sends each type to one conversion method.
 * Notification conversion checks installed version codes against a map that
 * buildNotificationConditions fills from the message's JSON condition through
 * parseVersionCondition. Each conversion returns the original message when its checks fail. Most
 * copy identifiers from the source onto the embedded target, and sptDataToVoiceMessage also
 * changes the source itself.
 */
package app.callkit;

import packageutil.PackageHelper;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.opush.model.appconfig.AppConfigBean;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;

import app.push.notify.NotificationHelper;

import java.util.HashMap;
import java.util.Iterator;

import app.launch.AppLauncher;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.dispatch2.MessageStore;
import app.config8.McsConstants;
import app.log.McsLog;
import app.launch.PairLog;
import util.mutable.MutableInt;

public class MessageConditionUtil {
    /**
     * Returns the data message unchanged when appId or the foreground process name is empty, or
     * when they match. Conversion is tried only when both are set and differ; for example, appId
     * "a.b" with foreground "c.d" goes to sptDataToSptNotification.
     */
    public static BaseMessage2 filterForFirstApp(Context context, SptDataMessage message) {
        String appID = message.getAppId();
        String packageNameString = AppLauncher.getForegroundProcessName(context);
        if (!(TextUtils.isEmpty(appID) || TextUtils.isEmpty(packageNameString))) {
            if (appID.equals(packageNameString)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("app is first");
                }
            } else {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("app is not first");
                }
                return sptDataToSptNotification(context, message);
            }
        }
        return message;
    }

    /**
     * Returns true only when the installed version of packageName is at least its stored minimum
     * and this package's cached version code is at least its own minimum. For example, a map of
     * {app:100, own:50} with app 120 installed and own 40 gives false.
     */
    public static boolean isVersionConditionMet(Context context, String packageName, HashMap<String, MutableInt> map) {
        // A usable map needs both entries, so a size of one or less fails early. This includes the
        // case where appPackage equals this package's name, because both entries then share one
        // key.
        if (map == null || map.size() <= 1) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("NotificationConditionConfig map is not allow");
            }
            return false;
        }
        MutableInt appBean = map.get(packageName);
        MutableInt mcsBean = map.get(context.getPackageName());
        if (appBean != null && mcsBean != null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("system app version :" + PackageHelper.getVersionCodeOfPkg(context, packageName) + "\n +system mcs version " + PackageHelper.getCachedVersionCode(context) + "\n +data app version " + appBean.getValue() + "\n +data mcs version " + mcsBean.getValue());
            }
            // Failing either minimum rejects the condition.
            if (PackageHelper.getVersionCodeOfPkg(context, packageName) < appBean.getValue() || PackageHelper.getCachedVersionCode(context) < mcsBean.getValue()) {
                return false;
            }
            return true;
        } else if (!McsLog.isLogEnabled()) {
            return false;
        } else {
            McsLog.debug("appBean :" + appBean + "   mcsBean : " + mcsBean);
            return false;
        }
    }

    /**
     * Finds the key equal to appPackage, reads its nested appVersionCodeKey integer and stores it
     * under appPackage. The scan stops at the first stored value. A null root leaves the map
     * unchanged, and appPackage must be non-null because equals is called on it.
     */
    public static void parseVersionCondition(JSONObject root, String appPackage, HashMap<String, MutableInt> map) {
        if (McsLog.isLogEnabled()) {
            PairLog.logPair("checkNotificationConditionVersion appPackage is:", appPackage);
        }
        if (root == null) {
            if (McsLog.logEnabled) {
                McsLog.debug("checkNotificationConditionVersion is null");
            }
            return;
        }
        if (McsLog.logEnabled) {
            McsLog.debug("checkNotificationConditionVersion root is:" + root);
        }
        Iterator<String> iterator = root.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (McsLog.logEnabled) {
                PairLog.logPair("checkNotificationConditionVersion key is:", key);
            }
            if (appPackage.equals(key)) {
                try {
                    // The value is read back as a string and parsed again, so a value that is not
                    // an object throws. That JSONException is logged and the scan goes on. A
                    // missing version key reads as 0.
                    int nlc = new JSONObject(root.optString(key)).optInt(McsConstants.appVersionCodeKey);
                    if (McsLog.logEnabled) {
                        McsLog.debug("checkNotificationConditionVersion NotificationConditionBean is:" + nlc);
                    }
                    // Only values above presetLevelZero count; otherwise nothing is put and the
                    // loop keeps looking.
                    if (nlc > McsConstants.presetLevelZero) {
                        if (McsLog.logEnabled) {
                            McsLog.debug("checkNotificationConditionVersion map put key：" + key);
                        }
                        map.put(appPackage, new MutableInt(nlc));
                        return;
                    }
                } catch (JSONException e) {
                    if (McsLog.logEnabled) {
                        McsLog.debug("checkNotificationConditionVersion :" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Parses the condition and compares the installed speech assistant version with the root's int
     * under that package key. The key being iterated is only logged, so the same comparison
     * repeats for each key. An empty object or a parse failure gives false.
     */
    public static boolean checkVoiceCondition(Context context, String notification_condition) {
        try {
            JSONObject root = new JSONObject(notification_condition);
            Iterator<String> iterator = root.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("checkVoiceCondition key is:" + key);
                }
                int speechAssistClientVersion = PackageHelper.getVersionCodeOfPkg(context, "com.heytap.speechassist");
                int minCondition = root.optInt("com.heytap.speechassist");
                // Requiring minCondition > 0 keeps a missing key, which optInt reads as 0, from
                // passing every version.
                if (speechAssistClientVersion >= minCondition && minCondition > 0) {
                    return true;
                }
            }
        } catch (JSONException jsonException) {
            McsLog.errorWithLineTag(jsonException.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Unwraps the embedded revoke message when one is present and NotificationHelper accepts it;
     * otherwise returns the source. The notify id, global id and package name are copied onto the
     * revoke before validation so that the check sees them.
     */
    public static BaseMessage2 convertRevokeMessage(Context context, SptDataMessage messageSource) {
        RevokeMessage messageTarget = messageSource.getRevoke();
        if (messageTarget == null) {
            return messageSource;
        }
        // The source takes the revoke's retry count only when its own is 0. This happens even if
        // the source is returned afterwards.
        if (messageSource.retryCount == 0) {
            messageSource.setRetryCount(messageTarget.retryCount);
        }
        messageTarget.setNotifyId(messageSource.getNotifyId());
        messageTarget.globalId = messageSource.globalId;
        messageTarget.setPackageName(messageSource.getPackageName());
        if (!NotificationHelper.getInstance().isMessageValid(context, messageTarget)) {
            return messageSource;
        }
        return messageTarget;
    }

    /**
     * Builds the version map for sptDataToSptNotification. An empty condition, an empty appId or
     * any parse exception gives an empty map, which isVersionConditionMet then rejects.
     */
    public static HashMap<String, MutableInt> buildNotificationConditions(Context context, SptDataMessage sptDataMessage) {
        JSONObject root;
        JSONObject mcsVersionJson;
        String notificationCondition = sptDataMessage.getNotificationCondition();
        String appPackage = sptDataMessage.getAppId();
        HashMap<String, MutableInt> map = new HashMap<>();
        if (McsLog.isLogEnabled()) {
            PairLog.logPair("notificationCondition :", notificationCondition);
        }
        if (TextUtils.isEmpty(notificationCondition)) {
            if (McsLog.logEnabled) {
                McsLog.debug("notificationCondition is null");
            }
            return map;
        } else if (TextUtils.isEmpty(appPackage)) {
            if (McsLog.logEnabled) {
                McsLog.debug("appPackage is null");
            }
            return map;
        } else {
            try {
                root = new JSONObject(notificationCondition);
                JSONObject appVersionJson = root.optJSONObject("app_version");
                mcsVersionJson = root.optJSONObject("mcs_version");
                if (McsLog.logEnabled) {
                    McsLog.debug("appVersionJson :" + appVersionJson);
                    McsLog.debug("mcsVersionJson :" + mcsVersionJson);
                }
                // The minimum for this package is read from mcs_version and stored under
                // context.getPackageName().
                parseVersionCondition(mcsVersionJson, context.getPackageName(), map);
                // Without an entry for this package, the app entry is skipped. A one-entry map
                // would fail the size check anyway.
                if (map.size() < 1) {
                    return map;
                }
                parseVersionCondition(appVersionJson, appPackage, map);
                return map;
            } catch (Exception e) {
                if (McsLog.logEnabled) {
                    McsLog.debug("checkNotificationCondition JSONException : " + e.toString());
                    return map;
                }
                return map;
            }
        }
    }

    /**
     * Promotes the embedded notification only after three checks: it must exist, the app config
     * switch must be on when the notification asks for verification, and the version conditions
     * must hold. If any check fails, the data message is returned.
     */
    public static BaseMessage2 sptDataToSptNotification(Context context, SptDataMessage messageSource) {
        NotificationMessage2 messageTarget = messageSource.getNotification();
        String appPackage = messageSource.getAppId();
        if (messageTarget == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("sptDataToSptNotification notification is null");
            }
            return messageSource;
        }
        // Verification requires a stored AppConfigBean for this appId and channel with a non-zero
        // notification switch.
        if (messageTarget.isAppNotificationVerify()) {
            AppConfigBean config = MessageStore.getAppConfig(context, messageSource.getAppId(), messageSource.getNotifyChannel());
            if (config == null || config.getAppNotificationSwitch() == 0) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("sptDataToSptNotification appNotificationSwitch is not define");
                }
                return messageSource;
            }
        }
        // The map is rebuilt from the message's condition on every call.
        if (isVersionConditionMet(context, appPackage, buildNotificationConditions(context, messageSource))) {
            messageTarget.setNotifyId(messageSource.retryCount);
            messageTarget.setPackageName(messageSource.getPackageName());
            messageTarget.globalId = messageSource.globalId;
            messageTarget.setNotifyChannel(messageSource.getNotifyChannel());
            // The promoted notification is marked for forced delivery and carries the source's
            // identifiers and client version.
            messageTarget.setForcedDelivery(true);
            messageTarget.setClientVersion(messageSource.getClientVersion());
            if (McsLog.isLogEnabled()) {
                McsLog.debug("checkMessageCondition: is true");
            }
            return messageTarget;
        } else if (!McsLog.isLogEnabled()) {
            return messageSource;
        } else {
            McsLog.debug("checkMessageCondition: is false");
            return messageSource;
        }
    }

    /**
     * Converts to the embedded tts message when checkVoiceCondition passes. The source is then
     * retyped, cleared of its tts and notification, and attached to the voice message. If there is
     * no tts or the check fails, the source is returned as received.
     */
    public static BaseMessage2 sptDataToVoiceMessage(final Context context, final SptDataMessage messageSource) {
        McsLog.debug("sptDataToVoiceMessage:" + messageSource);
        VoiceMessage voiceMessage = messageSource.getTts();
        if (voiceMessage == null) {
            if (McsLog.logEnabled) {
                McsLog.debug("voiceMessage is null");
            }
            return messageSource;
        }
        // Set only in the success branch, this flag picks the return value.
        Boolean voiceConditionCheck = false;
        final String notificationCondition = messageSource.getNotificationCondition();
        if (checkVoiceCondition(context, notificationCondition)) {
            voiceMessage.setAppId(messageSource.getAppId());
            voiceMessage.setNotifyId(messageSource.getNotifyId());
            voiceMessage.globalId = messageSource.globalId;
            voiceMessage.taskId = messageSource.taskId;
            voiceMessage.setPackageName(messageSource.getPackageName());
            final NotificationMessage2 sptNotification = messageSource.getNotification();
            McsLog.debug("voiceMessage sptNotificationMessage:" + sptNotification);
            // When present, the embedded notification gets the source's identifiers and is carried
            // inside the voice message together with the unique id.
            if (sptNotification != null) {
                sptNotification.setNotifyId(messageSource.retryCount);
                sptNotification.setPackageName(messageSource.getPackageName());
                sptNotification.globalId = messageSource.globalId;
                sptNotification.setClientVersion(messageSource.getClientVersion());
                voiceMessage.setSptNotificationMessage(sptNotification);
                voiceMessage.setUniqueId(messageSource.getUniqueId());
            }
            // Type 4 is the type filterMessageByType passes through unchanged, so running the
            // attached source through it again gives no second conversion.
            messageSource.setMessageType(4);
            messageSource.setTts((VoiceMessage) null);
            messageSource.setNotification((NotificationMessage2) null);
            voiceMessage.setClientVersion(messageSource.getClientVersion());
            voiceMessage.setSptDataMessage(messageSource);
            voiceConditionCheck = true;
            if (McsLog.logEnabled) {
                McsLog.debug("voiceMessage checkMessageCondition: is true");
            }
        } else if (McsLog.logEnabled) {
            McsLog.debug("voiceMessage checkMessageCondition: is false");
        }
        if (voiceConditionCheck) {
            return voiceMessage;
        }
        return messageSource;
    }

    /**
     * Type 4 and unknown types return the message unchanged. Type 1 converts to a notification, 10
     * converts only when the app is not in the foreground, 11 unwraps a revoke and 12 tries voice
     * conversion.
     */
    public static BaseMessage2 filterMessageByType(Context context, SptDataMessage messageSource) {
        if (messageSource.getMessageType() == 4) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("messageType is SptDataType");
            }
            return messageSource;
        } else if (messageSource.getMessageType() == 1) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("messageType is SptNotificationType");
            }
            return sptDataToSptNotification(context, messageSource);
        } else if (messageSource.getMessageType() == 10) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("messageType is SptDataOrNotificationType");
            }
            return filterForFirstApp(context, messageSource);
        } else if (messageSource.getMessageType() == 11) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("messageType is RevokeType");
            }
            return convertRevokeMessage(context, messageSource);
        } else if (messageSource.getMessageType() == 12) {
            // Unlike the other branches, this one logs without checking isLogEnabled.
            McsLog.debug("messageType is VoiceType:" + messageSource);
            return sptDataToVoiceMessage(context, messageSource);
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("messageType is other");
            }
            return messageSource;
        }
    }
}
