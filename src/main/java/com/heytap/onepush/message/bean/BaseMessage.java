/*
 * Holds the fields shared by every push message delivered to a client app, along with the string
 * keys and numeric codes that name message attributes in payloads and database columns. An
 * instance is filled in one of three ways: through its setters, from a Parcel by the Parcel
 * constructor, or from a database Cursor by readBaseColumns. The column helpers that
 * readBaseColumns uses are public and static, so they return null or zero for a missing column.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * because a Parcel carries no field names. The class is abstract, and the parser file works with
 * concrete message types that it checks with instanceof.
 */
package com.heytap.onepush.message.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 要下发到客户端的消息实体类
 *
 */
public abstract class BaseMessage implements Parcelable {
    /** 消息分类 */
    public static final String KEY_CATEGORY = "category";
    /** 消息描述 */
    public static final String KEY_DESCRIPTION = "description";
    /** 消息标题 */
    public static final String KEY_TITLE = "title";
    /** 消息通道 */
    public static final String KEY_CHANNEL = "channel";
    /** 消息链接 */
    public static final String KEY_MURL = "mUrl";
    /** 消息展示方式 */
    public static final String KEY_STYLE = "style";
    /** 消息通道序列码 */
    public static final String KEY_SEQUENCE = "sequence";
    /** 消息优先级 */
    public static final String KEY_PRIORITY = "priority";
    /** 离线消息标识 */
    public static final String OFFLINE = "offline";
    /** 离线消息存活时间 */
    public static final String OFFLINE_TTL = "offlineTtl";
    /** SubTitle**/
    public static final String SUB_TITLE = "subTitle";
    /** 消息类型 */
    public static final String MESSAGE_TYPE = "messageType";
    /** Profile Id */
    public static final String PROFILE_ID = "profile_id";
    /** Channel Type */
    public static final String CHANNEL_TYPE = "channelType";
    /** 应用id */
    public static final String APP_ID = "appID";
    /** 应用包名 */
    public static final String APP_PACKAGE = "appPackage";
    /** 目标应用包名 */
    public static final String TARGET_PACKAGE = "target_package";
    /** 全局消息id */
    public static final String GLOBAL_ID = "globalID";
    /** 消息id */
    public static final String MESSAGE_ID = "messageID";
    /** 展示内容 */
    public static final String CONTENT = "content";
    /** 应用首次启动标识 */
    public static final String IS_FIRST_LAUNCH_APP = "is_first_launch_app";
    /** 应用通知是否进行验证 */
    public static final String APP_NOTIFICATION_VERIFY = "app_notification_verify";
    /** 注册的应用id */
    public static final String REG_ID = "regId";
    /** 这一条消息是否需要验证regid */
    public static final String NEED_VERIFY_REG_ID = "need_verify_regId";
    /**
     * 消息状态
     */
    public static final String MESSAGE_STATE = "state";
    /**
     * 没有对应的消息id
     */
    public static final int NO_MESSAGE_ID = -1;
    /**
     * Keys for a start and end time attribute; they are plain strings with no parsing rule
     * attached here.
     */
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    /** 高优先级开始时间 */
    public static final String HIGH_PRI_NOTI_START_TIME = "highPriorityStartTime";
    /** 高优先级结束时间 */
    public static final String HIGH_PRI_NOTI_END_TIME = "highPriorityEndTime";
    /** 高优先级次数 */
    public static final String HIGH_PRI_NOTI_COUNT = "highPriorityCount";
    /** 告警标志-语音播报 */
    @Deprecated
    public static final String SOUND = "sound";
    /** 告警标志-震动 */
    @Deprecated
    public static final String VIBRATE = "vibrate";
    /** 告警标志-闪灯 */
    @Deprecated
    public static final String LIGHTS = "lights";
    /** 渠道行为名 */
    public static final String ACTION_TYPE = "actionType";
    /**
     * Keys for the action parameters, URI and activity that go with ACTION_TYPE above.
     */
    public static final String ACTION_PARAMS = "actionParams";
    public static final String ACTION_URI = "actionUri";
    public static final String ACTION_ACTIVITY = "actionActivity";
    public static final String SHOWING_TIME = "showing_time";
    public static final String NOTIFICATION_GROUP_KEEP_NUMBER = "notificationGroupKeepNumber";
    public static final String AUTO_DELETE_MESSAGE = "autoDeleteMessage";
    public static final String IS_MESSAGE_TIMED_DISPLAY = "isMessageTimedDisplay";
    public static final String HAS_CANCELLED_TIMED_DISPLAY = "hasCancelledTimedDisplay";
    public static final String POST_TIME = "postTime";
    public static final String CREATE_TIME = "createTime";
    public static final String KEY_USERID = "userId";
    public static final String TALDALOR_TYPE = "taldalorType";
    public static final String KEEP_NUMBER = "keep_number";
    public static final String TARGET_TYPE = "target_type";
    public static final String TASK_ID = "taskID";
    public static final String IS_COMMERCIAL = "isCommercial";
    public static final String MINI_PROGRAM_PKG = "miniProgramPkg";
    public static final String PICTURE_URL = "pictureUrl";
    public static final String MEDIUM_PICTURE_URL = "mediumPictureUrl";
    public static final String MULTI_PICTURE_URL = "multiPictureUrl";
    /** 消息扩展对象 */
    public static final String MESSAGE_EXTENSION = "extension";
    public static final String REGION_CODE = "regionCode";
    public static final String NOTIFICATION_CONDITION = "notificationCondition";
    public static final String SHOW_TYPE = "showType";
    public static final String SHOW_AT_DISTURB = "showAtDisturb";
    public static final String SORT_PRIORITY = "sortPriority";
    public static final String SHOW_TTL = "showTtl";
    public static final String LIGHT_UP_SCREEN_SHOW = "lightUpScreenShow";
    public static final String EXPIRE_TIME = "expireTime";
    public static final String ACTION_URL = "actionUrl";
    public static final String CLICK_ACTION = "click_action";
    /** 点击跳转类型 */
    public static final int CLICK_ACTION_TYPE_APP = 0;
    /**
     * Click action codes run from 0 (app) through 1 (page) to 2 (web); any other number matches
     * none of these constants.
     */
    public static final int CLICK_ACTION_TYPE_PAGE = 1;
    public static final int CLICK_ACTION_TYPE_WEB = 2;
    public static final String ACCEPT_ACTION = "accept_action";
    public static final String CALL_ACTION = "call_action";
    public static final String CALL_TYPE = "call_type";
    public static final String BIZ_APP_PACKAGE_NAME = "bizAppPackageName";
    public static final String NOTIFY_ID = "notifyID";
    public static final String MESSAGE_NOTIFICATION_OPTION = "messageNotificationOption";
    public static final String MESSAGE_NOTIFICATION_GROUP = "notificationGroup";
    public static final String MESSAGE_DEVICE_ID = "deviceID";
    public static final String BADGE_OPTION_TYPE = "badgeOptionType";
    public static final String BADGE_COUNTER = "badgeCounter";
    public static final String MESSAGE_SCORE = "score";
    public static final String BUTTON = "buttons";
    public static final String POST = "post";
    public static final String FORCED_DELIVERY = "forcedDelivery";
    public static final String USE_SECONDARY_ACTION = "useSecondaryAction";
    public static final String SECONDARY_ACTION_PARAMETERS = "secondaryActionParameters";
    public static final String SECONDARY_CLICK_ACTION_TYPE = "secondaryClickActionType";
    public static final String SECONDARY_CLICK_ACTION_URL = "secondaryClickActionUrl";
    public static final String SECONDARY_CLICK_ACTION_ACTIVITY = "secondaryClickActionActivity";
    public static final String CSC_BIZ_MACRO_MAP = "csc_biz_macro_map";
    public static final String IMPORTANT_LEVEL = "importantLevel";
    public static final String LUSS_DELAY_TIME = "LussDelayTime";
    public static final String SHOW_AT_LOCK_SCREEN = "showAtLockScreen";
    public static final String SHOW_AT_TOP_SCREEN = "showAtTopScreen";
    public static final String LOGO = "logo";
    public static final String DISPLAY_NUMBER = "display_number";
    public static final String EXCELLENT_RECOMMEND_TYPE = "excellent_recommend_type";
    public static final String EXCELLENT_RECOMMEND_APP_DISPLAY_NAME = "excellent_recommend_app_display_name";
    public static final String TIMEZONE = "timeZone";
    public static final String LANGUAGE = "language";
    /**
     * 字段在db中不存在时的默认值
     */
    public static final int INTEGER_DEFAULT_VALUE_IN_DB = -1;
    /**
     * db中无效的userId
     */
    public static final int DIRTY_USERID_VALUE_IN_DB = -1;
    /**
     * 以整数存储的布尔字段在db中的默认值
     */
    public static final int INTEGER_TO_BOOLEAN_DEFAULT_VALUE_IN_DB = 0;
    public static final String MESSAGE_STATUS = "message_status";
    public static final String DISTINCT_CONTENT = "distinctBycontent";
    public static final String ARRIVE_TIME = "arriveTime";

    /** 消息展示类型 */
    public static final String MESSAGE_DISPLAY_STYLE = "messageDisplayStyle";

    /**
     * Zero default for the value stored under SHOWING_TIME.
     */
    public static final long DEFAULT_SHOWING_TIME = 0L;

    /** VOIP 消息样式 */
    public static final int STYLE_VOIP_VOICE = 15;
    /**
     * Voice (15) and video (16) are the only two styles that isVOIPMessage accepts.
     */
    public static final int STYLE_VOIP_VIDEO = 16;

    /**
     * Values for verifyRegId. The parser's checkRegId skips the regId comparison only for
     * NOT_NEED_VERIFY (0), so any other number acts like NEED_VERIFY, not just 1.
     */
    public static int NEED_VERIFY = 1;
    public static int NOT_NEED_VERIFY = 0;
    /**
     * 显示模式（普通模式或者高优先级模式）
     */
    public static final int NORMAL = 0;
    /**
     * The two priority values. readBaseColumns maps the stored text "high" to HIGH (1) and any
     * other text, including null, to NORMAL (0).
     */
    public static final int HIGH = 1;
    /** 消息处理优先级 */
    protected int priority = HIGH;
    /** 默认 OFFLINE TTL：2小时 */
    protected long mShowTtl = 2 * 60 * 60L;

    /**
     * 当前消息的组内/ 全网seq
     */
    protected long seq;
    /**
     * 当前消息的messageId
     */
    protected String messageId;
    /**
     * 消息类型
     */
    protected int messageType;
    /**
     * 应用包名
     */
    protected String appPackage;
    /**
     * 设备的注册id, 可能为空
     */
    protected String regId;
    /**
     * 消息内容
     */
    protected String body;
    /**
     * 消息创建的时间
     */
    protected long createTime;
    /**
     * 端侧的userId
     */
    protected int userId;
    /**
     * 消息入库时间
     */
    protected long arriveTime;
    /** 应用id*/
    protected String appId;
    /** DB store use */
    protected int mInboxID = INTEGER_DEFAULT_VALUE_IN_DB;
    /**
     * 此条消息是否需要验证regid
     */
    protected int verifyRegId = NOT_NEED_VERIFY;

    /**
     * Leaves every field at its declared default: priority HIGH, mShowTtl 7200 (two hours in
     * seconds), mInboxID -1, verifyRegId NOT_NEED_VERIFY (0), and the rest zero or null.
     */
    public BaseMessage() {
    }

    /**
     * Rebuilds the base fields from a Parcel written by writeToParcel. It reads fourteen values,
     * from messageId to verifyRegId, in the same order and with the same types. Reading one out of
     * order or with the wrong type shifts every later read onto the wrong bytes.
     */
    public BaseMessage(Parcel source) {
        messageId = source.readString();
        messageType = source.readInt();
        regId = source.readString();
        seq = source.readLong();
        appId = source.readString();
        appPackage = source.readString();
        body = source.readString();
        createTime = source.readLong();
        userId = source.readInt();
        arriveTime = source.readLong();
        priority = source.readInt();
        mShowTtl = source.readLong();
        mInboxID = source.readInt();
        verifyRegId = source.readInt();
    }

    /**
     * Compares against the two VOIP style numbers only. For example, 15 or 16 gives true, while 14
     * or 3 gives false.
     */
    public static boolean isVOIPMessage(int messageType) {
        return messageType == STYLE_VOIP_VOICE ||
                messageType == STYLE_VOIP_VIDEO;
    }

    /**
     * 应用id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 应用包名
     */
    public String getAppPackage() {
        return appPackage;
    }

    /**
     * 消息入库时间
     */
    public long getArriveTime() {
        return arriveTime;
    }

    /**
     * 消息内容
     */
    public String getBody() {
        return body;
    }

    /**
     * 消息创建的时间
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 消息入库id
     */
    public int getInboxID() {
        // Returns -1 (INTEGER_DEFAULT_VALUE_IN_DB) until setInboxID runs or readBaseColumns finds
        // a messageID column.
        return mInboxID;
    }

    /**
     * 当前消息的messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * 消息类型
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * 消息处理优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * regId
     */
    public String getRegId() {
        return regId;
    }

    /**
     * 当前消息的组内 / 全网seq
     */
    public long getSeq() {
        // The parser adds this seq to the acknowledgement list as soon as the message is parsed,
        // and takes it out again if the handler fails.
        return seq;
    }

    /**
     * 默认 OFFLINE TTL：2小时
     */
    public long getShowTtl() {
        // Returns 7200 unless it was set, or unless readBaseColumns found a showTtl column.
        return mShowTtl;
    }

    /**
     * 获取端侧的userid
     */
    public int getUserId() {
        return userId;
    }

    /**
     * 是否需要验证regid
     */
    public int getVerifyRegId() {
        // Returns 0 (NOT_NEED_VERIFY) by default, and also when readBaseColumns finds no
        // need_verify_regId column.
        return verifyRegId;
    }

    /**
     * 应用id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 应用包名
     */
    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * 消息入库时间
     */
    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    /**
     * 消息内容
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * 消息创建的时间
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 消息入库id
     */
    public void setInboxID(int inboxID) {
        // The value should match the messageID column that readBaseColumns reads back; getInboxID
        // treats -1 as unset.
        mInboxID = inboxID;
    }

    /**
     * 当前消息的messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * 消息类型
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * 消息处理优先级
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 设置regId
     */
    public void setRegId(String regId) {
        this.regId = regId;
    }

    /**
     * 当前消息的组内 / 全网seq
     */
    public void setSeq(long seq) {
        this.seq = seq;
    }

    /**
     * 默认 OFFLINE TTL：2小时
     */
    public void setShowTtl(long showTtl) {
        this.mShowTtl = showTtl;
    }

    /**
     * 设置端侧的userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * 设置是否需要验证regid
     */
    public void setVerifyRegId(int needVerifyRegId) {
        this.verifyRegId = needVerifyRegId;
    }

    @Override
    public String toString() {
        // Prints every base field, including body and regId, in full. priority and userId are
        // wrapped in quotes even though they are numbers.
        return "BaseMessage" + "{" +
                "messageId='" + messageId + '\'' +
                ", messageType=" + messageType +
                ", regId='" + regId + '\'' +
                ", seq=" + seq +
                ", appId='" + appId + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", priority='" + priority + '\'' +
                ", body='" + body + '\'' +
                ", createTime=" + createTime +
                ", userId='" + userId + '\'' +
                ", arriveTime=" + arriveTime +
                ", mShowTtl=" + mShowTtl +
                ", mInboxID=" + mInboxID +
                ", verifyRegId=" + verifyRegId +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes the fields in the same order the Parcel constructor reads them, so a new field
        // must go at the same position in both. The flags argument is not consulted.
        dest.writeString(messageId);
        dest.writeInt(messageType);
        dest.writeString(regId);
        dest.writeLong(seq);
        dest.writeString(appId);
        dest.writeString(appPackage);
        dest.writeString(body);
        dest.writeLong(createTime);
        dest.writeInt(userId);
        dest.writeLong(arriveTime);
        dest.writeInt(priority);
        dest.writeLong(mShowTtl);
        dest.writeInt(mInboxID);
        dest.writeInt(verifyRegId);
    }

    /**
     * Reads the columns that every stored message has; a column the table lacks keeps its
     * default. Text comes back as stored, still encoded where it was written encoded.
     */
    public void readBaseColumns(Cursor cursor) {
        // messageId comes from the globalID column, while the messageID column fills mInboxID
        // instead. The column names written here are the same strings as the GLOBAL_ID and
        // MESSAGE_ID constants.
        messageId = stringColumn(cursor, "globalID");
        // Only messageID, priority and showTtl are checked for presence first, so only those three
        // keep their field defaults (-1, HIGH and 7200) when the column is missing. Every other
        // field takes the helper fallback of null or 0.
        if (cursor.getColumnIndex("messageID") >= 0) mInboxID = intColumn(cursor, "messageID");
        messageType = intColumn(cursor, "messageType");
        appId = stringColumn(cursor, "appID");
        appPackage = stringColumn(cursor, "appPackage");
        // Any stored text other than "high" gives NORMAL. For example, "low" gives 0, "high" gives
        // 1, and SQL NULL gives 0 because stringColumn returns null and "high".equals(null) is
        // false.
        if (cursor.getColumnIndex("priority") >= 0) priority = "high".equals(stringColumn(cursor, "priority")) ? 1 : 0;
        createTime = longColumn(cursor, "createTime");
        userId = intColumn(cursor, "userId");
        // Overwrites the 7200-second default only when the table has the column; a NULL value in
        // the column still reads as 0.
        if (cursor.getColumnIndex("showTtl") >= 0) mShowTtl = longColumn(cursor, "showTtl");
        regId = stringColumn(cursor, "regId");
        // A missing or NULL column gives 0, which equals NOT_NEED_VERIFY, so the parser's
        // checkRegId would accept such a message without comparing regIds.
        verifyRegId = intColumn(cursor, "need_verify_regId");
        arriveTime = longColumn(cursor, "arriveTime");
    }

    /**
     * Looks the column up by name each time. It returns null both when the cursor lacks the column
     * (getColumnIndex gives -1) and when the value is SQL NULL, so callers cannot tell the two
     * cases apart.
     */
    public static String stringColumn(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Falls back to 0, not to INTEGER_DEFAULT_VALUE_IN_DB (-1). A missing column therefore looks
     * like NORMAL or NOT_NEED_VERIFY wherever those codes apply.
     */
    public static int intColumn(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /**
     * Falls back to 0L for a missing column or SQL NULL, so timestamps read this way are 0 rather
     * than absent.
     */
    public static long longColumn(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }
}
