/*
 * Holds a primary and a secondary action (type, params, URL, activity) together with package,
 * channel and user fields, and converts them to an opaque string and back. The fromMessage,
 * fromExtendedMessage, fromNotificationMessage and fromMessageWithAction factories copy fields
 * from incoming message models into a fresh instance and return toEncryptedString's output: the
 * instance as JSON under the *_KEY names, passed through AESUtil.encrypt. fromEncryptedString
 * decrypts, parses the JSON with opt getters and rebuilds an instance. Neither direction throws;
 * encoding falls back to an empty string and decoding to null or a default-filled instance.
 */
package app.push.message3;

import android.text.TextUtils;

import app.context.AppContextHolder;
import app.log.McsLog;
import app.notification.StringLogHelper;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.cipher.AESUtil;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.MessageContent;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpContent {
    public static final String TAG = "c";

    /** 跳转内容 */
    public static final String MESSAGE_JUMP_CONTENT_KEY = "messageJumpContent";

    /**
     * @see MessageContent#getActionType()
     */
    public static final String ACTION_TYPE_KEY = "actionType";
    /**
     * @see MessageContent#getActionParams()
     */
    public static final String ACTION_PARAMS_KEY = "actionParams";

    /**
     * @see MessageContent#getActionUrl()
     */
    public static final String ACTION_URL_KEY = "actionUrl";

    /**
     * @see MessageContent#getActionActivity()
     */
    public static final String ACTION_ACTIVITY_KEY = "actionActivity";

    public static final String PACKAGE_NAME_KEY = "packageName";

    /**
     * Each *_KEY constant names a JSON field shared by toEncryptedString and fromEncryptedString;
     * renaming one makes already encoded strings decode with that field at its default.
     */
    public static final String CHANNEL_TYPE_KEY = "channelType";

    public static final String SECONDARY_ACTION_TYPE_KEY = "secondaryActionType";

    public static final String SECONDARY_ACTION_PARAMS_KEY = "secondaryActionParams";

    public static final String SECONDARY_ACTION_URL_KEY = "secondaryActionUrl";

    public static final String SECONDARY_ACTION_ACTIVITY_KEY = "secondaryActionActivity";

    public static final String USER_ID_KEY = "userId";

    public static final String POST_CHANNEL_ID_KEY = "postChannelId";

    public static final String CHANNEL_ID_KEY = "channelId";

    /*
     * {@link MessageContent#getActionType()}
     */
    public int actionType;

    /**
     * {@link MessageContent#getActionParams()}
     */
    public String actionParams;
    /**
     * {@link MessageContent#getActionUrl()}
     */
    public String actionUrl;

    /**
     * {@link MessageContent#getActionActivity()}
     */
    public String actionActivity;

    /**
     * Comes from MessageContent.getAppPackage in the parse-based factories and from the
     * notification's own package name in the others.
     */
    public String packageName;

    public int channelType;

    /**
     * Only fromNotificationMessage and fromMessageWithAction fill the secondary action; the other
     * factories leave its type 0 and its strings null.
     */
    public int secondaryActionType;

    public String secondaryActionParams;

    public String secondaryActionUrl;

    public String secondaryActionActivity;

    /**
     * Decoding a string without this key yields 0, since optInt defaults to 0.
     */
    public int userId;

    /**
     * postChannelId and channelId stay null, and are left out of the JSON, unless a factory sets
     * them.
     */
    public String postChannelId;

    public String channelId;

    public void setSecondaryActionActivity(String secondaryActionActivity) {
        this.secondaryActionActivity = secondaryActionActivity;
    }

    public void setSecondaryActionParams(String secondaryActionParams) {
        this.secondaryActionParams = secondaryActionParams;
    }

    public void setSecondaryActionType(int secondaryActionType) {
        this.secondaryActionType = secondaryActionType;
    }

    public void setSecondaryActionUrl(String secondaryActionUrl) {
        this.secondaryActionUrl = secondaryActionUrl;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Builds the JSON, logs it when logging is on, and returns the encrypted text, or an empty
     * string if encryption throws.
     */
    public String toEncryptedString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ACTION_TYPE_KEY, actionType);
            // Android's JSONObject.put with a null value removes the key instead of storing JSON
            // null, so null strings are absent from the output.
            jsonObject.put(ACTION_PARAMS_KEY, actionParams);
            jsonObject.put(ACTION_URL_KEY, actionUrl);
            jsonObject.put(ACTION_ACTIVITY_KEY, actionActivity);
            jsonObject.put(PACKAGE_NAME_KEY, packageName);
            jsonObject.put(CHANNEL_TYPE_KEY, channelType);

            jsonObject.put(SECONDARY_ACTION_TYPE_KEY, secondaryActionType);
            jsonObject.put(SECONDARY_ACTION_PARAMS_KEY, secondaryActionParams);
            jsonObject.put(SECONDARY_ACTION_URL_KEY, secondaryActionUrl);
            jsonObject.put(SECONDARY_ACTION_ACTIVITY_KEY, secondaryActionActivity);

            // Primitive fields are always written: an instance never given a user id writes 0
            // here, not -1.
            jsonObject.put(USER_ID_KEY, userId);

            if (postChannelId != null) {
                jsonObject.put(POST_CHANNEL_ID_KEY, postChannelId);
            }

            if (channelId != null) {
                jsonObject.put(CHANNEL_ID_KEY, channelId);
            }
        } catch (JSONException e) {
            // If a put fails, encoding goes on with the keys added so far rather than giving up.
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Error in toJsonString() : " + e.getMessage());
            }

        }
        String jsonString = jsonObject.toString();
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("jsonString content is :", jsonString, TAG);
        }
        String encryptedString;
        try {
            // Exception and Throwable are both caught, so even an Error from the cipher code ends
            // in an empty string rather than propagating.
            encryptedString = AESUtil.encrypt(jsonString);
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "error happened in encrypt content :" + e.getLocalizedMessage());
            }
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "encrypted jsonString is :");
            }
            return "";
        } catch (Throwable t) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "encrypted jsonString is :");
            }
            return "";
        }
        if (McsLog.logEnabled) {
            StringLogHelper.logConcatenated("encrypted jsonString is :", encryptedString, TAG);
        }
        return encryptedString;
    }

    public String getActionActivity() {
        return actionActivity;
    }

    public String getActionParams() {
        return actionParams;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPostChannelId() {
        return postChannelId;
    }

    public String getSecondaryActionActivity() {
        return secondaryActionActivity;
    }

    public String getSecondaryActionParams() {
        return secondaryActionParams;
    }

    public int getSecondaryActionType() {
        return secondaryActionType;
    }

    public String getSecondaryActionUrl() {
        return secondaryActionUrl;
    }

    public int getUserId() {
        // For example userId 10 returns 10, while -1 returns whatever AppContextHolder.getUserId()
        // reports at call time.
        return userId == -1 ? AppContextHolder.getUserId() : userId;
    }

    /**
     * Returns null for null or empty input, when decryption throws, or when it yields empty text.
     */
    public static JumpContent fromEncryptedString(String encryptedJsonString) {
        if (TextUtils.isEmpty(encryptedJsonString)) {
            return null;
        }
        JumpContent jumpContent = null;
        // Logged in the finally block when no instance was built.
        String jsonString = "null";
        try {
            String decryptJsonObj = AESUtil.decrypt(encryptedJsonString);

            if (!TextUtils.isEmpty(decryptJsonObj)) {
                // The instance exists before parsing, so text that decrypts but is not valid JSON
                // gives back an instance with every field at its default rather than null.
                jumpContent = new JumpContent();
                JSONObject jsonObject = new JSONObject(decryptJsonObj);
                // Absent keys give an empty string from optString and 0 from optInt, so a decoded
                // instance holds no null strings: a postChannelId left out by toEncryptedString
                // comes back empty.
                jumpContent.actionActivity = jsonObject.optString(ACTION_ACTIVITY_KEY);
                jumpContent.actionParams = jsonObject.optString(ACTION_PARAMS_KEY);
                jumpContent.actionType = jsonObject.optInt(ACTION_TYPE_KEY);
                jumpContent.actionUrl = jsonObject.optString(ACTION_URL_KEY);
                jumpContent.channelType = jsonObject.optInt(CHANNEL_TYPE_KEY);
                jumpContent.packageName = jsonObject.optString(PACKAGE_NAME_KEY);
                jumpContent.secondaryActionActivity = jsonObject.optString(SECONDARY_ACTION_ACTIVITY_KEY);
                jumpContent.secondaryActionParams = jsonObject.optString(SECONDARY_ACTION_PARAMS_KEY);
                jumpContent.secondaryActionType = jsonObject.optInt(SECONDARY_ACTION_TYPE_KEY);
                jumpContent.secondaryActionUrl = jsonObject.optString(SECONDARY_ACTION_URL_KEY);
                jumpContent.userId = jsonObject.optInt(USER_ID_KEY);
                jumpContent.postChannelId = jsonObject.optString(POST_CHANNEL_ID_KEY);
                jumpContent.channelId = jsonObject.optString(CHANNEL_ID_KEY);
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "getJumpContentFromEncryptedJsonString() error happened in decrypt encrypted String :"
                        + e.getLocalizedMessage());
            }
        } finally {
            if (McsLog.isLogEnabled()) {

                // Logging re-encodes the decoded instance through toEncryptedString, running the
                // encrypt path a second time.
                StringLogAppender.appendAndLog(new StringBuilder("getJumpContentFromEncryptedJsonString result jsonString :"),
                        jumpContent != null ? jumpContent.toEncryptedString() : jsonString, TAG);
            }
            // Any failure is swallowed; whatever was parsed so far is returned
            return jumpContent;
        }
    }

    public void setActionActivity(String actionActivity) {
        this.actionActivity = actionActivity;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPostChannelId(String postChannelId) {
        this.postChannelId = postChannelId;
    }

    /**
     * Fills the primary action only; secondary fields, channelId and postChannelId stay unset.
     * Returns an empty string when MessageContent.parse gives null.
     */
    public static String fromMessage(AppMessage message) {
        MessageContent messageContent = MessageContent.parse(message.getContent());
        if (messageContent != null) {
            JumpContent jumpContent = new JumpContent();
            jumpContent.setActionUrl(messageContent.getActionUrl());
            jumpContent.setActionType(messageContent.getActionType());
            jumpContent.setActionParams(messageContent.getActionParams());
            jumpContent.setActionActivity(messageContent.getActionActivity());
            jumpContent.setPackageName(messageContent.getAppPackage());
            // userId is copied as given, so a message carrying -1 resolves through getUserId
            // later.
            jumpContent.setChannelType(message.getChannelType());
            jumpContent.setUserId(message.getUserId());
            return jumpContent.toEncryptedString();
        }
        return "";
    }

    /**
     * Same mapping as fromMessage but from an SptDataMessage: channelType comes from getSendType
     * and userId from getNotifyChannel.
     */
    public static String fromExtendedMessage(SptDataMessage message) {
        MessageContent messageContent = MessageContent.parse(message.getContentValue());
        if (messageContent != null) {
            JumpContent jumpContent = new JumpContent();
            jumpContent.setActionUrl(messageContent.getActionUrl());
            jumpContent.setActionType(messageContent.getActionType());
            jumpContent.setActionParams(messageContent.getActionParams());
            jumpContent.setActionActivity(messageContent.getActionActivity());
            jumpContent.setPackageName(messageContent.getAppPackage());
            jumpContent.setChannelType(message.getSendType());
            jumpContent.setUserId(message.getNotifyChannel());
            return jumpContent.toEncryptedString();
        }
        return "";
    }

    /**
     * Copies primary and secondary actions straight from the message with no content parsing, so
     * its result depends only on toEncryptedString.
     */
    public static String fromNotificationMessage(NotificationMessage2 notificationMessage) {
        JumpContent jumpContent = new JumpContent();
        jumpContent.setActionUrl(notificationMessage.getActionUrl());
        jumpContent.setActionType(notificationMessage.getActionType());
        jumpContent.setActionParams(notificationMessage.getActionParams());
        jumpContent.setActionActivity(notificationMessage.getActionActivity());
        jumpContent.setPackageName(notificationMessage.getPackageName());
        jumpContent.setChannelType(notificationMessage.getChannelType());
        jumpContent.setSecondaryActionUrl(notificationMessage.getSecondaryClickActionUrl());
        jumpContent.setSecondaryActionType(notificationMessage.getSecondaryClickActionType());
        jumpContent.setSecondaryActionParams(notificationMessage.getSecondaryActionParameters());
        jumpContent.setSecondaryActionActivity(notificationMessage.getSecondaryClickActionActivity());
        jumpContent.setUserId(notificationMessage.getUserId());
        // Uses the material key when it is non-empty, otherwise the message group; an empty key
        // with group g1 gives g1.
        jumpContent.setChannelId(TextUtils.isEmpty(notificationMessage.getMaterialKey()) ? notificationMessage.getMessageGroup() : notificationMessage.getMaterialKey());
        MessageExtInfo extInfo = notificationMessage.getMessageExtInfo();
        // Without ext info postChannelId stays null and is left out of the encoded JSON.
        if (extInfo != null) {
            jumpContent.setPostChannelId(extInfo.getPostChannelId());
        }
        return jumpContent.toEncryptedString();
    }

    /**
     * When getTemplateAt returns a template for type, its actions replace the message's own;
     * otherwise this falls back to fromNotificationMessage's full copy.
     */
    public static String fromMessageWithAction(NotificationMessage2 notificationMessage, int type) {
        MaterialInfo info = notificationMessage.getTemplateAt(type);
        if (info == null) {
            return fromNotificationMessage(notificationMessage);
        }
        JumpContent jumpContent = new JumpContent();
        jumpContent.setPackageName(notificationMessage.getPackageName());
        jumpContent.setChannelType(notificationMessage.getChannelType());
        jumpContent.setUserId(notificationMessage.getUserId());
        jumpContent.setChannelId(TextUtils.isEmpty(notificationMessage.getMaterialKey()) ? notificationMessage.getMessageGroup() : notificationMessage.getMaterialKey());
        MessageExtInfo extInfo = notificationMessage.getMessageExtInfo();
        if (extInfo != null) {
            jumpContent.setPostChannelId(extInfo.getPostChannelId());
        }
        // A template without actionInfo leaves the primary action at type 0 with null strings; the
        // message's own action is not used instead.
        if (info.actionInfo != null) {
            jumpContent.setActionUrl(info.actionInfo.url);
            jumpContent.setActionType(info.actionInfo.type);
            jumpContent.setActionParams(info.actionInfo.params);
            jumpContent.setActionActivity(info.actionInfo.activity);
        }
        // Likewise a missing secondaryActionInfo leaves the secondary action unset.
        if(info.secondaryActionInfo != null){
            jumpContent.setSecondaryActionUrl(info.secondaryActionInfo.url);
            jumpContent.setSecondaryActionType(info.secondaryActionInfo.type);
            jumpContent.setSecondaryActionParams(info.secondaryActionInfo.params);
            jumpContent.setSecondaryActionActivity(info.secondaryActionInfo.activity);
        }
        return jumpContent.toEncryptedString();
    }
}
