/*
 * Holds the state shared by every message type: identity, display, delivery and bookkeeping
 * fields, plus a block of string keys and int constants that this class itself never reads.
 * Subclasses must supply the message type, id, global id and source. getMessageKind defaults to
 * the type, and a set of hook getters return null or 0 until a subclass overrides them. Fields are
 * public and also reachable through unchecked setters and getters. A few getters derive values:
 * the notify channel falls back to the current user id when it holds -1, the title counts as
 * absent when empty or the text "null", and the client version is matched against two fixed
 * strings.
 */
package com.heytap.mcs.taldalor.model.message;

import android.text.TextUtils;

import app.context.AppContextHolder;

import java.util.Objects;

/**
 * 基类 消息
 *
 */
public abstract class BaseMessage2 implements Cloneable {
  /**
   * Public key names. No method of this class reads any of them, so their values only matter to
   * code that uses them elsewhere.
   */
  public static final String MESSAGE_ID = "messageID";
  public static final String GLOBAL_ID = "globalID";

  public static final String UNIQUE_ID = "uniqueID";
  public static final String UNIQUE_ID_NAME = "uniqueIDName";

  public static final String TYPE = "type";
  public static final String SHOWING_TIME = "showing_time";
  public static final String SEQUENCE = "sequence";

  public static final String TASK_ID = "taskID";
  public static final String MESSAGE_STATUS = "message_status";

  public static final String EVENT_ID = "eventId";
  public static final String APP_PACKAGE = "appPackage";

  public static final String NOTIFY_ID = "notifyID";

  public static final String USER_ID = "userId";
  public static final String USER_IDENTIFIER = "userIdentifier";

  public static final String DESCRIPTION = "description";

  public static final String SCORE = "score";
  public static final String REVOKED_MESSAGE_ID = "revoked_message_id";

  public static final String DEVICE_ID = "deviceID";

  public static final String APP_MSG_ID = "appMsgId";
  public static final String APP_ID = "appID";

  public static final String CONTENT = "content";
  public static final String ACTION_TYPE = "actionType";
  public static final String ACTION_URL = "actionUrl";
  public static final String ACTION_PARAMS = "actionParams";
  public static final String CREATE_TIME = "createTime";
  public static final String EXPIRE_TIME = "expireTime";

  public static final String MESSAGE_SOURCE = "message_source";
  public static final String STATISTICS_EXTRA = "statistics_extra";
  public static final String REGISTER = "register";
  public static final String REVOKE = "revoke";

  public static final String MSG_COMMAND = "msg_command";
  public static final String FORCED_DELIVERY = "forcedDelivery";
  public static final String MESSAGE_TYPE = "messageType";

  public static final String SHOW_TTL = "showTtl";
  public static final String SENDER = "sender";

  public static final String EXTENSION = "extension";
  public static final String NOTIFICATION = "notification";
  public static final String START_DATE = "startDate";
  public static final String END_DATE = "endDate";

  public static final String TIME_RANGES = "timeRanges";
  public static final String TITLE = "title";
  public static final String SHOW_MODE = "showMode";
  public static final String LOGO = "logo";

  public static final String MINI_PROGRAM_PKG = "miniProgramPkg";
  public static final String NOTIFICATION_GROUP = "notificationGroup";
  public static final String REVOKE_MSG_TYPE = "revoke_msg_type";
  public static final String NOTIFICATION_CONDITION = "notificationCondition";
  public static final String CALL_TYPE = "call_type";
  public static final String FIRST_POST_NOTIFY_TIME = "firstPostNotifyTime";
  public static final String NOTIFICATION_GROUP_KEEP_NUMBER = "notificationGroupKeepNumber";
  public static final String POST = "post";
  public static final String REVOKE_TYPE = "revokeType";
  public static final String CHANNEL_TYPE = "channelType";
  public static final String SHOW_OVERDUE_TIME = "showOverdueTime";
  public static final String HAS_CANCELLED_TIMED_DISPLAY = "hasCancelledTimedDisplay";
  public static final String IS_MESSAGE_TIMED_DISPLAY = "isMessageTimedDisplay";
  public static final String CALL_ACTION = "call_action";
  public static final String CLICK_ACTION = "click_action";
  public static final String MESSAGE = "message";
  public static final String BIZ_APP_PACKAGE_NAME = "bizAppPackageName";
  public static final String CSC_BIZ_MACRO_MAP = "csc_biz_macro_map";
  public static final String ACTION_ACTIVITY = "action_activity";
  public static final String DISTINCT_BY_CONTENT = "distinctBycontent";

  public static final String PROFILE_ID = "profile_id";
  public static final String CATEGORY = "category";
  public static final String PRIORITY = "priority";
  public static final String IS_COMMERCIAL = "isCommercial";
  public static final String BALANCE_TIME = "balanceTime";
  public static final String ACCEPT_ACTION = "accept_action";
  public static final String CHANNEL = "channel";
  public static final String CLICK_INDEX = "clickIndex";
  public static final String REG_ID = "regId";
  public static final String RULE = "rule";
  public static final String STATE = "state";
  public static final String USER_ACTION_TYPE = "userActionType";
  public static final String USER_ACTION_MATERIAL_INDEX = "userActionMaterialIndex";
  public static final String DATA_EXTRA = "data_extra";
  public static final String ACK_TYPE = "ack_type";
  public static final String NEED_VERIFY_REG_ID = "need_verify_regId";
  public static final String EXCELLENT_RECOMMEND_TYPE = "excellent_recommend_type";
  public static final String EXCELLENT_RECOMMEND_APP_DISPLAY_NAME = "excellent_recommend_app_display_name";
  public static final String IS_NOTIFICATION_WITH_ICON = "is_notification_with_icon";
  public static final String MESSAGE_PATH_TYPE = "messagePathType";
  public static final String MESSAGE_ALARM_P2P = "message_alarm_p2p";
  public static final String MESSAGE_ALARM_APP = "message_alarm_app";
  public static final String MESSAGE_ALARM_SPT = "message_alarm_spt";
  public static final String MESSAGE_ALARM_NOTI = "message_alarm_noti";
  /**
   * Several of these share a value: DISABLED, OFF, MODE_0, MODE_DEFAULT, KIND_0 and FALSE_VALUE
   * are all 0, and the three NO_VALUE_INT constants are all -1. A comparison by value cannot tell
   * them apart.
   */
  public static final int DEVICE_FLAG_1 = 1;
  public static final int DEVICE_FLAG_2 = 2;
  public static final int DISABLED = 0;
  public static final int ENABLED = 1;
  public static final int OFF = 0;
  public static final int ON = 1;
  public static final int RATIO_50 = 50;
  public static final int RATIO_100 = 100;
  public static final long DEFAULT_LONG_VALUE = 0;
  public static final int MODE_0 = 0;
  public static final int MODE_1 = 1;
  public static final int MODE_DEFAULT = 0;
  public static final int NO_VALUE_INT = -1;
  public static final int NO_VALUE_INT_2 = -1;
  public static final int NO_VALUE_INT_3 = -1;
  public static final int VERIFY_FLAG_1 = 1;
  public static final int VERIFY_FLAG_2 = 2;
  public static final int KIND_0 = 0;
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  public static final int KIND_3 = 3;
  public static final int KIND_4 = 4;
  public static final int KIND_5 = 5;
  public static final int KIND_21 = 21;
  public static final int KIND_9 = 9;
  public static final int KIND_10 = 10;
  public static final int KIND_11 = 11;
  public static final int KIND_12 = 12;
  public static final int KIND_13 = 13;
  public static final int KIND_20 = 20;
  public static final int KIND_31 = 31;
  public static final int FALSE_VALUE = 0;
  public static final int TRUE_VALUE = 1;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;
  public static final int LEVEL_3 = 3;
  public static final int COMMAND_1 = 1;

  public static final int LIMIT_999 = 999;

  /**
   * Starts empty, so hasTitle returns false until a real title is set.
   */
  public String title = "";

  public long showTime;

  public String appId;
  public String uniqueId;
  /**
   * Starts at 1 rather than the int default of 0.
   */
  public int sendType = 1;
  /**
   * The same field backs getDeviceId, so setMessageExtra also changes the device id a caller
   * reads.
   */
  public String messageExtra;
  public String extraData;
  public int actionCount = 0;

  /**
   * Stays -1 until setNotifyId is called.
   */
  public int notifyId = -1;
  /**
   * As an int field this starts at 0, not -1. getNotifyChannel therefore returns 0 until it is
   * set, and only an explicit -1 triggers the user id fallback.
   */
  public int notifyChannel;
  /**
   * Starts empty rather than null and is also what getTaskId returns.
   */
  public String packageName = "";
  public int retryCount = 0;
  public int displayType = 0;
  public long timestamp;
  public long deliveryTime = 0;
  public int sequenceNo = 0;
  public boolean reported;
  public boolean showInNotice = true;

  public String extraText = "";
  /**
   * Starts at -1. No method in this class reads or writes it.
   */
  public int rank = -1;
  public int controlState = 0;
  public int clickCount = 0;
  /**
   * Null until setProcessLifeModel is called, so getProcessLifeModel can return null.
   */
  public MessageProcessLifeModel processLifeModel;
  /**
   * Starts empty, so isNewClientVersion is false until a matching version is set.
   */
  public String clientVersion = "";
  public String messageTag;
  /**
   * enableDisplay and showInNotice start true, while intercepted and reported start false.
   */
  public boolean enableDisplay = true;
  public boolean intercepted;

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public int getSendType() {
    return this.sendType;
  }

  public void setSendType(int sendType) {
    this.sendType = sendType;
  }

  public String getAppId() {
    return this.appId;
  }

  public void setMessageExtra(String messageExtra) {
    this.messageExtra = messageExtra;
  }

  public String getUniqueId() {
    return this.uniqueId;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  /**
   * The parsers hand the device id over as the message extra.
   */
  public String getDeviceId() {
    return this.messageExtra;
  }

  public void setExtraData(String extraData) {
    this.extraData = extraData;
  }

  public String getExtraData() {
    return this.extraData;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setSequenceNo(int sequenceNo) {
    this.sequenceNo = sequenceNo;
  }

  public void setDeliveryTime(long deliveryTime) {
    this.deliveryTime = deliveryTime;
  }

  public void setShowTime(long showTime) {
    this.showTime = showTime;
  }

  public void setDisplayType(int displayType) {
    this.displayType = displayType;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setNotifyChannel(int notifyChannel) {
    this.notifyChannel = notifyChannel;
  }

  public void setActionCount(int actionCount) {
    this.actionCount = actionCount;
  }

  public void setNotifyId(int notifyId) {
    this.notifyId = notifyId;
  }

  public void setReported(boolean reported) {
    this.reported = reported;
  }

  public void setControlState(int controlState) {
    this.controlState = controlState;
  }

  public int getActionCount() {
    return this.actionCount;
  }

  public int getSequenceNo() {
    return this.sequenceNo;
  }

  /**
   * The base returns null. Only subclasses that override it supply a description.
   */
  public String getDescription() {
    return null;
  }

  public long getShowTime() {
    return this.showTime;
  }

  public int getDisplayType() {
    return this.displayType;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public long getDeliveryTime() {
    return this.deliveryTime;
  }

  public String getPackageName() {
    return this.packageName;
  }

  /**
   * Subclasses must return their type. The base getMessageKind uses it unless overridden.
   */
  public abstract int getMessageType();

  /**
   * The kind that picks a message's processor (4103 data, 4104 notification...). A message whose
   * type already is its kind keeps this default.
   */
  public int getMessageKind() {
    return getMessageType();
  }

  public abstract String getMessageId();

  /**
   * 未设置（-1）时使用默认值
   */
  public int getNotifyChannel() {
    // Example: a stored 3 returns 3. A stored -1 returns AppContextHolder.getUserId() read at call
    // time, so the result can differ between calls if that user id changes.
    int channel = this.notifyChannel;
    return channel == -1 ? AppContextHolder.getUserId() : channel;
  }

  public String getTaskId() {
    // Returns packageName, so setPackageName changes both the package name and the task id.
    return this.packageName;
  }

  public int getNotifyId() {
    return this.notifyId;
  }

  public int getControlState() {
    return this.controlState;
  }

  public boolean isShowInNotice() {
    return this.showInNotice;
  }

  public void setClickCount(int clickCount) {
    this.clickCount = clickCount;
  }

  public int getClickCount() {
    return this.clickCount;
  }

  public String getAppPackage() {
    // Returns appId, the same value as getAppId, so setAppId changes both.
    return this.appId;
  }

  public abstract void setMessageId(String messageId);

  public int getMessageCategory() {
    // Base category is 0 unless a subclass overrides it.
    return 0;
  }

  public boolean isControlStateOn() {
    // Only exactly 1 counts as on. Values such as 0, 2 or -1 all give false.
    return this.controlState == 1;
  }

  public boolean isReported() {
    return this.reported;
  }

  public MessageProcessLifeModel getProcessLifeModel() {
    return this.processLifeModel;
  }

  public void setProcessLifeModel(MessageProcessLifeModel messageProcessLifeModel) {
    this.processLifeModel = messageProcessLifeModel;
  }

  public abstract String getGlobalId();

  public String getClientVersion() {
    return this.clientVersion;
  }

  public String getTitle() {
    return this.title;
  }

  public boolean hasTitle() {
    // Example: null or "" gives false through TextUtils.isEmpty, and the literal text "null" also
    // gives false. "News" gives true, and so does " ", because whitespace is not trimmed.
    return (TextUtils.isEmpty(this.title) || Objects.equals(this.title, "null")) ? false : true;
  }

  /**
   * Declared final, so subclasses cannot change how the retry count is read.
   */
  public final int getRetryCount() {
    return this.retryCount;
  }

  public boolean isNewClientVersion() {
    // Reads the version through getClientVersion, so a subclass overriding that getter changes
    // this result. A null version gives false, because equals is called on the literal.
    return "taldalor_new".equals(getClientVersion()) || "welsaria".equals(getClientVersion());
  }

  public boolean isEnableDisplay() {
    return this.enableDisplay;
  }

  public boolean isIntercepted() {
    return this.intercepted;
  }

  public void setClientVersion(String clientVersion) {
    this.clientVersion = clientVersion;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setEnableDisplay(boolean enableDisplay) {
    this.enableDisplay = enableDisplay;
  }

  public void setShowInNotice(boolean showInNotice) {
    this.showInNotice = showInNotice;
  }

  public void setIntercepted(boolean intercepted) {
    this.intercepted = intercepted;
  }

  /**
   * From here down, the base class returns null or 0 from these hooks. Subclasses override the
   * ones they support.
   */
  public String getNotificationGroup() {
    return null;
  }

  public abstract String getMessageSource();

  public String getMessageGroup() {
    return null;
  }

  public String getExtraParams() {
    return null;
  }

  /**
   * The value is discarded in the base class, so getExtraParams keeps returning null unless a
   * subclass overrides both methods.
   */
  public void setExtraParams(String extraParams) {
  }

  public int getMessageFlag() {
    return 0;
  }

  public String getExtraContent() {
    return null;
  }

  public String getCardId() {
    return null;
  }

  public String getChannelId() {
    return null;
  }

  public int getPushType() {
    return 0;
  }

  /**
   * group有"mcs.mini.group_"前缀时，取按"_"分割后的最后一段；若无前缀，直接返回
   */
  public String stripMiniGroupPrefix(String group) {
    // Null or empty input, and any group without the prefix, skips the block and is returned
    // unchanged.
    if (!TextUtils.isEmpty(group) && group.startsWith("mcs.mini.group_")) {
      // String.split treats "_" as a regex that matches only itself and drops trailing empty
      // strings. Example: "mcs.mini.group_chat" gives ["mcs.mini.group", "chat"], which returns
      // "chat". "mcs.mini.group_a_b" gives three parts and returns "b", dropping "a".
      String[] parts = group.split("_");
      int length = parts == null ? 0 : parts.length;
      // A one-element result leaves group unchanged. For example, "mcs.mini.group_" splits to just
      // ["mcs.mini.group"].
      if (length != 0 && length != 1) {
        // Only the last piece is kept, so any underscores inside the group's own name cut it
        // short. For example, "mcs.mini.group_x_y" gives "y".
        group = parts[length - 1];
      }
    }
    // Returns the original reference when nothing was stripped, including a null input.
    return group;
  }
}
