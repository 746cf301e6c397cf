/*
 * Holds one statistics event about a pushed message and assembles it through the nested Builder.
 * Callers create a Builder, usually fill it from a message with baseInfo, add fields and key/value
 * tags, then call create(). create() merges the builder's tag map into the model's log map and
 * returns the model. Tags added with appendKey collect several values per key, joined by "|", in a
 * ConcurrentHashMap; writes to each value's StringBuilder are serialized on one lock. The finished
 * model exposes its fields through overridden getters and renders itself as text with toEventInfo.
 */
package com.heytap.mcs.biz.statistics.data;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;

import app.log.McsLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.launch.ExceptionLog;

import app.abtest.ABConfig;

public class EventModel extends AbsEventBaseInfoModel {
    private String mAppPackageName = "";
    private String mAppId = "";
    private String mMessageId = "";
    private String mUserId = "";
    private String mMessageType = "";
    private String mTaskId = "";
    /**
     * Set when the object is constructed, so an event whose time is never set through eventTime()
     * or setEventTime carries its creation time.
     */
    private long mEventTime = System.currentTimeMillis();
    private String mEventName = "";
    private String mLogMapData = "";
    private String mLogTag = "";
    private String channelType = "";
    private boolean sendToDcc = false;
    private String mChannelId = "";
    private String mPostChannelId = "";
    private String mMessageSource = "";
    /**
     * Unlike the string fields above, this starts as null rather than empty. It stays null unless
     * an experiment group id is found or set.
     */
    private String mExperimentId;

    private int mDbId;
    private String mInactiveConnect;

    /**
     * Holds the caller's map reference as given; baseInfo stores the message's report params map
     * here.
     */
    private Map<String, String> mTransportMap;

    public EventModel(Context context) {
        super(context);
    }

    /**
     * Renders the log map as a header line followed by key:value pairs and skips entries whose
     * value is null. Any exception while iterating is caught, logged only when logging is enabled,
     * and the text built so far is returned, so toString does not fail because of the map.
     */
    private String generateLogMapInfo() {
        StringBuilder builder = new StringBuilder("mLogMap:").append("\n");
        try {
            if (mLogMap == null || mLogMap.isEmpty()) {
                builder.append("empty ");
            }
            for (Map.Entry<String, StringBuilder> next : mLogMap.entrySet()) {
                if (next == null || next.getValue() == null) {
                    continue;
                }
                // The builder already holds the header, so this is true for every entry and each
                // pair is preceded by ", ", e.g. "mLogMap:\n, a:1, b:2".
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(next.getKey()).append(":").append(next.getValue().toString());
            }
        } catch (Exception e2) {
            if (McsLog.isLogEnabled()) {
                ExceptionLog.logException(e2, new StringBuilder("EventModel error in generateLogMapInfo() :"));
            }
        }
        return builder.toString();
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    @Override
    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.mAppPackageName = appPackageName;
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Private, but Builder.channelId and addChannelInfoIfNeeded can still call it because a nested
     * class may use the outer class's private members.
     */
    private void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getComponentId() {
        return mComponentId;
    }

    public void setComponentId(String componentId) {
        this.mComponentId = componentId;
    }

    @Override
    public int getDataType() {
        // Same fixed value for every EventModel regardless of its content.
        return 2;
    }

    public int getDbId() {
        return mDbId;
    }

    public void setDbId(int dbId) {
        this.mDbId = dbId;
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        this.mEventName = eventName;
    }

    @Override
    public long getEventTime() {
        return mEventTime;
    }

    @Override
    public void setEventTime(long eventTime) {
        this.mEventTime = eventTime;
    }

    @Override
    public String getExperimentId() {
        return mExperimentId;
    }

    public void setExperimentId(String experimentId) {
        this.mExperimentId = experimentId;
    }

    @Override
    public String getInactiveConnect() {
        return mInactiveConnect;
    }

    public void setInactiveConnect(String inactiveConnect) {
        this.mInactiveConnect = inactiveConnect;
    }

    @Override
    public Map<String, StringBuilder> getLogMap() {
        return mLogMap;
    }

    public String getLogMapData() {
        return mLogMapData;
    }

    public void setLogMapData(String logMapData) {
        this.mLogMapData = logMapData;
    }

    @Override
    public String getLogTag() {
        return mLogTag;
    }

    public void setLogTag(String logTag) {
        this.mLogTag = logTag;
    }

    @Override
    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    @Override
    public String getMessageSource() {
        return mMessageSource;
    }

    public void setMessageSource(String messageSource) {
        this.mMessageSource = messageSource;
    }

    @Override
    public String getMessageType() {
        return mMessageType;
    }

    public void setMessageType(String messageType) {
        this.mMessageType = messageType;
    }

    @Override
    public String getPostChannelId() {
        return mPostChannelId;
    }

    public void setPostChannelId(String postChannelId) {
        this.mPostChannelId = postChannelId;
    }

    @Override
    public boolean getSendToDcc() {
        return this.sendToDcc;
    }

    public void setSendToDcc(boolean sendToDcc) {
        this.sendToDcc = sendToDcc;
    }

    @Override
    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    @Override
    public Map<String, String> getTransportMap() {
        return this.mTransportMap;
    }

    public void setTransportMap(Map<String, String> transportMap) {
        this.mTransportMap = transportMap;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public boolean isUploadNow() {
        return this.mUploadNow;
    }

    public void setUploadNow(boolean uploadNow) {
        this.mUploadNow = uploadNow;
    }

    @Override
    public String toEventInfo() {
        return toString();
    }

    /**
     * Lists only part of the fields (no user id, channel ids, experiment id or transport map). The
     * log map text is appended directly after the log tag with no separator.
     */
    @Override
    public String toString() {
        return "EventModel{ mAppPackageName = " + mAppPackageName + " mAppId = " + mAppId + " mMessageId = " + mMessageId + " mMessageType = " + mMessageType + " mTaskId = " + mTaskId + " mComponentId = " + mComponentId + " mEventName = " + mEventName + " mImei = " + mImei + " mDeviceId = " + getDeviceId() + " mLogMapData = " + mLogMapData + " mMessageSource = " + mMessageSource + " mLogTag = " + mLogTag + generateLogMapInfo();
    }

    public static class Builder {
        /**
         * Every builder call writes straight into this one instance, and create() hands out this
         * same object rather than a copy.
         */
        private final EventModel eventmodel;
        /**
         * Guards appends and resets on the StringBuilder values in logTags, so concurrent callers
         * do not interleave characters within one value.
         */
        private Object writeMutex = new Object();
        /**
         * Per-key accumulated tag values, kept apart from the model until create() copies the
         * entries into its log map.
         */
        private final ConcurrentHashMap<String, StringBuilder> logTags = new ConcurrentHashMap<>();

        public Builder(Context context) {
            this.eventmodel = new EventModel(context);
        }

        /**
         * Leaves any earlier experiment id in place when ABConfig returns no group id for the
         * message.
         */
        private void addABExperimentGroupId(NotificationMessage2 notificationMessage) {
            if (notificationMessage == null) {
                return;
            }
            String messageGroupId = ABConfig.getInstance().getMessageGroupId(notificationMessage);
            if (!TextUtils.isEmpty(messageGroupId)) {
                this.eventmodel.setExperimentId(messageGroupId);
            }
        }

        /**
         * Expects a non-null message; baseInfo only calls it after an instanceof check. The
         * channel id is the material key when that is non-empty, otherwise the fallback channel
         * id, so it is overwritten on every call. The post channel id only changes when the ext
         * info supplies a non-empty one.
         */
        private void addChannelInfoIfNeeded(NotificationMessage2 notificationMessage) {
            String channelId;
            if (!TextUtils.isEmpty(notificationMessage.getMaterialKey())) {
                channelId = notificationMessage.getMaterialKey();
            } else {
                channelId = notificationMessage.getFallbackChannelId();
            }
            this.eventmodel.setChannelId(channelId);
            MessageExtInfo messageExtra2 = notificationMessage.getMessageExtInfo();
            if (messageExtra2 != null && !TextUtils.isEmpty(messageExtra2.getPostChannelId())) {
                this.eventmodel.setPostChannelId(messageExtra2.getPostChannelId());
            }
        }

        /**
         * Fills the common fields from any message and resets the log tag to "10002" and uploadNow
         * to false, so builder calls meant to change those must come after this one. Notification
         * messages also contribute report params, the extra-sent flag, tag values and channel
         * info. The tags go through appendKey, so calling baseInfo twice on one builder yields
         * joined values such as "portrait|portrait".
         */
        public Builder baseInfo(BaseMessage2 baseMessage) {
            boolean copyMode;
            this.eventmodel.setAppPackageName(baseMessage.getAppPackage());
            this.eventmodel.setTaskId(baseMessage.getTaskId());
            this.eventmodel.setMessageId(baseMessage.getMessageId());
            this.eventmodel.setMessageSource(baseMessage.getClientVersion());
            // The user id field receives the message's notify channel number as decimal text, e.g.
            // 0 becomes "0".
            this.eventmodel.setUserId(Integer.toString(baseMessage.getNotifyChannel()));
            if ((baseMessage instanceof NotificationMessage2) && ((NotificationMessage2) baseMessage).isCopyMode()) {
                copyMode = true;
            } else {
                copyMode = false;
            }
            // A copy-mode notification reports the fixed type code 4111 in place of its own
            // message kind.
            if (copyMode) {
                this.eventmodel.setMessageType(StatisticUtil.getMessageTypeString(4111));
            } else {
                this.eventmodel.setMessageType(StatisticUtil.getMessageTypeString(baseMessage.getMessageKind()));
            }
            this.eventmodel.setChannelType(String.valueOf(baseMessage.getSendType()));
            this.eventmodel.setLogTag("10002");
            this.eventmodel.setUploadNow(false);
            if (baseMessage instanceof NotificationMessage2) {
                this.eventmodel.mTransportMap = ((NotificationMessage2) baseMessage).getReportParams();
                this.eventmodel.setSendToDcc(((NotificationMessage2) baseMessage).isExtraSent());
                int orientation = BaseApplication.getAppContext().getResources().getConfiguration().orientation;
                appendKey("top_push", StatisticUtil.getTopPushType((NotificationMessage2) baseMessage));
                // Configuration orientation 1 is portrait; every other value, including undefined,
                // is reported as landscape.
                appendKey("screen_orientation", orientation == 1 ? "portrait" : "landscape");
                // launch_type is added only for first launches; otherwise the key is absent rather
                // than "0".
                if (((NotificationMessage2) baseMessage).isFirstLaunchApp()) {
                    appendKey("launch_type", "1");
                }
                addABExperimentGroupId((NotificationMessage2) baseMessage);
                addChannelInfoIfNeeded((NotificationMessage2) baseMessage);
            }
            return this;
        }

        /**
         * Adds ranking tags only for content-style notifications that have no material notify id
         * and carry a biz macro map; otherwise nothing is recorded. Macro entries that are missing
         * or empty are skipped by appendKey. The score is always added, because String.valueOf of
         * a number never yields empty text.
         */
        public Builder addRankInfo(NotificationMessage2 notificationMessage, String rankMsgList) {
            Map<String, String> bizMacroMap = notificationMessage.getBizMacroMap();
            if (notificationMessage.isContentStyle() && !notificationMessage.hasMaterialNotifyId() && bizMacroMap != null) {
                appendKey("exp_group_id", bizMacroMap.get("$exp$"));
                appendKey("rerank_id", bizMacroMap.get("reRankId"));
                appendKey("score", String.valueOf(notificationMessage.getScore()));
                appendKey("rank_strategy", bizMacroMap.get("$rsg$"));
                appendKey("rank_msg_list", rankMsgList);
            }
            return this;
        }

        public Builder appID(String appId) {
            this.eventmodel.setAppId(appId);
            return this;
        }

        /**
         * Null or empty maps are ignored. Entries go straight into the model's log map and bypass
         * logTags, so a logTags entry with the same key replaces them at create().
         */
        @Deprecated
        public Builder appendExtendInfos(Map<String, StringBuilder> map) {
            int mapSize;
            if (map == null) {
                mapSize = 0;
            } else {
                mapSize = map.size();
            }
            if (mapSize <= 0) {
                return this;
            }
            this.eventmodel.mLogMap.putAll(map);
            return this;
        }

        @Deprecated
        public Builder appendExtendsInfo(String key, StringBuilder sb) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(sb)) {
                this.eventmodel.mLogMap.put(key, sb);
            }
            return this;
        }

        /**
         * Adds a value under a key, joining repeated values with "|": appendKey("k","a") then
         * appendKey("k","b") leaves "a|b". Calls with an empty or null key or value do nothing.
         */
        public Builder appendKey(String key, String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                boolean isFirstValue = true;
                // The lookup and the put are separate steps; only the StringBuilder edits below
                // run under writeMutex.
                StringBuilder sb = this.logTags.get(key);
                if (sb == null) {
                    sb = new StringBuilder();
                    this.logTags.put(key, sb);
                } else {
                    isFirstValue = false;
                }
                synchronized (this.writeMutex) {
                    if (!isFirstValue) {
                        sb.append("|");
                    }
                    sb.append(value);
                }
            }
            return this;
        }

        /**
         * Copies references to the tag StringBuilders, not their text, so tags appended after
         * create() still change the returned model's log map. Calling create() again re-puts the
         * same entries and returns the same object.
         */
        public EventModel create() {
            EventModel eventModel = this.eventmodel;
            eventModel.mLogMap.putAll(this.logTags);
            return eventModel;
        }

        /**
         * Builds a new builder whose model receives the listed identity and routing fields, plus
         * the device id, component id, message source, uploadNow and the current model log map.
         * The experiment id, transport map, sendToDcc flag and client id are not set on the copy,
         * and its event time is its own creation time. The new logTags map starts empty, so tags
         * appended here but not yet merged by create() do not reach the copy. Log map values are
         * the same StringBuilder instances.
         */
        public Builder deepCopy() {
            Builder builder = new Builder(this.eventmodel.mContext);
            builder.eventmodel.mAppPackageName = this.eventmodel.mAppPackageName;
            builder.eventmodel.mAppId = this.eventmodel.mAppId;
            builder.eventmodel.mMessageId = this.eventmodel.mMessageId;
            builder.eventmodel.mUserId = this.eventmodel.mUserId;
            builder.eventmodel.mMessageType = this.eventmodel.mMessageType;
            builder.eventmodel.mTaskId = this.eventmodel.mTaskId;
            builder.eventmodel.mEventName = this.eventmodel.mEventName;
            builder.eventmodel.mLogMapData = this.eventmodel.mLogMapData;
            builder.eventmodel.mChannelId = this.eventmodel.mChannelId;
            builder.eventmodel.mPostChannelId = this.eventmodel.mPostChannelId;
            builder.eventmodel.channelType = this.eventmodel.channelType;
            builder.eventmodel.mLogTag = this.eventmodel.mLogTag;
            builder.eventmodel.mInactiveConnect = this.eventmodel.mInactiveConnect;
            builder.eventmodel.mDbId = this.eventmodel.mDbId;
            builder.eventmodel.mImei = this.eventmodel.mImei;
            builder.eventmodel.setDeviceID(this.eventmodel.getDeviceId());
            builder.eventmodel.setComponentId(this.eventmodel.getComponentId());
            builder.eventmodel.setMessageSource(this.eventmodel.getMessageSource());
            AbsEventBaseInfoModel absEventBaseInfoModel3 = builder.eventmodel;
            AbsEventBaseInfoModel absEventBaseInfoModel4 = this.eventmodel;
            absEventBaseInfoModel3.mUploadNow = absEventBaseInfoModel4.mUploadNow;
            absEventBaseInfoModel3.mLogMap.putAll(absEventBaseInfoModel4.mLogMap);
            return builder;
        }

        public Builder eventName(String eventName) {
            this.eventmodel.setEventName(eventName);
            return this;
        }

        public Builder eventTime(long eventTime) {
            this.eventmodel.setEventTime(eventTime);
            return this;
        }

        /**
         * Reads only logTags. It returns null for an empty key, "" when the key has no tag, and
         * otherwise the joined values, such as "a|b". Entries added with appendExtendsInfo are not
         * seen.
         */
        public String getValueFromKey(String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            StringBuilder sb = this.logTags.get(key);
            if (sb != null) {
                return sb.toString();
            }
            return "";
        }

        /**
         * Records "1" only when the app is not live and the channel type is "3"; otherwise it
         * records "0". The channel type must already be set by baseInfo or setChannelType, or this
         * yields "0". Example: sendType 3 set through baseInfo with isAppLive false gives "1".
         */
        public Builder inactiveConnect(boolean isAppLive) {
            int inactive;
            if (!isAppLive && TextUtils.equals(this.eventmodel.getChannelType(), String.valueOf(3))) {
                inactive = 1;
            } else {
                inactive = 0;
            }
            this.eventmodel.setInactiveConnect(String.valueOf(inactive));
            return this;
        }

        public Builder logMapInfo(String logMapData) {
            this.eventmodel.setLogMapData(logMapData);
            return this;
        }

        public Builder logTag(String logTag) {
            // Writes the field directly, with the same effect as the model's setLogTag.
            this.eventmodel.mLogTag = logTag;
            return this;
        }

        public Builder messageId(String messageId) {
            this.eventmodel.setMessageId(messageId);
            return this;
        }

        public Builder messageType(String messageType) {
            this.eventmodel.setMessageType(messageType);
            return this;
        }

        public Builder packageName(String packageName) {
            this.eventmodel.mAppPackageName = packageName;
            return this;
        }

        public Builder postChannelId(String postChannelId) {
            this.eventmodel.setPostChannelId(postChannelId);
            return this;
        }

        /**
         * Replaces all earlier values for the key with one value, e.g. "a|b" becomes "c". An empty
         * key or value leaves the tag unchanged.
         */
        public Builder resetKeyValue(String key, String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                StringBuilder sb = this.logTags.get(key);
                if (sb == null) {
                    sb = new StringBuilder();
                    this.logTags.put(key, sb);
                }
                synchronized (this.writeMutex) {
                    sb.delete(0, sb.length());
                    sb.append(value);
                }
            }
            return this;
        }

        public Builder setChannelType(String channelType) {
            this.eventmodel.setChannelType(channelType);
            return this;
        }

        public Builder setMessageSource(String messageSource) {
            this.eventmodel.setMessageSource(messageSource);
            return this;
        }

        public Builder setTransportMap(Map<String, String> map) {
            this.eventmodel.setTransportMap(map);
            return this;
        }

        public Builder taskId(String taskId) {
            this.eventmodel.setTaskId(taskId);
            return this;
        }

        public Builder uploadNow(boolean uploadNow) {
            this.eventmodel.setUploadNow(uploadNow);
            return this;
        }

        public Builder userId(String userId) {
            this.eventmodel.setUserId(userId);
            return this;
        }

        public Builder bizDeviceContext(String clientId, String deviceId) {
            this.eventmodel.setClientID(clientId);
            this.eventmodel.setDeviceID(deviceId);
            return this;
        }

        public Builder clientID(String clientId) {
            this.eventmodel.setClientID(clientId);
            return this;
        }

        public Builder deviceID(String deviceId) {
            this.eventmodel.setDeviceID(deviceId);
            return this;
        }

        /**
         * Goes through the model's private setter; a later baseInfo call with a notification
         * overwrites this value.
         */
        public Builder channelId(String channelId) {
            this.eventmodel.setChannelId(channelId);
            return this;
        }
    }
}
