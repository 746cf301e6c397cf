/*
 * Abstract base for a push message that holds the state every message kind shares: display text
 * and title, counters for sends, pushes, clicks and reports, flags that decide whether to notify
 * or report, timing values and a lifecycle model. Subclasses supply the body, app id, action URL,
 * message key, notify id, channel id, message type and revoke type through the abstract methods.
 * Most members read or write one field. Logic sits only in getPushChannel, isShowState and
 * hasMessageText. All fields are public, so code can also change state without the setters.
 */
package app.push.message2;

import android.text.TextUtils;

import app.context.AppContextHolder;

import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;

import java.util.Objects;

/**
 * 推送消息抽象类
 */

public abstract class PushMessage implements Cloneable {
    /**
     * The String constants hold key names as literal text, so any lookup by these keys must match
     * the spelling exactly. The int constants are bare numbers, and many repeat the same value
     * under different names, for example TYPE_ONE, ONE_A, FLAG_ONE, REVOKE_ONE, ONE_D and ONE_E
     * all equal 1.
     */
    public static final String SENDER = "sender";
    public static final String FIRST_POST_NOTIFY_TIME = "firstPostNotifyTime";
    public static final int TYPE_TWO = 2;
    public static final String IS_NOTIFICATION_WITH_ICON = "is_notification_with_icon";
    public static final String CREATE_TIME = "createTime";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_ZERO = 0;
    public static final String EVENT_ID = "eventId";
    public static final int ONE_A = 1;
    public static final int TWO_A = 2;
    public static final String REVOKED_MESSAGE_ID = "revoked_message_id";
    public static final int THREE_A = 3;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final String MSG_COMMAND = "msg_command";
    public static final int FLAG_THREE = 3;
    public static final int FLAG_FOUR = 4;
    public static final String REVOKE_MSG_TYPE = "revoke_msg_type";
    public static final int REVOKE_ONE = 1;
    public static final String STATISTICS_EXTRA = "statistics_extra";
    public static final String DATA_EXTRA = "data_extra";
    public static final int FLAG_FIVE = 5;
    public static final String HAS_CANCELLED_TIMED_DISPLAY = "hasCancelledTimedDisplay";
    public static final int FLAG_NINE = 9;
    public static final String IS_MESSAGE_TIMED_DISPLAY = "isMessageTimedDisplay";
    /**
     * NO_VALUE shares the value -1 with MINUS_ONE_A, MINUS_ONE_B, the notifyStyle default and the
     * pushChannel value that getPushChannel treats as unset.
     */
    public static final int NO_VALUE = -1;
    public static final int ZERO_C = 0;
    public static final String ACTION_ACTIVITY = "action_activity";
    public static final int ONE_D = 1;
    public static final String MESSAGE_ID = "messageID";
    public static final int ONE_E = 1;
    public static final String TASK_ID = "taskID";
    public static final String DEVICE_ID = "deviceID";
    public static final int LIMIT_FIFTY = 50;
    public static final int LIMIT_HUNDRED = 100;
    public static final int LIMIT_999 = 999;
    public static final String UNIQUE_ID = "uniqueID";
    public static final String UNIQUE_ID_NAME = "uniqueIDName";
    public static final String APP_PACKAGE = "appPackage";
    public static final String EXTENSION = "extension";
    public static final String NOTIFICATION_GROUP_KEEP_NUMBER = "notificationGroupKeepNumber";
    public static final String EXPIRE_TIME = "expireTime";
    public static final String STATE = "state";
    public static final String IS_COMMERCIAL = "isCommercial";
    public static final String SCORE = "score";
    public static final String CONTENT = "content";
    public static final String CSC_BIZ_MACRO_MAP = "csc_biz_macro_map";
    public static final String BALANCE_TIME = "balanceTime";
    public static final String MESSAGE_STATUS = "message_status";
    public static final String SHOWING_TIME = "showing_time";
    public static final String RULE = "rule";
    public static final String TIME_RANGES = "timeRanges";
    public static final String FORCED_DELIVERY = "forcedDelivery";
    /**
     * The value keeps a lowercase c in "content", so it differs from the constant's name in case.
     */
    public static final String DISTINCT_BY_CONTENT = "distinctBycontent";
    public static final String MESSAGE = "message";
    public static final String POST = "post";
    public static final String NOTIFICATION = "notification";
    public static final String REVOKE = "revoke";

    public static final int MINUS_ONE_A = -1;
    public static final int MINUS_ONE_B = -1;

    public static final String SHOW_TTL = "showTtl";
    public static final int ZERO_D = 0;

    public static final String SHOW_MODE = "showMode";
    public static final int ZERO_B = 0;

    public static final int ZERO_A = 0;
    public static final int ONE_A1 = 1;

    public static final int ZERO_E = 0;
    public static final int ONE_F = 1;

    public static final int TWO_B = 2;
    public static final int ONE_B = 1;

    public static final String APP_MSG_ID = "appMsgId";
    public static final String ACTION_URL = "actionUrl";
    public static final String TITLE = "title";
    public static final String MINI_PROGRAM_PKG = "miniProgramPkg";
    public static final String CHANNEL = "channel";
    public static final String MESSAGE_ALARM_APP = "message_alarm_app";
    public static final String NOTIFY_ID = "notifyID";
    public static final String BIZ_APP_PACKAGE_NAME = "bizAppPackageName";
    public static final String APP_ID = "appID";
    public static final String ACTION_TYPE = "actionType";
    public static final String USER_ACTION_TYPE = "userActionType";
    public static final String USER_ACTION_MATERIAL_INDEX = "userActionMaterialIndex";
    public static final long LONG_ZERO = 0;
    public static final String BADGE = "badge";
    public static final String TYPE = "type";
    public static final String MESSAGE_ALARM_P2P = "message_alarm_p2p";
    public static final String PERMISSION = "permission";
    public static final String MESSAGE_ALARM_NOTI = "message_alarm_noti";
    public static final String START_DATE = "startDate";
    public static final String MESSAGE_ALARM_SPT = "message_alarm_spt";
    public static final String LOCK = "lock";
    public static final String SOUND = "sound";
    public static final String ACTION_PARAMS = "actionParams";
    public static final String END_DATE = "endDate";
    public static final String VIBRATE = "vibrate";
    public static final String PRIORITY = "priority";
    public static final String BANNER = "banner";
    public static final String SHOW_OVERDUE_TIME = "showOverdueTime";
    public static final String DESCRIPTION = "description";
    public static final String NOTIFICATION_GROUP = "notificationGroup";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String CHANNEL_TYPE = "channelType";
    public static final String REVOKE_TYPE = "revokeType";
    public static final String USER_ID = "userId";
    public static final String VERSION = "version";
    public static final String USER_IDENTIFIER = "userIdentifier";
    public static final String NOTIFICATION_CONDITION = "notificationCondition";
    public static final String GLOBAL_ID = "globalID";
    public static final String EXCELLENT_RECOMMEND_TYPE = "excellent_recommend_type";
    public static final String EXCELLENT_RECOMMEND_APP_DISPLAY_NAME = "excellent_recommend_app_display_name";
    public static final String LOGO = "logo";

    /**
     * Starts as an empty string rather than null, so hasMessageText returns false until real text
     * is set.
     */
    public String messageText = "";

    /**
     * Kept apart from showState: setShown changes only this flag, and setShowState changes only
     * the int, so the two can disagree.
     */
    public boolean isShown;


    /**
     * -1 is the default until setNotifyStyle is called.
     */
    public int notifyStyle = -1;

    public String pushTitle = "";

    public int sendCount = 0;

    public int pushCount = 0;


    /**
     * Stored exactly as passed to setExpireDuration; nothing in this class converts units or
     * checks the range.
     */
    public long expireDuration = 0;

    /**
     * Defaults to 1 until setPushMode overrides it.
     */
    public int pushMode = 1;

    public String appName;
    public String displayName;

    public String extraData;

    /**
     * Null until setLifeModel is called, so callers of getLifeModel must handle null.
     */
    public MessageProcessLifeModel lifeModel;
    /**
     * 当前展示状态 1:表示已展示。0:表示未展示
     */
    public int showState = 0;

    public int clickCount = 0;

    public int reportCount = 0;

    /**
     * Reporting and notifying default to on, while enabled below defaults to false, so a new
     * message is disabled until setEnabled(true).
     */
    public boolean needReport = true;

    public boolean enabled;

    public boolean needNotify = true;
    public String tag = "";

    /**
     * The default is 0, not -1, so getPushChannel returns 0 for a fresh message; the user-id
     * fallback runs only after setPushChannel(-1).
     */
    public int pushChannel;

    public int pushLevel = 0;

    /**
     * Starts at -1; this class reads it nowhere and offers no accessor, so it is set and read
     * through the public field.
     */
    public int maxRetry = -1;
    public long createTime;
    public String messageId;

    public long showTime;

    /**
     * For example, after setPushChannel(-1) this returns AppContextHolder.getUserId() on every
     * call, so the result can follow the current user; after setPushChannel(3) it returns 3.
     */
    public int getPushChannel() {
        // -1 means unset: fall back to the current user id
        if (this.pushChannel == -1){
            return AppContextHolder.getUserId();
        }
        return this.pushChannel;
    }

    /**
     * Compares against exactly 1, so the result equals showState == 1.
     */
    public boolean isShowState(){
        if (1 == showState){
            return true;
        }
        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * TextUtils.isEmpty returns true for both null and "", and Objects.equals is null-safe. So
     * null, "" and the four-letter text "null" all give false, while a single space gives true.
     */
    public boolean hasMessageText() {
        return (!TextUtils.isEmpty(messageText) && !Objects.equals(messageText, "null"));
    }

    public boolean isNeedReport() {
        return needReport;
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * No check is made, so null or duplicate ids are stored as given.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }
    /**
     * Each subclass decides how the raw body string is parsed or stored; getBody is its matching
     * reader.
     */
    public abstract void setBody(String body);

    public void setPushMode(int pushMode) {
        this.pushMode = pushMode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }


    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setNotifyStyle(int notifyStyle) {
        this.notifyStyle = notifyStyle;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setLifeModel(MessageProcessLifeModel lifeModel){
        this.lifeModel = lifeModel;
    }

    /**
     * Accepts null, which replaces the empty-string default; hasMessageText then returns false.
     */
    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    /**
     * Writes the isShown field directly and leaves showState as it was.
     */
    public void setShown(boolean shown) {
        isShown = shown;
    }

    public void setPushLevel(int pushLevel) {
        this.pushLevel = pushLevel;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    /**
     * Both branches return the argument unchanged, so the result is always the input, null
     * included.
     */
    public String checkValue(String value){
        if(TextUtils.isEmpty(value)){
            return value;
        }else {
            return value;
        }
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    /**
     * Subclasses supply the app id; this class stores no app id field of its own.
     */
    public abstract  String getAppId();

    public void setPushCount(int pushCount) {
        this.pushCount = pushCount;
    }

    public String getMessageId() {
        return messageId;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Overwrites any earlier duration; getExpireDuration returns it unchanged.
     */
    public void setExpireDuration(long expireDuration) {
        this.expireDuration = expireDuration;
    }

    public abstract String getActionUrl();

    /**
     * The key and notify id come from subclass data, so their format depends on the concrete
     * message type.
     */
    public abstract String getMessageKey();
    public abstract String getNotifyId();

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public int getPushMode() {
        return pushMode;
    }

    /**
     * Passing -1 makes getPushChannel fall back to the current user id; any other value is
     * returned as stored.
     */
    public void setPushChannel(int pushChannel) {
        this.pushChannel = pushChannel;
    }

    /**
     * The subclass fixes the message type, which lets callers tell message kinds apart without
     * instanceof checks.
     */
    public abstract int getMessageType();

    public String getDisplayName() {
        return displayName;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getReportCount() {
        return reportCount;
    }

    public int getNotifyStyle() {
        return notifyStyle;
    }

    public int getShowState() {
        return showState;
    }

    public int getClickCount() {
        return clickCount;
    }

    /**
     * Kept separate from getPushChannel: the channel id is a String from the subclass, while
     * pushChannel is an int field of this class.
     */
    public abstract String getChannelId();

    public MessageProcessLifeModel getLifeModel(){
        return lifeModel;
    }

    public String getMessageText() {
        return messageText;
    }

    public int getPushLevel() {
        return pushLevel;
    }

    /**
     * Declared final, so subclasses cannot override how the send count is read, unlike the other
     * getters.
     */
    public final int getSendCount() {
        return sendCount;
    }

    public long getShowTime() {
        return showTime;
    }

    public int getPushCount() {
        return pushCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireDuration() {
        return expireDuration;
    }
    /**
     * Returns whatever the subclass keeps for the body written through setBody.
     */
    public abstract String getBody();

    public String getPushTitle() {
        return pushTitle;
    }

    /**
     * Supplied by the subclass; this class holds no revoke field itself, only the revoke key
     * constants above.
     */
    public abstract int getRevokeType();

}
