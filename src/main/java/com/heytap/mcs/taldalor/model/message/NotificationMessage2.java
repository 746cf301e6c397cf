/*
 * Models one pushed notification and the database row it is stored in. fromCursor rebuilds a
 * message from a row: it decrypts the package names and parses the extension and state protobuf
 * blobs into a MessageExtInfo, which the material, track and notify-id helpers then read.
 * computeDisplayStyle derives a display-style code from the style and the MaterialImages option,
 * and the is...Style predicates later test messageDisplayStyle against the groups of codes it can
 * return. For circular messages (style 8 or a loop copy), toBaseMessage and buildLoopMessage
 * produce one copy per material, overwrite its text, pictures and actions from that material, and
 * then recompute the style. copy() is shallow, so a message and its copies share the ext info,
 * option, buttons and picture list, while track URL lists and the showed-material list are built
 * on first access and cached in fields.
 */
package com.heytap.mcs.taldalor.model.message;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.heytap.mcs.cipher.AESUtil;
import com.heytap.push.proto.PushProto;
import com.heytap.push.proto.StorageProto;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.log.McsLog;
import push.PushMessage;
import com.google.gson.reflect.TypeToken;
import app.util.MapSerializer;
import util.UrlTrackUtil;

/**
 * Ordered by postTime through compareTo. The overrides map getKey to globalId, getMessageGroup to
 * channel, getNotificationGroup to notificationTag and getData to the serialized bizExt bytes of
 * the extension.
 */
public class NotificationMessage2 extends BaseMessage3 implements Comparable<NotificationMessage2>, PushMessage {

    /**
     * Tag for the error logs written when fromCursor fails to decrypt appPackage or targetPackage.
     */
    public static final String LOG_TAG = "a0";

    /**
     * Column names of the deprecated vibrate, lights and sound flags; fromCursor still reads each
     * of them as an int and treats only 1 as true.
     */
    @Deprecated
    public static final String KEY_VIBRATE = "vibrate";
    @Deprecated
    public static final String KEY_LIGHTS = "lights";
    @Deprecated
    public static final String KEY_SOUND = "sound";
    /**
     * Many of these keys are also the column names fromCursor reads; other columns, such as title,
     * content, notifyID and globalID, are read by literal names instead.
     */
    public static final String KEY_OFFLINE = "offline";
    public static final String KEY_OFFLINE_TTL = "offlineTtl";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_SUB_TITLE = "subTitle";
    public static final String KEY_SHOW_AT_LOCK_SCREEN = "showAtLockScreen";
    public static final String KEY_SHOW_AT_TOP_SCREEN = "showAtTopScreen";
    public static final String KEY_SHOW_AT_DISTURB = "showAtDisturb";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_STYLE = "style";
    public static final String KEY_PICTURE_URL = "pictureUrl";
    public static final String KEY_SORT_PRIORITY = "sortPriority";
    public static final String KEY_BADGE_COUNTER = "badgeCounter";
    public static final String KEY_HIGH_PRIORITY_COUNT = "highPriorityCount";
    public static final String KEY_HIGH_PRIORITY_START_TIME = "highPriorityStartTime";
    public static final String KEY_HIGH_PRIORITY_END_TIME = "highPriorityEndTime";
    public static final String KEY_AUTO_DELETE_MESSAGE = "autoDeleteMessage";
    public static final String KEY_POST_TIME = "postTime";
    public static final String KEY_BADGE_OPTION_TYPE = "badgeOptionType";
    public static final String KEY_IMPORTANT_LEVEL = "importantLevel";
    public static final String KEY_APP_NOTIFICATION_VERIFY = "app_notification_verify";
    public static final String KEY_DISPLAY_NUMBER = "display_number";
    public static final String KEY_ARRIVE_TIME = "arriveTime";
    public static final String KEY_LUSS_DELAY_TIME = "LussDelayTime";
    public static final String KEY_LIGHT_UP_SCREEN_SHOW = "lightUpScreenShow";
    public static final String KEY_BUTTONS = "buttons";
    public static final String KEY_USE_SECONDARY_ACTION = "useSecondaryAction";
    public static final String KEY_SECONDARY_CLICK_ACTION_TYPE = "secondaryClickActionType";
    public static final String KEY_SECONDARY_CLICK_ACTION_ACTIVITY = "secondaryClickActionActivity";
    public static final String KEY_SECONDARY_CLICK_ACTION_URL = "secondaryClickActionUrl";
    public static final String KEY_SECONDARY_ACTION_PARAMETERS = "secondaryActionParameters";
    public static final String KEY_MEDIUM_PICTURE_URL = "mediumPictureUrl";
    public static final String KEY_MULTI_PICTURE_URL = "multiPictureUrl";
    public static final String KEY_M_URL = "mUrl";
    public static final String KEY_MESSAGE_NOTIFICATION_OPTION = "messageNotificationOption";
    public static final String KEY_KEEP_NUMBER = "keep_number";
    public static final String KEY_MESSAGE_DISPLAY_STYLE = "messageDisplayStyle";
    public static final String KEY_EXPIRE_TIME = "expireTime";
    /**
     * Target type and target package columns; the package column is decrypted with AESUtil in
     * fromCursor before it is stored in targetPackage.
     */
    public static final String KEY_TARGET_TYPE = "target_type";
    public static final String KEY_TARGET_PACKAGE = "target_package";
    public static final String KEY_IS_FIRST_LAUNCH_APP = "is_first_launch_app";
    /**
     * 消息优先级，取值为normal和high
     */
    public static final String PRIORITY_NORMAL = "normal";
    /**
     * The priority field starts at this high value; fromCursor overwrites it with the stored
     * priority column.
     */
    public static final String PRIORITY_HIGH = "high";
    /**
     * Column names of the app id, the show type and the primary click action, all read by
     * fromCursor.
     */
    public static final String KEY_APP_ID = "appID";
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String KEY_ACTION_ACTIVITY = "actionActivity";
    public static final String KEY_ACTION_URL = "actionUrl";
    public static final String KEY_ACTION_PARAMS = "actionParams";
    public static final String KEY_SHOW_TYPE = "showType";

    /**
     * Style values; isCopyMode, the isTypeCode checks, getMessageType and fillPictures compare
     * style against the same numbers written as literals.
     */
    public static final int STYLE_5 = 5;
    public static final int STYLE_6 = 6;
    public static final int STYLE_7 = 7;
    public static final int STYLE_8 = 8;
    public static final int STYLE_9 = 9;
    public static final int STYLE_10 = 10;
    public static final int STYLE_11 = 11;
    public static final int STYLE_12 = 12;
    public static final int STYLE_15 = 15;
    /**
     * On/off values; the boolean columns in fromCursor are read as int == 1, so any stored value
     * other than 1 counts as off.
     */
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    /**
     * needsShowCheck is true for any showType other than 0.
     */
    public static final int SHOW_TYPE_0 = 0;
    public static final int SHOW_TYPE_1 = 1;
    /**
     * These defaults equal the initial values of keepNumber (3), importantLevel (5) and
     * badgeCounter (-1) below.
     */
    public static final int KEEP_NUMBER_DEFAULT = 3;
    public static final int IMPORTANT_LEVEL_DEFAULT = 5;
    public static final int IMPORTANT_LEVEL_7 = 7;
    public static final int BADGE_COUNTER_DEFAULT = -1;
    public static final int BADGE_OPTION_TYPE_1 = 1;
    public static final int BADGE_OPTION_TYPE_0 = 0;
    /**
     * Codes that computeDisplayStyle returns, with 0 meaning that none of its cases matched. Each
     * is...Style predicate tests messageDisplayStyle against the codes of one branch of
     * computeDisplayStyle.
     */
    public static final int DISPLAY_STYLE_0 = 0;
    public static final int DISPLAY_STYLE_1 = 1;
    public static final int DISPLAY_STYLE_2 = 2;
    public static final int DISPLAY_STYLE_3 = 3;
    public static final int DISPLAY_STYLE_4 = 4;
    public static final int DISPLAY_STYLE_5 = 5;
    public static final int DISPLAY_STYLE_6 = 6;
    public static final int DISPLAY_STYLE_7 = 7;
    public static final int DISPLAY_STYLE_8 = 8;
    public static final int DISPLAY_STYLE_9 = 9;
    public static final int DISPLAY_STYLE_10 = 10;
    public static final int DISPLAY_STYLE_11 = 11;
    public static final int DISPLAY_STYLE_20 = 20;
    public static final int DISPLAY_STYLE_21 = 21;
    public static final int DISPLAY_STYLE_22 = 22;
    public static final int DISPLAY_STYLE_23 = 23;
    public static final int DISPLAY_STYLE_24 = 24;
    public static final int DISPLAY_STYLE_25 = 25;
    public static final int DISPLAY_STYLE_26 = 26;
    public static final int DISPLAY_STYLE_27 = 27;
    public static final int DISPLAY_STYLE_28 = 28;
    public static final int DISPLAY_STYLE_29 = 29;
    public static final int DISPLAY_STYLE_30 = 30;
    public static final int DISPLAY_STYLE_31 = 31;
    public static final int DISPLAY_STYLE_32 = 32;
    public static final int DISPLAY_STYLE_33 = 33;
    public static final int DISPLAY_STYLE_34 = 34;
    public static final int DISPLAY_STYLE_35 = 35;
    public static final int DISPLAY_STYLE_36 = 36;
    public static final int DISPLAY_STYLE_37 = 37;
    public static final int DISPLAY_STYLE_38 = 38;
    public static final int DISPLAY_STYLE_39 = 39;
    public static final int DISPLAY_STYLE_40 = 40;
    public static final int DISPLAY_STYLE_41 = 41;
    public static final int DISPLAY_STYLE_42 = 42;
    public static final int DISPLAY_STYLE_43 = 43;
    public static final int DISPLAY_STYLE_44 = 44;
    public static final int DISPLAY_STYLE_45 = 45;
    /**
     * Codes 47 to 49 are only tested together with style 15: 47 and 48 by isTypeCode15Timed, 49 by
     * isTypeCode15Special.
     */
    public static final int DISPLAY_STYLE_46 = 46;
    public static final int DISPLAY_STYLE_47 = 47;
    public static final int DISPLAY_STYLE_48 = 48;
    public static final int DISPLAY_STYLE_49 = 49;
    public static final int TYPE_1024 = 1024;
    public static final int TYPE_1025 = 1025;
    public static final int TYPE_1026 = 1026;
    public static final int TYPE_1027 = 1027;
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_5 = 5;
    public static final int EXT_TYPE_INVALID = -1;
    public static final int EXT_TYPE_0 = 0;
    public static final int EXT_TYPE_1 = 1;
    public static final int EXT_TYPE_2 = 2;
    public static final int EXT_TYPE_3 = 3;
    public static final int EXT_TYPE_4 = 4;
    public static final int EXT_TYPE_5 = 5;
    public static final int EXT_TYPE_7 = 7;
    public static final int EXT_TYPE_9 = 9;
    public static final int EXT_TYPE_10 = 10;
    public static final int EXT_TYPE_11 = 11;
    public static final int EXT_TYPE_12 = 12;
    /**
     * isTargetedMessage and isDownloadAction test targetType == 1, while isDownloadMessage treats
     * any non-zero value as a download.
     */
    public static final int TARGET_TYPE_0 = 0;
    public static final int TARGET_TYPE_1 = 1;
    /**
     * hasOptionTypeTwo compares the option's type with 2 written as a literal, not with these
     * constants.
     */
    public static final int OPTION_TYPE_1 = 1;
    public static final int OPTION_TYPE_2 = 2;
    public static final int OPTION_TYPE_3 = 3;
    public static final int OPTION_TYPE_4 = 4;

    public String appId;

    public String title;

    public String content;

    public String priority = "high";

    /**
     * Primary click action. fromCursor reads it from its columns, and applyActions replaces it
     * from a material's thirdActionInfo, clearing it to 0 and nulls when the material has none.
     */
    public int actionType = 0;
    public String actionActivity = "";
    public String actionUrl = "";
    public String actionParams = "";

    /**
     * needsShowCheck is true whenever this is non-zero, and getTimedDisplayType reports it as a
     * decimal string.
     */
    public int showType;

    public long startTime;

    public long endTime;

    /**
     * buildLoopMessage replaces this on its copy with the material's head icon URL, or with null
     * when the material has no head icon.
     */
    public String logoUrl = "";

    @Deprecated
    public boolean vibrate = true;

    @Deprecated
    public boolean lights = true;

    @Deprecated
    public boolean sound = true;

    /**
     * 是否在锁定屏幕展示
     */
    public boolean showAtLockScreen = true;

    /**
     * 是否在顶部展示
     */
    public boolean showAtTopScreen = true;

    /**
     * 是否勿扰模式展示
     */
    public boolean showAtDisturb = true;

    public boolean forcedDelivery = true;

    public boolean distinctByContent = false;

    public boolean offline = true;

    public long offlineTtl = 3600L;

    /**
     * Set at construction to the current wall-clock time in milliseconds; fromCursor and copy()
     * overwrite it with the stored or original value.
     */
    public long createTime = System.currentTimeMillis();

    public String subTitle = "";

    public String channel;

    /**
     * Drives the type checks: isCopyMode tests 8, the isTypeCode methods test 6, 7, 9, 10, 11, 12
     * and 15, getMessageType maps several values to codes, and fillPictures acts on 3, 4 and 5.
     */
    public int style;
    public String pictureUrl;

    public String sortPriority;

    public int badgeCounter = -1;

    // 高优先级消息展示次数
    public int highPriorityCount;

    // 高优先级展示起始时间
    public long highPriorityStartTime;

    // 高优先级展示结束时间
    public long highPriorityEndTime;

    public int sortLevel;

    public int importantLevel = 5;

    public int autoDeleteMessage = 0;

    public int keepNumber = 3;

    public int badgeOptionType;

    public boolean appNotificationVerify;

    public int displayNumber = -1;

    public boolean pendingUpdate;

    public long arriveTime;

    public int lussDelayTime = 7200;

    public boolean lightUpScreenShow;

    /**
     * Starts true and is not among the columns fromCursor reads; isTaskEnabledSwitch requires it
     * together with a non-zero target type.
     */
    public boolean lussShow = true;

    /**
     * Stored as a JSON array in the buttons column through parseButtons and buttonsToJson; a loop
     * copy takes the material's buttonList instead.
     */
    public List<ButtonMessage> buttons;

    // 二次交互，是否开启二次交互开关
    public boolean useSecondaryAction;

    // 二次交互，跳转类型
    public int secondaryClickActionType;

    // 二次交互，跳转的activity
    public String secondaryClickActionActivity;

    // 二次交互，跳转的url
    public String secondaryClickActionUrl;

    // 二次交互，跳转的参数
    public String secondaryActionParameters;

    public String shortContent;

    public String mediumPictureUrl;

    /**
     * Stored as a JSON string array in the multi-picture column; fillPictures replaces it only
     * when the style is 5.
     */
    public List<String> pictureUrls;

    /**
     * When the extension carries no tracks, parseTracksFromExtra uses this as the single click
     * track.
     */
    public String mUrl;

    /**
     * getBizAppPackageName writes appPackage here on the first read that finds it empty, so later
     * reads return that value without checking again.
     */
    public String bizAppPackageName;

    /**
     * Options object read by computeDisplayStyle and the option predicates; every one of those
     * predicates returns false when it is null. copy() hands the same object to the copy.
     */
    public MaterialImages notificationOption;

    public long preloadTime = -1L;

    /**
     * Code chosen by computeDisplayStyle, or 0 when no case applies. For style 15 holding 47 or
     * 48, computeDisplayStyle returns the stored value unchanged.
     */
    public int messageDisplayStyle = 0;

    /**
     * Read from the expireTime column; hasExpireTime tests showTtl, not this field.
     */
    public long expireTime;

    /**
     * isRecommendMessage is true for any non-zero value.
     */
    public int excellentRecommendType = 0;

    public String excellentRecommendAppName;

    public int notificationGroupKeepNumber = -1;

    /**
     * Holds the parsed extension and state protos, the materials and the report map. fromCursor
     * sets one even when both blobs are missing or unparsable. getLoopShowedIndex,
     * getLastShowedMaterialIndex and getNotifyIdInExtra dereference it without a check, so it must
     * be set before they run.
     */
    public MessageExtInfo messageExtInfo;

    /**
     * -1 until the store or a message's JSON gives one: a pushed notification carries none, and is
     * saved under its notify id once past the duplicate check.
     */
    public int messageId = -1;

    public String taskId;

    /**
     * Kept as read from the row. fromCursor decrypts its value only to fill an empty
     * bizAppPackageName, and applyActions compares it with the option's target package.
     */
    public String appPackage;

    public String registerId;

    public boolean verifyRegistrationId;

    public String deviceId;

    public int userId;

    public String messageSource;

    public String miniProgramPkg;

    /**
     * Read from the post column and returned by getPost.
     */
    public int postStatus;

    /**
     * Sort key of compareTo.
     */
    public long postTime;

    /**
     * hasExpireTime is true when this is positive.
     */
    public long showTtl;

    public int channelType;

    public String channelId;

    /**
     * Stored in the notificationGroup column and returned by getNotificationGroup.
     */
    public String notificationTag;

    public int isCommercial;

    /**
     * Int flag; setTimedDisplayState parses it from a string, so a non-numeric string throws
     * NumberFormatException.
     */
    public int isMessageTimedDisplay;

    public int hasCancelledTimedDisplay;

    public boolean notificationWithIcon;

    public boolean displayable;

    public boolean distinctByMessageId;

    /**
     * A loop copy takes this message's sourceKey, while copy() itself does not carry it over.
     */
    public String sourceKey;

    /**
     * Stored as a real column and narrowed to float in fromCursor.
     */
    public float score;

    /**
     * 0 by default. copy() does not assign it, so a copy starts with target type 0.
     */
    public int targetType = 0;

    public String targetPackage;

    /**
     * Deserialized by MapSerializer from the csc_biz_macro_map blob in fromCursor.
     */
    public Map<String, String> bizMacroMap;

    /**
     * Created on the first putReportParam. While it is null, getReportParams returns a fresh empty
     * map, so writes to that map are not kept.
     */
    public Map<String, String> reportParams;

    public boolean filterMessagesContent;

    public boolean firstLaunchApp;

    /**
     * Cache behind getShowedMaterials; null means it has not been built yet.
     * setShowedMaterialIndexes resets it, but setMessageExtInfo does not.
     */
    public List<MaterialInfo> cachedMaterials;

    /**
     * getExtraTags returns a new empty list while this is null, so adding to that list does not
     * store anything.
     */
    public List<String> extraTags;

    public long showingTime;

    public long taldalorShowType = -1L;

    /**
     * Starts at -1. fromCursor reads it from message_status, and toBaseMessage writes the index of
     * the next loop material into its result here.
     */
    public int messageStatus = -1;

    public long lastShowTime = -1L;

    public int rankPosition = -1;

    /**
     * Set on copies made by buildLoopMessage so that isCopyMode stays true after the material's
     * style replaces style 8.
     */
    public boolean loopCopy = false;

    public boolean displayCopy = false;

    public String extraInfo;

    /**
     * Track lists built lazily by parseTracksFromExtra from the extension's tracks, with the
     * $ptkt$ placeholder filled in; clearTracks empties the click and broadcast lists.
     */
    public List<String> clickTrackList;

    public List<String> broadcastTrackList;

    public List<String> downloadTrackList;

    public long showStyleFlags;

    /**
     * Inverse of parseButtons; toString uses it to print the buttons.
     */
    public static String buttonsToJson(List<ButtonMessage> buttonList) {
        return new Gson().toJson(buttonList);
    }

    /**
     * Inverse of parseStringList, for a list of strings such as the picture URLs.
     */
    public static String listToJson(List<String> stringList) {
        return new Gson().toJson(stringList);
    }

    /**
     * The TypeToken keeps the element type across erasure, so Gson builds ButtonMessage objects
     * rather than maps. A null column gives a null list, because Gson returns null for a null
     * string.
     */
    public static List<ButtonMessage> parseButtons(String buttonsJson) {
        return (List) new Gson().fromJson(
                buttonsJson, new TypeToken<ArrayList<ButtonMessage>>() {}.getType());
    }

    /**
     * Same pattern for a JSON string array; fromCursor uses it for the multi-picture column.
     */
    public static List<String> parseStringList(String stringList) {
        return (List) new Gson().fromJson(
                stringList, new TypeToken<ArrayList<String>>() {}.getType());
    }

    /**
     * The annotation silences the lint warning that getColumnIndex may return -1, so each column
     * read here must exist in the row. The method reads the cursor's current row, so the caller
     * positions the cursor first.
     */
    @SuppressLint("Range")
    public static NotificationMessage2 fromCursor(Cursor cursor) {
        // A null or closed cursor gives null rather than a message.
        if ((null == cursor) || cursor.isClosed()) {
            return null;
        }
        NotificationMessage2 message = new NotificationMessage2();

        message.globalId = cursor.getString(cursor.getColumnIndex("globalID"));
        message.messageId = cursor.getInt(cursor.getColumnIndex("messageID"));
        message.taskId = cursor.getString(cursor.getColumnIndex("taskID"));
        message.appPackage = cursor.getString(cursor.getColumnIndex("appPackage"));
        message.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APP_ID)));
        message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        message.setActionActivity(cursor.getString(cursor.getColumnIndex(KEY_ACTION_ACTIVITY)));
        message.setActionType(cursor.getInt(cursor.getColumnIndex(KEY_ACTION_TYPE)));
        message.setActionParams(cursor.getString(cursor.getColumnIndex(KEY_ACTION_PARAMS)));
        message.setActionUrl(cursor.getString(cursor.getColumnIndex(KEY_ACTION_URL)));
        message.setCreateTime(cursor.getLong(cursor.getColumnIndex(KEY_CREATE_TIME)));
        message.setStartTime(cursor.getLong(cursor.getColumnIndex(KEY_START_TIME)));
        message.setEndTime(cursor.getLong(cursor.getColumnIndex(KEY_END_TIME)));
        message.setLights(cursor.getInt(cursor.getColumnIndex(KEY_LIGHTS)) == 1);
        message.setSound(cursor.getInt(cursor.getColumnIndex(KEY_SOUND)) == 1);
        message.setVibrate(cursor.getInt(cursor.getColumnIndex(KEY_VIBRATE)) == 1);
        message.setContent(cursor.getString(cursor.getColumnIndex("content")));
        message.setForcedDelivery(cursor.getInt(cursor.getColumnIndex("forcedDelivery")) == 1);
        message.setDistinctByContent(cursor.getInt(cursor.getColumnIndex("distinctBycontent")) == 1);
        message.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
        message.setLogoUrl(cursor.getString(cursor.getColumnIndex("logo")));
        message.setOffline(cursor.getInt(cursor.getColumnIndex(KEY_OFFLINE)) == 1);
        message.setOfflineTtl(cursor.getLong(cursor.getColumnIndex(KEY_OFFLINE_TTL)));
        message.setShowType(cursor.getInt(cursor.getColumnIndex(KEY_SHOW_TYPE)));
        message.postStatus = cursor.getInt(cursor.getColumnIndex("post"));
        message.miniProgramPkg = cursor.getString(cursor.getColumnIndex("miniProgramPkg"));
        message.setSubTitle(cursor.getString(cursor.getColumnIndex(KEY_SUB_TITLE)));
        message.setShowAtLockScreen(cursor.getInt(cursor.getColumnIndex(KEY_SHOW_AT_LOCK_SCREEN)) == 1);
        message.setShowAtTopScreen(cursor.getInt(cursor.getColumnIndex(KEY_SHOW_AT_TOP_SCREEN)) == 1);
        message.setShowAtDisturb(cursor.getInt(cursor.getColumnIndex(KEY_SHOW_AT_DISTURB)) == 1);
        message.timeZone = cursor.getString(cursor.getColumnIndex("timeZone"));
        message.regionCode = cursor.getString(cursor.getColumnIndex("regionCode"));
        message.language = cursor.getString(cursor.getColumnIndex("language"));
        message.setChannel(cursor.getString(cursor.getColumnIndex(KEY_CHANNEL)));
        message.setStyle(cursor.getInt(cursor.getColumnIndex(KEY_STYLE)));
        message.setPictureUrl(cursor.getString(cursor.getColumnIndex(KEY_PICTURE_URL)));
        message.setSortPriority(cursor.getString(cursor.getColumnIndex(KEY_SORT_PRIORITY)));
        message.setBadgeCounter(cursor.getInt(cursor.getColumnIndex(KEY_BADGE_COUNTER)));
        message.setHighPriorityCount(cursor.getInt(cursor.getColumnIndex(KEY_HIGH_PRIORITY_COUNT)));
        message.setHighPriorityStartTime(cursor.getLong(cursor.getColumnIndex(KEY_HIGH_PRIORITY_START_TIME)));
        message.setHighPriorityEndTime(cursor.getLong(cursor.getColumnIndex(KEY_HIGH_PRIORITY_END_TIME)));
        message.notifyId = cursor.getInt(cursor.getColumnIndex("notifyID"));
        // The id it is shown under is not stored: the savers' rule, notifyId + 4096, as for a new message.
        message.retryCount = message.notifyId + 4096;
        message.showTtl = cursor.getLong(cursor.getColumnIndex("showTtl"));
        message.setImportantLevel(cursor.getInt(cursor.getColumnIndex(KEY_IMPORTANT_LEVEL)));
        message.channelType = cursor.getInt(cursor.getColumnIndex("channelType"));
        message.setAutoDeleteMessage(cursor.getInt(cursor.getColumnIndex(KEY_AUTO_DELETE_MESSAGE)));
        message.postTime = cursor.getLong(cursor.getColumnIndex(KEY_POST_TIME));
        message.setBadgeOptionType(cursor.getInt(cursor.getColumnIndex(KEY_BADGE_OPTION_TYPE)));
        message.setAppNotificationVerify(cursor.getInt(cursor.getColumnIndex(KEY_APP_NOTIFICATION_VERIFY)) == 1);
        message.setDisplayNumber(cursor.getInt(cursor.getColumnIndex(KEY_DISPLAY_NUMBER)));

        message.isMessageTimedDisplay = cursor.getInt(cursor.getColumnIndex("isMessageTimedDisplay"));
        message.hasCancelledTimedDisplay = cursor.getInt(cursor.getColumnIndex("hasCancelledTimedDisplay"));

        message.setArriveTime(cursor.getLong(cursor.getColumnIndex(KEY_ARRIVE_TIME)));
        message.setLussDelayTime(cursor.getInt(cursor.getColumnIndex(KEY_LUSS_DELAY_TIME)));
        message.setLightUpScreenShow(cursor.getInt(cursor.getColumnIndex(KEY_LIGHT_UP_SCREEN_SHOW)) == 1);

        message.setButtons(parseButtons(cursor.getString(cursor.getColumnIndex(KEY_BUTTONS))));
        message.setUseSecondaryAction(cursor.getInt(cursor.getColumnIndex(KEY_USE_SECONDARY_ACTION)) == 1);
        message.setSecondaryClickActionType(cursor.getInt(cursor.getColumnIndex(KEY_SECONDARY_CLICK_ACTION_TYPE)));
        message.setSecondaryClickActionActivity(cursor.getString(cursor.getColumnIndex(KEY_SECONDARY_CLICK_ACTION_ACTIVITY)));
        message.setSecondaryClickActionUrl(cursor.getString(cursor.getColumnIndex(KEY_SECONDARY_CLICK_ACTION_URL)));
        message.setSecondaryActionParameters(cursor.getString(cursor.getColumnIndex(KEY_SECONDARY_ACTION_PARAMETERS)));
        message.setMediumPictureUrl(cursor.getString(cursor.getColumnIndex(KEY_MEDIUM_PICTURE_URL)));
        message.setPictureUrls(parseStringList(cursor.getString(cursor.getColumnIndex(KEY_MULTI_PICTURE_URL))));
        message.setMUrl(cursor.getString(cursor.getColumnIndex(KEY_M_URL)));
        message.setNotificationOption(MaterialImages.fromJson(
                cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_NOTIFICATION_OPTION))));
        message.setKeepNumber(cursor.getInt(cursor.getColumnIndex(KEY_KEEP_NUMBER)));
        message.notificationTag = cursor.getString(cursor.getColumnIndex("notificationGroup"));
        message.setMessageDisplayStyle(cursor.getInt(cursor.getColumnIndex(KEY_MESSAGE_DISPLAY_STYLE)));
        message.setExpireTime(cursor.getLong(cursor.getColumnIndex(KEY_EXPIRE_TIME)));
        message.setBizAppPackageName(cursor.getString(cursor.getColumnIndex("bizAppPackageName")));
        message.deviceId = cursor.getString(cursor.getColumnIndex("deviceID"));
        message.setNotificationGroupKeepNumber(cursor.getInt(cursor.getColumnIndex("notificationGroupKeepNumber")));
        // 商业化插卡标识
        message.isCommercial = cursor.getInt(cursor.getColumnIndex("isCommercial"));

        // The extension blob is parsed into a MessageExtra proto. A null blob or a parse error
        // leaves extra null, and the error is logged only when logging is on.
        byte[] extensionBytes = cursor.getBlob(cursor.getColumnIndex("extension"));
        message.messageSource = cursor.getString(cursor.getColumnIndex("message_source"));

        StorageProto.MessageExtra extra = null;
        if (null != extensionBytes) {
            try {
                extra = StorageProto.MessageExtra.parseFrom(extensionBytes);
            } catch (InvalidProtocolBufferException e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("parse message extra fail:" + e);
                }
            }
        }
        // The state blob is parsed the same way into a MessageState proto, and it too stays null
        // on a missing blob or a parse error.
        byte[] stateInput = cursor.getBlob(cursor.getColumnIndex("state"));

        StorageProto.MessageState state = null;

        if (stateInput != null) {
            try {
                state = StorageProto.MessageState.parseFrom(stateInput);
            } catch (InvalidProtocolBufferException e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("parse message extra fail:" + e);
                }
            }
        }

        // Either proto may be null here; MessageExtInfo is still created, so the helpers find a
        // holder and only its contents are missing.
        message.setMessageExtInfo(new MessageExtInfo(extra, state));

        // An empty bizAppPackageName is taken from the decrypted appPackage. If decryption throws,
        // the field stays empty and the getter later falls back to the raw appPackage.
        if (TextUtils.isEmpty(message.bizAppPackageName)) {
            try {
                message.setBizAppPackageName(AESUtil.decrypt(message.appPackage));
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorTagged(LOG_TAG, "parse message appPackage fail " + e);
                }
            }
        }
        message.setExcellentRecommendType(cursor.getInt(cursor.getColumnIndex("excellent_recommend_type")));
        message.setExcellentRecommendAppName(cursor.getString(cursor.getColumnIndex("excellent_recommend_app_display_name")));
        message.userId = cursor.getInt(cursor.getColumnIndex("userId"));
        message.setTargetType(cursor.getInt(cursor.getColumnIndex(KEY_TARGET_TYPE)));
        // A decryption failure is logged and leaves targetPackage at its default null.
        try {
            message.setTargetPackage(AESUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_TARGET_PACKAGE))));
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(LOG_TAG, "parse message targetPackageName fail " + e);
            }
        }
        message.setMessageStatus(cursor.getInt(cursor.getColumnIndex("message_status")));
        message.setScore((float) cursor.getDouble(cursor.getColumnIndex("score")));
        message.setBizMacroMap(MapSerializer.deserializeMap(
                cursor.getBlob(cursor.getColumnIndex("csc_biz_macro_map"))));
        message.setShowingTime(cursor.getLong(cursor.getColumnIndex("showing_time")));
        message.setFirstLaunchApp(cursor.getInt(cursor.getColumnIndex(KEY_IS_FIRST_LAUNCH_APP)) == 1);
        return message;
    }

    // 根据插卡样式和通知选项计算展示样式编号
    public static int computeDisplayStyle(NotificationMessage2 message) {
        // Starts at 0, the result when no case matches; a null message also gives 0.
        int displayStyle = 0;
        if (null == message) {
            return 0;
        }
        // Style 6 is decided on its own. The combined flag-and-material case comes before the flag
        // alone and the material alone, because isWithActionAndOption holds only when both do.
        // Example: flag on and fromMaterial true give 11; both off with option type three give 25;
        // nothing set gives 10.
        if (message.isTypeCode6()) {
            displayStyle = message.isWithActionAndOption() ? 11 : message.hasOptionFlag() ? 34
                    : message.isFromMaterial() ? 41 : message.isOptionTypeThree() ? 25 : 10;
        } else {
            // Option type 2 or style 7 takes the else branch, which picks 9, 33, 40 or 24 in that
            // order and otherwise falls through to 4 at the end.
            if (!message.hasOptionTypeTwo() && !message.isTypeCode7()) {
                // A pickup text with a positive pickup count outranks every timed and typed case
                // below it.
                if (message.hasOptionPickup()) {
                    return message.isWithActionAndOption() ? 6 : message.hasOptionFlag() ? 30
                            : message.isFromMaterial() ? 37 : message.isOptionTypeThree() ? 21
                            : message.isTypeCode9() ? 26 : 1;
                }
                // Without a positive timed value, the timed option, the typed image and the
                // style-15 case are tried in that order before the generic action, flag and
                // material cases.
                if (!message.isTimedPositive()) {
                    if (message.isTimedOption()) {
                        return message.isWithActionAndOption() ? 8 : message.hasOptionFlag() ? 32
                                : message.isFromMaterial() ? 39 : message.isOptionTypeThree() ? 23 : 3;
                    }
                    // A typed image counts only when autoDeleteMessage is 1 or the typed count is
                    // positive; otherwise 0 is returned and the later cases are skipped.
                    // getNotificationOption() cannot be null here, because isTypedOptionFour
                    // already checked it.
                    if (message.isTypedOptionFour()) {
                        if (message.getAutoDeleteMessage() != 1
                                && message.getNotificationOption().getTypedCount() <= 0) {
                            return displayStyle;
                        }
                        return message.isWithActionAndOption() ? 7 : message.hasOptionFlag() ? 31
                                : message.isFromMaterial() ? 38 : message.isOptionTypeThree() ? 22 : 2;
                    }
                    // For style 15 already holding 47 or 48, the stored code is returned
                    // unchanged.
                    if (message.isTypeCode15Timed()) {
                        return message.getMessageDisplayStyle();
                    }
                    // The generic cases split by style. For example, flag and material together
                    // give 27 on style 9, 43 on style 12 and 5 otherwise.
                    if (message.isWithActionAndOption()) {
                        return message.isTypeCode9() ? 27 : message.isTypeCode12() ? 43 : 5;
                    }
                    if (message.hasOptionFlag()) {
                        return message.isTypeCode9() ? 35 : message.isTypeCode12() ? 44 : 29;
                    }
                    if (message.isFromMaterial()) {
                        return message.isTypeCode9() ? 42 : message.isTypeCode12() ? 45 : 36;
                    }
                    // Option type three alone gives 20; with none of these the result stays 0.
                    if (message.isOptionTypeThree()) {
                        displayStyle = 20;
                    }
                    return displayStyle;
                }
                // Positive timed value: the same order as the option-type-2 branch, then style 9
                // gives 28 and style 12 gives 46, and anything else falls through to 4.
                if (message.isWithActionAndOption()) {
                    return 9;
                }
                if (message.hasOptionFlag()) {
                    return 33;
                }
                if (message.isFromMaterial()) {
                    return 40;
                }
                if (message.isOptionTypeThree()) {
                    return 24;
                }
                if (message.isTypeCode9()) {
                    return 28;
                }
                if (message.isTypeCode12()) {
                    return 46;
                }
            } else {
                if (message.isWithActionAndOption()) {
                    return 9;
                }
                if (message.hasOptionFlag()) {
                    return 33;
                }
                if (message.isFromMaterial()) {
                    return 40;
                }
                if (message.isOptionTypeThree()) {
                    return 24;
                }
            }
            // Reached from both the positive-timed branch and the option-type-2 branch when none
            // of their cases returned.
            displayStyle = 4;
        }
        return displayStyle;
    }

    /**
     * Returns null unless the message is in copy mode. The current loop material must exist,
     * because getCurrentMaterial returns null without ext info and its fields are read directly.
     */
    public NotificationMessage2 buildLoopMessage() {
        if (isCopyMode()) {
            // copy() is shallow, so the option fetched below is the same object this message
            // holds, unless that option was null.
            NotificationMessage2 message = copy();
            message.loopCopy = true;
            MaterialInfo material = getCurrentMaterial();
            // Text and style come from the material; fillPictures below uses this new style.
            message.setStyle(material.style);
            message.setTitle(material.title);
            message.setSubTitle(material.subTitle);
            message.setContent(material.content);
            MaterialImages option = message.getNotificationOption();
            // A missing option is created and attached to the copy only, so the original keeps
            // none.
            if (option == null) {
                option = new MaterialImages();
                message.setNotificationOption(option);
            }
            option.setMaterialKey(material.materialId);
            // Must run after the option exists, because applyActions writes the material's first
            // action into it.
            applyActions(message, material, option);
            fillPictures(message, material);
            if (material.getHeadIconImage() != null) {
                message.setLogoUrl(material.getHeadIconImage().getUrl());
            } else {
                message.setLogoUrl(null);
            }
            // A material carries no badge, label value or typed image, so the copy clears them.
            option.setBadgeText(null);
            option.setBadgeIconUrl(null);
            option.setDisplayMode(1);
            if (material.getLabelImage() != null) {
                option.setLabelImageUrl(material.getLabelImage().getUrl());
            } else {
                option.setLabelImageUrl(null);
            }
            option.setLabelValue(null);
            option.setTypedImageUrl(null);
            // Marks the option as coming from a material, which makes isFromMaterial true for
            // computeDisplayStyle below.
            option.setFromMaterial(true);
            message.setButtons(material.buttonList);
            // Recomputed last, after the style and the option are final, because the code depends
            // on the new style and on every option predicate.
            message.setMessageDisplayStyle(computeDisplayStyle(message));
            message.setSourceKey(getSourceKey());
            return message;
        }
        return null;
    }

    /**
     * Null without ext info; isStateSaved checks this result.
     */
    public StorageProto.MessageState getMessageState() {
        MessageExtInfo extInfo = messageExtInfo;
        if (extInfo != null) {
            return extInfo.getMessageState();
        }
        return null;
    }

    /**
     * Same test as isDownloadAction; getMessageType checks it only after styles 8 to 10.
     */
    public boolean isTargetedMessage() {
        return targetType == 1;
    }

    public void setBadgeCounter(int badgeCounter) {
        this.badgeCounter = badgeCounter;
    }

    public void setSecondaryClickActionType(int type) {
        this.secondaryClickActionType = type;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    /**
     * When true, computeDisplayStyle takes its option-type-2 branch.
     */
    public boolean hasOptionTypeTwo() {
        return notificationOption != null && notificationOption.getOptionType() == 2;
    }

    public void setBadgeOptionType(int badgeOptionType) {
        this.badgeOptionType = badgeOptionType;
    }

    public void setSecondaryClickActionUrl(String url) {
        this.secondaryClickActionUrl = url;
    }

    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    public boolean isFilterMessagesContent() {
        return filterMessagesContent;
    }

    public void setBizAppPackageName(String bizAppPackageName) {
        this.bizAppPackageName = bizAppPackageName;
    }

    public void setShowAtDisturb(boolean showAtDisturb) {
        this.showAtDisturb = showAtDisturb;
    }

    public String getActionActivity() {
        return actionActivity;
    }

    /**
     * Notify id for the material at the ext info's click index, so it requires ext info. Outside
     * copy mode and style 10, computeNotifyId ignores the index.
     */
    public int getNotifyIdInExtra() {
        return computeNotifyId(messageExtInfo.getClickMaterialIndex());
    }

    public boolean isFirstLaunchApp() {
        return firstLaunchApp;
    }

    public void setBizMacroMap(Map<String, String> bizMacroMap) {
        this.bizMacroMap = bizMacroMap;
    }

    public void setShowAtLockScreen(boolean showAtLockScreen) {
        this.showAtLockScreen = showAtLockScreen;
    }

    public String getActionParams() {
        return actionParams;
    }

    /**
     * Same result as getTemplate: the material at the loop position kept by the ext info, or null
     * without ext info.
     */
    public MaterialInfo getCurrentMaterial() {
        if (messageExtInfo != null) {
            return messageExtInfo.getLoopShowedMaterial();
        }
        return null;
    }

    public boolean isForcedDelivery() {
        return forcedDelivery;
    }

    public void setButtons(List<ButtonMessage> buttons) {
        this.buttons = buttons;
    }

    public void setShowAtTopScreen(boolean showAtTopScreen) {
        this.showAtTopScreen = showAtTopScreen;
    }

    public int getActionType() {
        return actionType;
    }

    public List<String> getExtraTags() {
        return extraTags != null ? extraTags : new ArrayList<>();
    }

    /**
     * Matches exactly the codes computeDisplayStyle returns from its option-type-2/style-7 branch
     * and its positive-timed branch, including the fallback 4.
     */
    public boolean isFilterTopStyle() {
        int displayStyle = messageDisplayStyle;
        return displayStyle == 4 || displayStyle == 9 || displayStyle == 33 || displayStyle == 40
                || displayStyle == 24 || displayStyle == 28 || displayStyle == 46;
    }

    /**
     * Passes the flag to the ext info's setClickMaterialIndex and returns its answer; false
     * without ext info.
     */
    public boolean hasSpecialFlag(int flag) {
        if (messageExtInfo != null) {
            return messageExtInfo.setClickMaterialIndex(flag);
        }
        return false;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    @Override
    public int getMessageType() {
        // Styles 8, 9 and 10 are tested before the target type, so a targeted message with one of
        // these styles gets the style's code. A targeted message of style 11 or 12 gets the
        // targeted code, and any other message gets the default.
        if (getStyle() == 8) {
            return 4111;
        }
        if (getStyle() == 9) {
            return 4112;
        }
        if (getStyle() == 10) {
            return 4113;
        }
        if (isTargetedMessage()) {
            return 4197;
        }
        if (getStyle() == 11) {
            return 4114;
        }
        if (getStyle() == 12) {
            return 4149;
        }
        return 4104;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * Joins the tags with |; no tags give an empty string.
     */
    public String joinExtraTags() {
        List<String> tags = getExtraTags();
        return String.join("|", tags);
    }

    /**
     * The codes of computeDisplayStyle's typed-image branch.
     */
    public boolean isTypedOptionFourStyle() {
        int displayStyle = messageDisplayStyle;
        return displayStyle == 2 || displayStyle == 7 || displayStyle == 31 || displayStyle == 38
                || displayStyle == 22;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    /**
     * Drops the cached showed list so that getShowedMaterials rebuilds it from the new indexes;
     * without ext info nothing changes and the cache stays.
     */
    public void setShowedMaterialIndexes(List<Integer> indexes) {
        if (messageExtInfo != null) {
            messageExtInfo.setShowedMaterialIndexList(indexes);
            this.cachedMaterials = null;
        }
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public int getNotificationGroupKeepNumber() {
        return notificationGroupKeepNumber;
    }

    public boolean isLightUpScreenShow() {
        return lightUpScreenShow;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShowingTime(long showingTime) {
        this.showingTime = showingTime;
    }

    public int getAutoDeleteMessage() {
        return autoDeleteMessage;
    }

    public MaterialImages getNotificationOption() {
        return notificationOption;
    }

    public boolean isLightsEnabled() {
        return lights;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public int getBadgeCounter() {
        return badgeCounter;
    }

    public long getOfflineTtl() {
        return offlineTtl;
    }

    public boolean isTypeCode10() {
        return getStyle() == 10;
    }

    public void setDisplayNumber(int displayNumber) {
        this.displayNumber = displayNumber;
    }

    public void setSortPriority(String sortPriority) {
        this.sortPriority = sortPriority;
    }

    public int getBadgeOptionType() {
        return badgeOptionType;
    }

    public long getTaldalorShowType() {
        return taldalorShowType;
    }

    public boolean isLussShow() {
        return lussShow;
    }

    public void setDistinctByContent(boolean distinctByContent) {
        this.distinctByContent = distinctByContent;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public String getBizAppPackageName() {
        if (TextUtils.isEmpty(bizAppPackageName)) {
            bizAppPackageName = appPackage;
        }
        return bizAppPackageName;
    }

    public int getSortLevel() {
        return sortLevel;
    }

    /**
     * The codes of computeDisplayStyle's style-6 branch.
     */
    public boolean isHighlightStyle() {
        int displayStyle = messageDisplayStyle;
        return displayStyle == 10 || displayStyle == 11 || displayStyle == 34 || displayStyle == 41
                || displayStyle == 25;
    }

    /**
     * Hands the download message to the ext info's updateDownloadCompleteMessage and returns its
     * result; false without ext info.
     */
    public boolean matchesCondition(DownloadCompleteMessage downloadMessage) {
        if (messageExtInfo != null) {
            return messageExtInfo.updateDownloadCompleteMessage(downloadMessage);
        }
        return false;
    }

    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    /**
     * Serialized bizExt sub-message of the extension, or null when there is no ext info, no
     * extension or no bizExt; getData returns the same bytes.
     */
    public byte[] getBizExtBytes() {
        MessageExtInfo extInfo = messageExtInfo;
        if (extInfo != null && extInfo.getMessageExtra() != null && messageExtInfo.getMessageExtra().hasBizExt()) {
            return messageExtInfo.getMessageExtra().getBizExt().toByteArray();
        }
        return null;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * True only when ext info exists and its isMinorProtectionMessage holds.
     */
    public boolean isExtraReady() {
        return messageExtInfo != null && messageExtInfo.isMinorProtectionMessage();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Map<String, String> getBizMacroMap() {
        return bizMacroMap;
    }

    public String getPriority() {
        return this.priority;
    }

    public boolean isTypeCode12() {
        return getStyle() == 12;
    }

    public void setExcellentRecommendType(int excellentRecommendType) {
        this.excellentRecommendType = excellentRecommendType;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Builds the lists on the first call. The result may be null when the extension has no tracks,
     * because that path fills only the click list.
     */
    public List<String> getBroadcastTrackList() {
        parseTracksFromExtra();
        return broadcastTrackList;
    }

    /**
     * Material id of the current loop material, or an empty string without ext info or without a
     * current material.
     */
    public String getMaterialId() {
        if (null != messageExtInfo) {
            return (getTemplate() != null ? getTemplate().materialId : "");
        }
        return "";
    }

    public boolean isDisplayCopy() {
        return displayCopy;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public List<ButtonMessage> getButtons() {
        return this.buttons;
    }

    public int getRankPosition() {
        return rankPosition;
    }

    /**
     * buildLoopMessage sets this flag on the option of each loop copy.
     */
    public boolean isFromMaterial() {
        return notificationOption != null && notificationOption.fromMaterial;
    }

    public void setFilterMessagesContent(boolean filterMessagesContent) {
        this.filterMessagesContent = filterMessagesContent;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    /**
     * Copy mode uses the loop index from the saved state, and style 10 uses the last showed index;
     * both need ext info with a state. Any other message is logged as an error and gives -1.
     */
    public int getShownNotifyId() {
        if (isCopyMode()) {
            return computeNotifyId(getLoopShowedIndex());
        }
        if (isTypeCode10()) {
            return computeNotifyId(getLastShowedMaterialIndex());
        }
        McsLog.errorTagged("com.heytap.mcs---", "NotifyID ERROR, message:" + this);
        return -1;
    }

    public Map<String, String> getExtMap() {
        if (messageExtInfo != null) {
            return messageExtInfo.getReportMap();
        }
        return null;
    }

    /**
     * Needs both the flag and the material; computeDisplayStyle tests this before either one
     * alone, so the combined code wins.
     */
    public boolean isWithActionAndOption() {
        return hasOptionFlag() && isFromMaterial();
    }

    public void setFirstLaunchApp(boolean firstLaunchApp) {
        this.firstLaunchApp = firstLaunchApp;
    }

    public void setTargetType(@MessageConstants.TargetType int targetType) {
        this.targetType = targetType;
    }

    public int computeNotifyId(int index) {
        // Keep this condition the same as hasMaterialNotifyId and the branches of getShownNotifyId.
        // Otherwise a caller could be told a material id exists while this returns the plain
        // notifyId.
        if (!isCopyMode() && !isTypeCode10()) {
            return notifyId;
        }
        // The index sits in the bits from 24 up: notifyId 100 with index 2 gives 100 + (2 << 24) =
        // 33554532, and index 0 gives notifyId itself. Ids stay distinct per index only while
        // notifyId is below 1 << 24, and an index of 128 or more reaches the sign bit.
        return notifyId + (index << 24);
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean hasOptionFlag() {
        return notificationOption != null && notificationOption.isFlagEnabled();
    }

    public void setForcedDelivery(boolean forcedDelivery) {
        this.forcedDelivery = forcedDelivery;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Returns the ext info's classify channel id, the same value as getFallbackChannelId;
     * hasMaterialTitle tests it for emptiness.
     */
    public String getMaterialKey() {
        return messageExtInfo != null ? messageExtInfo.getClassifyChannelId() : null;
    }

    public float getScore() {
        return score;
    }

    public boolean isOptionTypeThree() {
        return notificationOption != null && notificationOption.isTypeThree();
    }

    public void setHighPriorityCount(int highPriorityCount) {
        this.highPriorityCount = highPriorityCount;
    }

    public void setUseSecondaryAction(boolean useSecondaryAction) {
        this.useSecondaryAction = useSecondaryAction;
    }

    /**
     * Material at the ext info's click index, or null when that index is out of range or there are
     * no materials.
     */
    public MaterialInfo getIndexedMaterial() {
        if (messageExtInfo != null) {
            return getTemplateAt(messageExtInfo.getClickMaterialIndex());
        }
        return null;
    }

    public String getSecondaryActionParameters() {
        return secondaryActionParameters;
    }

    /**
     * Either the flag or the material is enough, unlike isWithActionAndOption, which needs both.
     */
    public boolean isActionOrOption() {
        return hasOptionFlag() || isFromMaterial();
    }

    public void setHighPriorityEndTime(long highPriorityEndTime) {
        this.highPriorityEndTime = highPriorityEndTime;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getIndexedMaterialText() {
        MaterialInfo material = getIndexedMaterial();
        return material != null ? material.content : null;
    }

    public String getSecondaryClickActionActivity() {
        return secondaryClickActionActivity;
    }

    /**
     * An enabled timed option with a positive count; computeDisplayStyle tries this only when
     * isTimedPositive is false.
     */
    public boolean isTimedOption() {
        return notificationOption != null
                && notificationOption.isTimedEnabled()
                && notificationOption.getTimedCount() > 0;
    }

    public void setHighPriorityStartTime(long highPriorityStartTime) {
        this.highPriorityStartTime = highPriorityStartTime;
    }

    public void setMUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public List<String> getClickTrackList() {
        parseTracksFromExtra();
        return clickTrackList;
    }

    public int getSecondaryClickActionType() {
        return secondaryClickActionType;
    }

    /**
     * Needs a non-empty pickup text and a positive count; a count with an empty text does not
     * qualify.
     */
    public boolean hasOptionPickup() {
        return notificationOption != null
                && !TextUtils.isEmpty(notificationOption.getPickupText())
                && notificationOption.getPickupCount() > 0;
    }

    // 按插卡样式填充大图、中图或多图
    public final void fillPictures(NotificationMessage2 message, MaterialInfo material) {
        // Reads the style already replaced by the material. Style 3 sets the big picture, 4 the
        // medium one and 5 the list, each cleared to null when the material lacks it; other styles
        // leave all three as copied.
        int style = message.getStyle();
        if (style != 3) {
            if (style != 4) {
                if (style == 5) {
                    if (material.getMultiImageList() != null) {
                        message.setPictureUrls(material.getMultiImageList());
                    } else {
                        message.setPictureUrls(null);
                    }
                }
            } else if (material.getMidImage() != null) {
                message.setMediumPictureUrl(material.getMidImage().getUrl());
            } else {
                message.setMediumPictureUrl(null);
            }
        } else if (material.getBigImage() != null) {
            message.setPictureUrl(material.getBigImage().getUrl());
        } else {
            message.setPictureUrl(null);
        }
    }

    // 从扩展信息中解析点击、曝光、下载监测地址
    public final void parseTracksFromExtra() {
        // A non-empty click or broadcast list means the lists are already built. An empty list
        // does not count, so an empty result is rebuilt on every getter call.
        if (clickTrackList != null && !clickTrackList.isEmpty()) {
            return;
        }

        if (broadcastTrackList != null && !broadcastTrackList.isEmpty()) {
            return;
        }

        // Without tracks in the extension, the click list becomes mUrl alone, or empty, and the
        // broadcast and download lists are left as they were.
        if (messageExtInfo == null || messageExtInfo.getMessageExtra() == null
                || messageExtInfo.getMessageExtra().getTracksList() == null
                || messageExtInfo.getMessageExtra().getTracksList().isEmpty()) {
            List<String> clickTracks = new ArrayList<>();
            String mUrl = getMUrl();
            if (!TextUtils.isEmpty(mUrl)) {
                clickTracks.add(mUrl);
            }
            clickTrackList = clickTracks;
            return;
        }

        List<PushProto.Track> tracks = messageExtInfo.getMessageExtra().getTracksList();
        List<String> clickTracks = new ArrayList<>();
        List<String> broadcastTracks = new ArrayList<>();
        List<String> downloadTracks = new ArrayList<>();
        // Each track goes into at most one list, chosen by the first of click, broadcast and
        // download-start found in its events; a track with none of them is dropped.
        for (PushProto.Track track : tracks) {
            List<String> eventList = track.getEventList();
            if (eventList == null) {
                continue;
            }

            if (eventList.contains("push_click")) {
                String url = UrlTrackUtil.replaceFirst(track.getUrl(), "$ptkt$", "4");
                clickTracks.add(url);
            } else if (eventList.contains("push_broadcast")) {
                String url = UrlTrackUtil.replaceFirst(track.getUrl(), "$ptkt$", "2");
                broadcastTracks.add(url);
            } else if (eventList.contains("push_download_start")) {
                String url = UrlTrackUtil.replaceFirst(track.getUrl(), "$ptkt$", "8");
                downloadTracks.add(url);
            }
        }

        // All three lists are replaced together, which also drops anything clearTracks left
        // behind.
        clickTrackList = clickTracks;
        broadcastTrackList = broadcastTracks;
        downloadTrackList = downloadTracks;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getSecondaryClickActionUrl() {
        return secondaryClickActionUrl;
    }

    /**
     * Non-empty timed text with a positive value. This selects computeDisplayStyle's
     * positive-timed branch, which is tested after the pickup case.
     */
    public boolean isTimedPositive() {
        return notificationOption != null
                && !TextUtils.isEmpty(notificationOption.getTimedText())
                && notificationOption.getTimedValue() > 0;
    }

    public void setImportantLevel(int importantLevel) {
        this.importantLevel = importantLevel;
    }

    public boolean hasMaterialNotifyId() {
        // Keep this in step with computeNotifyId and getShownNotifyId, which use the same condition.
        return isCopyMode() || isTypeCode10();
    }

    public String getMessageContent() {
        return content;
    }

    public boolean isExtraSent() {
        if (messageExtInfo != null) {
            return messageExtInfo.isSendToDcc();
        }
        return false;
    }

    /**
     * Only needs a non-empty typed image URL; computeDisplayStyle adds its own auto-delete or
     * typed-count condition.
     */
    public boolean isTypedOptionFour() {
        return notificationOption != null
                && !TextUtils.isEmpty(notificationOption.getTypedImageUrl());
    }

    public void setKeepNumber(int keepNumber) {
        this.keepNumber = keepNumber;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Title of the current loop material, or an empty string when there is none.
     */
    public String getTemplateName() {
        return null == getTemplate() ? "" : getTemplate().title;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setLightUpScreenShow(boolean lightUpScreenShow) {
        this.lightUpScreenShow = lightUpScreenShow;
    }

    /**
     * Read straight from the saved state, so it needs ext info and a parsed state.
     */
    public int getLoopShowedIndex() {
        return messageExtInfo.getMessageState().getLoopShowedIndex();
    }

    /**
     * Maps each showed material through MessageFunction(0) and joins the results with |; no
     * materials give an empty string.
     */
    public String getShowedMaterialsString() {
        return String.join("|", (List) getShowedMaterials().stream()
                .map(new MessageFunction(0))
                .collect(Collectors.toList()));
    }

    public boolean isTypeCode9() {
        return getStyle() == 9;
    }

    public void setLights(boolean lights) {
        this.lights = lights;
    }

    /**
     * Used by getMaterialId and getTemplateName; same lookup as getCurrentMaterial.
     */
    public MaterialInfo getTemplate() {
        if (messageExtInfo != null) {
            return messageExtInfo.getLoopShowedMaterial();
        }
        return null;
    }

    /**
     * -1 when there is no ext info, no extension or the field is absent.
     */
    public long getShowTtlAfterFirstStart() {
        if (messageExtInfo != null && messageExtInfo.getMessageExtra() != null
                && messageExtInfo.getMessageExtra().hasShowTtlAfterFirstStart()) {
            return messageExtInfo.getMessageExtra().getShowTtlAfterFirstStart();
        }
        return -1;
    }

    public boolean isShowAtDisturb() {
        return showAtDisturb;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * Last entry of the state's showed-index list. The list must not be empty, since size() - 1
     * would then be -1.
     */
    public int getLastShowedMaterialIndex() {
        return (Integer) messageExtInfo.getMessageState().getShowedMaterialIndexListList()
                .get(messageExtInfo.getMessageState().getShowedMaterialIndexListList().size() - 1);
    }

    public int getShowType() {
        return showType;
    }

    public boolean isShowAtLockScreen() {
        return showAtLockScreen;
    }

    public void setLussDelayTime(int lussDelayTime) {
        this.lussDelayTime = lussDelayTime;
    }

    @Override
    public byte[] getData() {
        return getBizExtBytes();
    }

    public int getDisplayNumber() {
        return displayNumber;
    }

    /**
     * Caches the first result. Without ext info an empty list is cached, and it stays cached after
     * ext info is set later until setShowedMaterialIndexes runs with ext info present.
     */
    public List<MaterialInfo> getShowedMaterials() {
        if (cachedMaterials != null) {
            return cachedMaterials;
        }

        if (null == messageExtInfo) {
            cachedMaterials = new ArrayList<>();
        } else {
            cachedMaterials = this.messageExtInfo.getShowedMaterialInfoList();
        }

        return cachedMaterials;
    }

    public boolean isShowAtTopScreen() {
        return showAtTopScreen;
    }

    public void setLussShow(boolean lussShow) {
        this.lussShow = lussShow;
    }

    @Override
    public String getKey() {
        return globalId;
    }

    public DownloadCompleteMessage getDownloadMessage() {
        if (messageExtInfo != null) {
            return messageExtInfo.getDownloadCompleteInfo();
        }
        return null;
    }

    public long getShowingTime() {
        return showingTime;
    }

    /**
     * Defaults to true without ext info; otherwise it returns the ext info's isContentShown.
     */
    public boolean isShowable() {
        if (messageExtInfo != null) {
            return messageExtInfo.isContentShown();
        }
        return true;
    }

    public void setMediumPictureUrl(String mediumPictureUrl) {
        this.mediumPictureUrl = mediumPictureUrl;
    }

    public List<String> getDownloadTrackList() {
        parseTracksFromExtra();
        return downloadTrackList;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public boolean isSoundEnabled() {
        return sound;
    }

    public void setExcellentRecommendAppName(String name) {
        this.excellentRecommendAppName = name;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getSortPriority() {
        return sortPriority;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public void setMessageDisplayStyle(int messageDisplayStyle) {
        this.messageDisplayStyle = messageDisplayStyle;
    }

    public int getExcellentRecommendType() {
        return excellentRecommendType;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Every code where the option flag or the material flag chose the result, across all branches
     * of computeDisplayStyle.
     */
    public boolean isContentStyle() {
        int displayStyle = messageDisplayStyle;
        return displayStyle == 5 || displayStyle == 29 || displayStyle == 36 || displayStyle == 6
                || displayStyle == 30 || displayStyle == 37 || displayStyle == 7 || displayStyle == 31
                || displayStyle == 38 || displayStyle == 8 || displayStyle == 32 || displayStyle == 39
                || displayStyle == 9 || displayStyle == 33 || displayStyle == 40 || displayStyle == 11
                || displayStyle == 34 || displayStyle == 41 || displayStyle == 27 || displayStyle == 35
                || displayStyle == 42 || displayStyle == 43 || displayStyle == 44 || displayStyle == 45;
    }

    public void setMessageExtInfo(MessageExtInfo messageExtInfo) {
        this.messageExtInfo = messageExtInfo;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getStyle() {
        return style;
    }

    /**
     * The codes of computeDisplayStyle's timed-option branch.
     */
    public boolean isTimedOptionStyle() {
        int displayStyle = messageDisplayStyle;
        return displayStyle == 3 || displayStyle == 8 || displayStyle == 32 || displayStyle == 39
                || displayStyle == 23;
    }

    public void setPreloadTime(long preloadTime) {
        this.preloadTime = preloadTime;
    }

    public Map<String, String> getReportParams() {
        return reportParams == null ? new HashMap<>() : reportParams;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public boolean isUseSecondaryAction() {
        return useSecondaryAction;
    }

    public void setMessageStatus(int status) {
        this.messageStatus = status;
    }

    @Override
    public String getMessageGroup() {
        return channel;
    }

    public int getHighPriorityCount() {
        return highPriorityCount;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public boolean isTypeCode15Timed() {
        return isTypeCode15() && (getMessageDisplayStyle() == 48 || getMessageDisplayStyle() == 47);
    }

    public void setPictureUrls(List<String> pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public long getHighPriorityEndTime() {
        return highPriorityEndTime;
    }

    public int getTargetType() {
        return targetType;
    }

    public boolean isTypeCode15() {
        return getStyle() == 15;
    }

    public void setDisplayCopy(boolean displayCopy) {
        this.displayCopy = displayCopy;
    }

    public long getHighPriorityStartTime() {
        return highPriorityStartTime;
    }

    public String getMessageTitle() {
        return title;
    }

    public boolean isTypeCode15Special() {
        return isTypeCode15() && getMessageDisplayStyle() == 49;
    }

    public void setExtraTags(List<String> extraTags) {
        this.extraTags = extraTags;
    }

    public int getImportantLevel() {
        return importantLevel;
    }

    /**
     * Null when the extension lacks the field. An empty value is replaced by NONE's value before
     * the lookup.
     */
    public MessageConstants.TitleSuffixType getTitleSuffixType() {
        if (messageExtInfo != null && messageExtInfo.getMessageExtra() != null
                && messageExtInfo.getMessageExtra().hasTitleSuffixType()) {
            String titleSuffixType = messageExtInfo.getMessageExtra().getTitleSuffixType();
            return MessageConstants.TitleSuffixType.fromTypeValue(titleSuffixType.isEmpty()
                    ? MessageConstants.TitleSuffixType.NONE.getValue() : titleSuffixType);
        }
        return null;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setNotificationGroupKeepNumber(int notificationGroupKeepNumber) {
        this.notificationGroupKeepNumber = notificationGroupKeepNumber;
    }

    public int getKeepNumber() {
        return keepNumber;
    }

    public String getTitleSuffixValue() {
        if (messageExtInfo != null && messageExtInfo.getMessageExtra() != null
                && messageExtInfo.getMessageExtra().hasTitleSuffixValue()) {
            return messageExtInfo.getMessageExtra().getTitleSuffixValue();
        }
        return null;
    }

    public boolean isTypeCode6() {
        return getStyle() == 6;
    }

    public void setNotificationOption(MaterialImages notificationOption) {
        this.notificationOption = notificationOption;
    }

    public int getLussDelayTime() {
        return lussDelayTime;
    }

    /**
     * Reads a fresh list each time instead of the getShowedMaterials cache; -1 without ext info.
     */
    public int getShowCount() {
        if (messageExtInfo != null) {
            return messageExtInfo.getShowedMaterialInfoList().size();
        }
        return -1;
    }

    /**
     * Shallow: the ext info, option, buttons and picture list are shared, not duplicated. Fields
     * not assigned here keep their constructor defaults, for instance messageStatus -1, loopCopy
     * false, targetType 0, and null caches, track lists, report params and sourceKey.
     */
    public NotificationMessage2 copy() {
        NotificationMessage2 message = new NotificationMessage2();
        message.appPackage = appPackage;
        message.packageName = packageName;
        message.actionActivity = actionActivity;
        message.actionParams = actionParams;
        message.actionType = actionType;
        message.appId = appId;
        message.appNotificationVerify = appNotificationVerify;
        message.actionUrl = actionUrl;
        message.arriveTime = arriveTime;
        message.autoDeleteMessage = autoDeleteMessage;
        message.registerId = registerId;
        message.messageSource = messageSource;
        message.badgeCounter = badgeCounter;
        message.badgeOptionType = badgeOptionType;
        message.buttons = buttons;
        message.bizAppPackageName = bizAppPackageName;
        message.channel = channel;
        message.shortContent = shortContent;
        message.content = content;
        message.createTime = createTime;
        message.channelType = channelType;
        message.displayNumber = displayNumber;
        message.deviceId = deviceId;
        message.distinctByContent = distinctByContent;
        message.endTime = endTime;
        message.excellentRecommendType = excellentRecommendType;
        message.expireTime = expireTime;
        // Same MessageExtInfo object, so any change made to it through one message is visible
        // through the other.
        message.messageExtInfo = messageExtInfo;
        message.forcedDelivery = forcedDelivery;
        message.notificationTag = notificationTag;
        message.globalId = globalId;
        message.highPriorityCount = highPriorityCount;
        message.highPriorityEndTime = highPriorityEndTime;
        message.highPriorityStartTime = highPriorityStartTime;
        message.hasCancelledTimedDisplay = hasCancelledTimedDisplay;
        message.importantLevel = importantLevel;
        message.isCommercial = isCommercial;
        message.extraData = extraData;
        message.messageId = messageId;
        message.isMessageTimedDisplay = isMessageTimedDisplay;
        message.keepNumber = keepNumber;
        message.lights = lights;
        message.logoUrl = logoUrl;
        message.language = language;
        message.lussDelayTime = lussDelayTime;
        message.lightUpScreenShow = lightUpScreenShow;
        message.lussShow = lussShow;
        message.messageDisplayStyle = messageDisplayStyle;
        message.excellentRecommendAppName = excellentRecommendAppName;
        message.mediumPictureUrl = mediumPictureUrl;
        message.pictureUrls = pictureUrls;
        message.preloadTime = preloadTime;
        message.miniProgramPkg = miniProgramPkg;
        message.mUrl = mUrl;
        message.notificationOption = notificationOption;
        message.notificationGroupKeepNumber = notificationGroupKeepNumber;
        message.channelId = channelId;
        message.notificationWithIcon = notificationWithIcon;
        message.displayable = displayable;
        message.verifyRegistrationId = verifyRegistrationId;
        message.notifyId = notifyId;
        message.taldalorShowType = taldalorShowType;
        message.offline = offline;
        message.distinctByMessageId = distinctByMessageId;
        message.offlineTtl = offlineTtl;
        message.pictureUrl = pictureUrl;
        message.priority = priority;
        message.postStatus = postStatus;
        message.sortLevel = sortLevel;
        message.postTime = postTime;
        message.regionCode = regionCode;
        message.secondaryActionParameters = secondaryActionParameters;
        message.pendingUpdate = pendingUpdate;
        message.sound = sound;
        message.style = style;
        message.showAtDisturb = showAtDisturb;
        message.secondaryClickActionActivity = secondaryClickActionActivity;
        message.secondaryClickActionType = secondaryClickActionType;
        message.secondaryClickActionUrl = secondaryClickActionUrl;
        message.showAtLockScreen = showAtLockScreen;
        message.sortPriority = sortPriority;
        message.showAtTopScreen = showAtTopScreen;
        message.startTime = startTime;
        message.subTitle = subTitle;
        message.showTtl = showTtl;
        message.showType = showType;
        message.title = title;
        message.taskId = taskId;
        message.timeZone = timeZone;
        message.useSecondaryAction = useSecondaryAction;
        message.userId = userId;
        message.vibrate = vibrate;
        message.lastShowTime = lastShowTime;
        message.rankPosition = rankPosition;
        return message;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Bounds-checked lookup: null for a negative or too-large index, an empty list or no ext info.
     */
    public MaterialInfo getTemplateAt(int index) {
        List<MaterialInfo> templates = getTemplates();
        if (templates != null && !templates.isEmpty() && index >= 0 && index < templates.size()) {
            return templates.get(index);
        }
        return null;
    }

    public Map<String, String> getReportMap() {
        if (messageExtInfo != null) {
            return messageExtInfo.getReportMap();
        }
        return null;
    }

    public void putReportParam(String key, String value) {
        if (reportParams == null) {
            reportParams = new HashMap<>();
        }
        reportParams.put(key, value);
    }

    public void setOfflineTtl(long offlineTtl) {
        this.offlineTtl = offlineTtl;
    }

    /**
     * Full material list of the ext info, or null without it; getMaterialCount turns null into 0.
     */
    public List<MaterialInfo> getTemplates() {
        if (null == messageExtInfo) {
            return null;
        }
        return messageExtInfo.getMaterialInfoList();
    }

    public String getMUrl() {
        return mUrl;
    }

    public void setTaldalorShowType(long type) {
        this.taldalorShowType = type;
    }

    public String getMaterialUpdateUrl() {
        if (messageExtInfo != null && messageExtInfo.getMessageExtra() != null
                && messageExtInfo.getMessageExtra().hasMaterialUpdateUrl()) {
            return messageExtInfo.getMessageExtra().getMaterialUpdateUrl();
        }
        return null;
    }

    public boolean hasMaterialTitle() {
        return !TextUtils.isEmpty(getMaterialKey());
    }

    public void setSortLevel(int sortLevel) {
        this.sortLevel = sortLevel;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMediumPictureUrl() {
        return mediumPictureUrl;
    }

    // 将素材中的点击、二次交互和通知选项的跳转信息应用到消息上
    public void applyActions(NotificationMessage2 message, MaterialInfo material, MaterialImages option) {
        // The material's first action goes into the option, its secondary action into the
        // message's secondary fields and its third action into the message's primary click fields.
        // Each is cleared when the material lacks it, so values copied from the original message
        // are replaced.
        ActionInfo optionAction = material.actionInfo;
        if (optionAction != null) {
            option.setActionActivity(optionAction.activity);
            option.setActionUrl(optionAction.url);
            option.setActionPackage(optionAction.packageName);
            option.setActionParams(optionAction.params);
            option.setActionType(optionAction.type);
        } else {
            option.setActionActivity(null);
            option.setActionUrl(null);
            option.setActionPackage(null);
            option.setActionParams(null);
            option.setActionType(0);
        }
        ActionInfo secondaryAction = material.secondaryActionInfo;
        if (secondaryAction != null) {
            // A secondary action also switches useSecondaryAction on, and its absence switches it
            // off.
            message.setUseSecondaryAction(true);
            message.setSecondaryClickActionActivity(secondaryAction.activity);
            message.setSecondaryClickActionUrl(secondaryAction.url);
            message.setSecondaryActionParameters(secondaryAction.params);
            message.setSecondaryClickActionType(secondaryAction.type);
        } else {
            message.setUseSecondaryAction(false);
            message.setSecondaryClickActionActivity(null);
            message.setSecondaryClickActionUrl(null);
            message.setSecondaryActionParameters(null);
            message.setSecondaryClickActionType(0);
        }
        ActionInfo clickAction = material.thirdActionInfo;
        if (clickAction != null) {
            message.setActionActivity(clickAction.activity);
            message.setActionUrl(clickAction.url);
            message.setActionParams(clickAction.params);
            message.setActionType(clickAction.type);
        } else {
            message.setActionActivity(null);
            message.setActionUrl(null);
            message.setActionParams(null);
            message.setActionType(0);
        }
        // Cross-app is decided from the option's existing target package, which this method does
        // not change: it must be non-empty and differ from the message's appPackage.
        if (!TextUtils.isEmpty(option.getTargetPackage())
                && !TextUtils.equals(option.getTargetPackage(), message.getAppPackage())) {
            option.setCrossApp(true);
        } else {
            option.setCrossApp(false);
        }
    }

    public void setActionActivity(String actionActivity) {
        this.actionActivity = actionActivity;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getExcellentRecommendAppName() {
        return excellentRecommendAppName;
    }

    public boolean isAppNotificationVerify() {
        return appNotificationVerify;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SptNotificationMessage {mAppPackage='");

        // Track lists are built only when logging is on, so otherwise the printed lists may still
        // be null; this call can set the track fields.
        if (McsLog.isLogEnabled()) {
            parseTracksFromExtra();
        }

        sb.append(appPackage);
        sb.append("', mGlobalID='").append(globalId);
        sb.append("', mTaskID='").append(this.taskId);
        sb.append("', mTimeZone='").append(this.timeZone);
        sb.append("', mRegionCode='").append(this.regionCode);
        sb.append("', mLanguage='").append(this.language);
        sb.append("', mAppID='").append(appId);
        sb.append("', mTitle='").append(title);
        sb.append("', mContent='").append(content);
        sb.append("', mPriority='").append(priority).append('\'');
        sb.append(", mActionType=").append(actionType);
        sb.append(", mActionActivity='").append(actionActivity).append('\'');
        sb.append(", mActionUrl='").append(actionUrl).append('\'');
        sb.append(", mActionParams='").append(actionParams).append('\'');
        sb.append(", mShowType=").append(showType);
        sb.append(", mStartTime=").append(startTime);
        sb.append(", mEndTime=").append(endTime);
        sb.append(", mLogoUrl='").append(logoUrl).append('\'');
        sb.append(", mVibrate=").append(vibrate);
        sb.append(", mLights=").append(lights);
        sb.append(", mSound=").append(sound);
        sb.append(", mShowAtLockScreen=").append(showAtLockScreen);
        sb.append(", mShowAtTopScreen=").append(showAtTopScreen);
        sb.append(", mShowAtDisturb=").append(showAtDisturb);
        sb.append(", mForcedDelivery=").append(forcedDelivery);
        sb.append(", mDistinctByContent=").append(distinctByContent);
        sb.append(", mOffline=").append(offline);
        sb.append(", mOfflineTtl=").append(offlineTtl);
        sb.append(", mCreateTime=").append(createTime);
        sb.append(", mPostStatus=").append(postStatus);
        sb.append(", mMiniProgramPkg='").append(miniProgramPkg).append('\'');
        sb.append(", mSubTitle='").append(subTitle).append('\'');
        sb.append(", mChannel='").append(channel).append('\'');
        sb.append(", mStyle=").append(style);
        sb.append(", mPictureUrl='").append(pictureUrl).append('\'');
        sb.append(", mSortPriority=").append(sortPriority);
        sb.append(", mBadgeCounter=").append(badgeCounter);
        sb.append(", mHighPriorityCount=").append(highPriorityCount);
        sb.append(", mHighPriorityShowStartTime=").append(highPriorityStartTime);
        sb.append(", mHighPriorityShowEndTime=").append(highPriorityEndTime);
        sb.append(", mShowTtl=").append(showTtl);
        sb.append(", channelType=").append(channelType);
        sb.append(", importantLevel=").append(importantLevel);
        sb.append(", autoDelete=").append(autoDeleteMessage);
        sb.append(", keepNumber=").append(keepNumber);
        sb.append(", badgeOptionType=").append(badgeOptionType);
        sb.append(", notifyId=").append(notifyId);
        sb.append(", verifyRegistrationId=").append(verifyRegistrationId);
        sb.append(", registerId=").append(registerId);
        sb.append(", SortPriority=").append(sortLevel);
        sb.append(", displayNumber=").append(displayNumber);
        sb.append(", appNotificationVerify=").append(appNotificationVerify);
        sb.append(", buttons=").append(buttons != null ? buttonsToJson(buttons) : "");
        sb.append(", useSecondaryAction=").append(useSecondaryAction);
        sb.append(", secondaryClickActionType=").append(secondaryClickActionType);
        sb.append(", secondaryClickActionActivity=").append(secondaryClickActionActivity);
        sb.append(", secondaryClickActionUrl=").append(secondaryClickActionUrl);
        sb.append(", secondaryActionParameters=").append(secondaryActionParameters);
        sb.append(", mediumPictureUrl=").append(mediumPictureUrl);
        sb.append(", multiPictureUrl=").append(pictureUrls);
        sb.append(", mUrl=").append(mUrl);
        sb.append(", notificationOption=").append(notificationOption != null ? notificationOption.toString() : "");
        sb.append(", notificationGroup=").append(this.notificationTag);
        sb.append(", messageDisplayStyle=").append(this.messageDisplayStyle);
        sb.append(", mBizAppPackageName=").append(bizAppPackageName);
        sb.append(", needDoFilterTopStyleLogic = ").append(isFilterTopStyle());
        sb.append(", notificationGroupKeepNumber = ").append(notificationGroupKeepNumber);
        sb.append(", isCommercial = ").append(isCommercial);
        sb.append(", taldalorShowType = ").append(taldalorShowType);
        sb.append(", messageExtInfo = ").append(messageExtInfo);
        sb.append(", broadcastTrackList = ").append(broadcastTrackList);
        sb.append(", clickTrackList = ").append(clickTrackList);
        sb.append(", score = ").append(score);
        sb.append(", mFilterMessagesContent = ").append(filterMessagesContent);
        sb.append(", isFirstLaunchApp = ").append(firstLaunchApp);
        sb.append(", showTtlAfterFirstLaunchApp = ").append(getShowTtlAfterFirstStart());
        sb.append(", notificationWithIcon = ").append(notificationWithIcon);
        sb.append(", group = ").append(notificationTag);
        sb.append(",downloadCompleteMessage=").append(getDownloadMessage());
        sb.append(", mMessageSource = ").append(messageSource);
        sb.append(",messageStatus=").append(messageStatus);
        sb.append('}');
        return sb.toString();
    }

    public boolean isTypeCode7() {
        return getStyle() == 7;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setRankPosition(int rankPosition) {
        this.rankPosition = rankPosition;
    }

    public int getMessageDisplayStyle() {
        return messageDisplayStyle;
    }

    /**
     * The codes of computeDisplayStyle's pickup branch.
     */
    public boolean isPickupStyle() {
        int displayStyle = messageDisplayStyle;
        return displayStyle == 1 || displayStyle == 6 || displayStyle == 30 || displayStyle == 37
                || displayStyle == 21 || displayStyle == 26;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    /**
     * Replaces the ext info's report map directly, and does nothing without ext info; getExtMap
     * and getReportMap read the same map.
     */
    public void setExtMap(Map<String, String> map) {
        if (messageExtInfo != null) {
            messageExtInfo.reportMap = map;
        }
    }

    @Override
    public int getPushType() {
        return 0;
    }

    public boolean isTypeCode11() {
        return getStyle() == 11;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String getContent() {
        return content;
    }

    /**
     * A fixed list of display-style codes, independent of this message's own style.
     */
    public String getFilterableStyles() {
        return "5,6,7,8,9,11,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45";
    }

    public MessageExtInfo getMessageExtInfo() {
        return messageExtInfo;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public String getAppPackage() {
        return appPackage;
    }

    @Override
    public String getGlobalId() {
        return globalId;
    }

    @Override
    public String getNotificationGroup() {
        return notificationTag;
    }

    public int getUserId() {
        return userId;
    }

    public String getMessageSource() {
        return messageSource;
    }

    public String getMiniProgramPkg() {
        return miniProgramPkg;
    }

    public long getPostTime() {
        return postTime;
    }

    public long getShowTtl() {
        return showTtl;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isDisplayable() {
        return displayable;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public boolean hasNoButtons() {
        return buttons == null || buttons.isEmpty();
    }

    public boolean hasLabel() {
        return notificationOption != null && !TextUtils.isEmpty(notificationOption.getLabelUrl());
    }

    public int getMaterialCount() {
        List<MaterialInfo> templates = getTemplates();
        return templates == null ? 0 : templates.size();
    }

    public void setAppNotificationVerify(boolean appNotificationVerify) {
        this.appNotificationVerify = appNotificationVerify;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Empties the broadcast and click lists in place and leaves the download list. Lists handed
     * out by the getters are these same objects, so their holders see them emptied, and the next
     * getter call rebuilds them.
     */
    public void clearTracks() {
        if (broadcastTrackList != null) {
            broadcastTrackList.clear();
        }

        if (clickTrackList != null) {
            clickTrackList.clear();
        }
    }

    public StorageProto.MessageExtra getMessageExtra() {
        if (messageExtInfo != null) {
            return messageExtInfo.getMessageExtra();
        }
        return null;
    }

    /**
     * Style 8 or a loop copy; the notify-id helpers, buildLoopMessage and toBaseMessage branch on
     * this.
     */
    public boolean isCopyMode() {
        return getStyle() == 8 || loopCopy;
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    public void setSecondaryActionParameters(String secondaryActionParameters) {
        this.secondaryActionParameters = secondaryActionParameters;
    }

    /**
     * Ascending by postTime: this message at 200 and the other at 100 give 1, so a sort puts the
     * earlier post first; equal times give 0.
     */
    @Override
    public int compareTo(NotificationMessage2 other) {
        return other.getPostTime() < this.postTime ? 1 : (other.getPostTime() == this.postTime ? 0 : -1);
    }

    public long getPreloadTime() {
        return preloadTime;
    }

    public boolean isDistinctByContent() {
        return distinctByContent;
    }

    public void setAutoDeleteMessage(int autoDeleteMessage) {
        this.autoDeleteMessage = autoDeleteMessage;
    }

    public void setSecondaryClickActionActivity(String secondaryClickActivity) {
        this.secondaryClickActionActivity = secondaryClickActivity;
    }

    public String getDeviceId() {
        return deviceId;
    }

    // The parsers hand the device id over as the message extra.
    @Override
    public void setMessageExtra(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * First image of the option, while getBackupFloatIconUrl gives its second; both are null
     * without an option.
     */
    public String getFloatIconUrl() {
        return notificationOption != null ? notificationOption.getFirstImage() : null;
    }

    public String getBackupFloatIconUrl() {
        return notificationOption != null ? notificationOption.getSecondImage() : null;
    }

    /**
     * The suffix value only when the suffix type is IMAGE; otherwise null.
     */
    public String getTitleSuffixImageUrl() {
        return getTitleSuffixType() == MessageConstants.TitleSuffixType.IMAGE ? getTitleSuffixValue() : null;
    }

    public boolean isMaterialSuffixFlag() {
        return getTitleSuffixType() == MessageConstants.TitleSuffixType.IMAGE;
    }

    public boolean isRecommendMessage() {
        return excellentRecommendType != 0;
    }

    public boolean hasShowedMaterials() {
        List<MaterialInfo> showed = getShowedMaterials();
        return showed != null && !showed.isEmpty();
    }

    /**
     * True when the ext info lists at least one material.
     */
    public boolean isMaterialMessage() {
        return getMaterialCount() > 0;
    }

    /**
     * Same condition as hasMaterialNotifyId and the branches of getShownNotifyId.
     */
    public boolean isCircularNotify() {
        return isCopyMode() || isTypeCode10();
    }

    public boolean hasExpireTime() {
        return showTtl > 0;
    }

    public String getFallbackChannelId() {
        return messageExtInfo != null ? messageExtInfo.getClassifyChannelId() : null;
    }

    // The parser marks a download message with target type 1, and a type-53 one with 2.
    public boolean isDownloadMessage() {
        return targetType != 0;
    }

    public boolean isDownloadAction() {
        return targetType == 1;
    }

    public boolean isActionCallback() {
        return targetType == 2;
    }

    /**
     * Needs any non-zero target type together with isShowInNotice.
     */
    public boolean isNotificationCanRestore() {
        return isDownloadMessage() && isShowInNotice();
    }

    public boolean isTaskEnabledSwitch() {
        return isDownloadMessage() && lussShow;
    }

    public int getPost() {
        return postStatus;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getRegId() {
        return registerId;
    }

    /**
     * Value under scatter_miss_ids in the report params, or null when that key is absent.
     */
    public String getScatterMissIds() {
        return getReportParams() != null ? getReportParams().get("scatter_miss_ids") : null;
    }

    public long getShowStyleFlags() {
        return showStyleFlags;
    }

    public void setShowStyleFlags(long showStyleFlags) {
        this.showStyleFlags = showStyleFlags;
    }

    public String getTimedDisplayType() {
        return String.valueOf(showType);
    }

    public void setTimedDisplayState(String state) {
        this.isMessageTimedDisplay = Integer.parseInt(state);
    }

    public int isMessageTimedDisplay() {
        return isMessageTimedDisplay;
    }

    public int hasCancelledTimedDisplay() {
        return hasCancelledTimedDisplay;
    }

    /**
     * Any non-zero call type in the ext info; isVoipScene accepts this or the option's isVoip
     * flag.
     */
    public boolean hasVoipType() {
        return messageExtInfo != null && messageExtInfo.getCallType() != 0;
    }

    public boolean isVoipCall() {
        return notificationOption != null && notificationOption.isVoip;
    }

    public boolean isVoipScene() {
        return isVoipCall() || hasVoipType();
    }

    public boolean isMiniProgram() {
        return !TextUtils.isEmpty(miniProgramPkg);
    }

    public boolean isStateSaved() {
        return getMessageState() != null;
    }

    /**
     * True for a positive top message number in the ext info.
     */
    public boolean isTopMessage() {
        return messageExtInfo != null && messageExtInfo.getTopMessageNumber() > 0;
    }

    public boolean needsImageDownload() {
        return isShowInNotice();
    }

    public boolean needsShowCheck() {
        return showType != 0;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setNotificationTag(String tag) {
        this.notificationTag = tag;
    }

    /**
     * The notification of the circular message's next material, in the order of its material list
     * from the loop index its state keeps (the first material when none was shown yet): the copy
     * that buildLoopMessage makes, with the material's style, title, content, pictures and actions,
     * this message's pass (shown in the notice or not) and life model. Its status is the index of the material a retry moves to, 0 after the
     * last one, as convertMessage captures a new message's status (-1 as 0), so retries over
     * materials that all fail end. Without materials it is a plain copy, status 0.
     */
    public BaseMessage2 toBaseMessage() {
        // The && order means advanceLoopMaterial runs only for copy-mode messages with ext info,
        // and its result chooses between the material copy and a plain copy.
        boolean hasMaterial = isCopyMode() && messageExtInfo != null && messageExtInfo.advanceLoopMaterial() != null;
        NotificationMessage2 message = hasMaterial ? buildLoopMessage() : copy();
        message.setMessageStatus(hasMaterial ? messageExtInfo.getNextLoopIndex() : 0);
        // copy() does not carry these two settings, so they are set on the result here.
        message.setShowInNotice(isShowInNotice());
        message.setProcessLifeModel(getProcessLifeModel());
        return message;
    }

    // The broadcast window: display mode "2" with a duration re-shows the message after the timeout.
    public String displayMode;
    public int windowDuration;
    public long windowTimeout;

    public String getDisplayMode() {
        return displayMode;
    }

    public int getWindowDuration() {
        return windowDuration;
    }

    public long getWindowTimeout() {
        return windowTimeout;
    }
}
