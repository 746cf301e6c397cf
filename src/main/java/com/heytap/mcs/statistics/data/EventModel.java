/*
 * Describes one push statistics event (package, app, message, task and event identifiers plus a
 * string log map) and a Builder that assembles it. The Builder writes identifiers straight into
 * its EventModel and collects show, failure, click, jump and app-start values in separate
 * comma-terminated buffers. create() then copies those buffers into the log map, filling defaults
 * for empty show and failure types, and returns the model. toString and toEventInfo render the
 * identifiers plus a flattened dump of the log map.
 */
package com.heytap.mcs.statistics.data;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.model.message.BaseMessage;
import com.heytap.mcs.statistics.util.StatisticUtil;

import java.util.Map;

/**
 * mComponentId, mLogMap, mUploadNow and mImei used below are not declared here and come from
 * AbsEventBaseInfoModel.
 */
public class EventModel extends AbsEventBaseInfoModel {
    private String mAppPackageName = "";
    private String mAppId = "";
    private String mMessageId = "";
    private String mMessageType = "";
    private String mTaskId = "";
    private String mEventName = "";
    /**
     * Stays null until inactiveConnect or setInactiveConnect runs, unlike the other strings, which
     * start empty.
     */
    private String mInactiveConnect;
    private String mLogMapData = "";
    private String mLogTag = "";
    private String channelType = "";//渠道类型
    private int mDbId;//数据库id


    public EventModel(Context context) {
        super(context);
    }

    /**
     * Builds "mLogMap:\n" then key:value pairs with no separator between pairs, e.g. {a=1, b=2} in
     * that iteration order gives "a:1b:2". An empty map adds "empty ". A null map also adds "empty
     * ", then entrySet throws; the exception is caught, logged only when Logger.isDebug() is true,
     * and the text so far is returned.
     */
    private String generateLogMapInfo() {
        StringBuilder stringBuilder = new StringBuilder("mLogMap:");
        stringBuilder.append("\n");
        try {
            if (mLogMap == null || mLogMap.isEmpty()) {
                stringBuilder.append("empty ");
            }
            for (Map.Entry<String, String> entry : mLogMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                stringBuilder.append(entry.getKey());
                stringBuilder.append(":");
                stringBuilder.append(entry.getValue());
            }
        } catch (Exception e) {
            if(Logger.isDebug()) {
                Logger.debug("EventModel error in generateLogMapInfo() :" + e.getMessage());
            }
        }
        return stringBuilder.toString();
    }

    public String getAppId() {
        return mAppId;
    }

    @Override
    public String getAppPackageName() {
        return mAppPackageName;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getComponentId() {
        return mComponentId;
    }

    public int getDbId() {
        return mDbId;
    }

    @Override
    public int getDataType() {
        return EventDataConstants.TYPE_MCS_STAT_LOG;
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    @Override
    public String getInactiveConnect() {
        return mInactiveConnect;
    }

    @Override
    public Map<String, String> getLogMap() {
        return mLogMap;
    }

    public String getLogMapData() {
        return mLogMapData;
    }

    @Override
    public String getLogTag() {
        return mLogTag;
    }

    @Override
    public String getMessageId() {
        return mMessageId;
    }

    @Override
    public String getMessageType() {
        return mMessageType;
    }

    @Override
    public String getTaskId() {
        return mTaskId;
    }

    public boolean isUploadNow() {
        return mUploadNow;
    }

    public void setAppId(String str) {
        this.mAppId = str;
    }

    public void setAppPackageName(String str) {
        this.mAppPackageName = str;
    }

    public void setChannelType(String str) {
        this.channelType = str;
    }

    public void setComponentId(String str) {
        this.mComponentId = str;
    }

    public void setDbId(int i) {
        this.mDbId = i;
    }

    public void setEventName(String str) {
        this.mEventName = str;
    }

    public void setInactiveConnect(String str) {
        this.mInactiveConnect = str;
    }

    public void setLogMapData(String str) {
        this.mLogMapData = str;
    }

    public void setLogTag(String str) {
        this.mLogTag = str;
    }

    public void setMessageId(String str) {
        this.mMessageId = str;
    }

    public void setMessageType(String str) {
        this.mMessageType = str;
    }

    public void setTaskId(String str) {
        this.mTaskId = str;
    }

    public void setUploadNow(boolean z) {
        this.mUploadNow = z;
    }

    @Override
    public String toEventInfo() {
        // Event info is the same text as toString, so it includes the log map dump.
        return toString();
    }

    @Override
    public String toString() {
        // mInactiveConnect and channelType are not part of this text.
        return "EventModel{ mAppPackageName = " + this.mAppPackageName +
                " mAppId = " + this.mAppId +
                " mMessageId = " + this.mMessageId +
                " mMessageType = " + this.mMessageType +
                " mTaskId = " + this.mTaskId +
                " mComponentId = " + this.mComponentId +
                " mEventName = " + this.mEventName +
                " mImei = " + this.mImei +
                " mDeviceId = " + getDeviceId() +
                " mLogMapData = " + mLogMapData +
                " mLogTag = " + mLogTag +
                generateLogMapInfo();
    }

    /**
     * The Builder owns one EventModel from construction; each setter mutates it at once and
     * create() returns that same instance, so later builder calls still change an already returned
     * model.
     */
    public static class Builder {
        private final EventModel eventmodel;
        private StringBuilder showTypeBuilder;//显示类型，可能会有多种，所以使用StringBuilder
        private StringBuilder failedTypeBuilder;//事件失败类型
        private StringBuilder clickButtonType;//点击按钮类型
        private StringBuilder clickJumpType;//点击跳转事件
        private StringBuilder clickType;//点击事件类型
        private StringBuilder activityStartType;
        /**
         * Only display and failure types are appended under these locks; the other buffers are
         * appended without synchronization.
         */
        private Object lockType = new Object();
        private Object lockFailed = new Object();

        public Builder(Context context) {
            eventmodel = new EventModel(context);
            showTypeBuilder = new StringBuilder();
            failedTypeBuilder = new StringBuilder();
            clickButtonType = new StringBuilder();
            clickJumpType = new StringBuilder();
            clickType = new StringBuilder();
            activityStartType = new StringBuilder();
        }

        /**
         * The key argument is ignored; only the value is stored.
         */
        private void appendAppStartKey(String key, String value) {
            activityStartType.append(value).append(",");
        }

        private void appendClickButtonType(String value) {
            clickButtonType.append(value).append(",");
        }

        private void appendClickJumpType(String value) {
            clickJumpType.append(value).append(",");
        }

        private void appendClickType(String value) {
            clickType.append(value).append(",");
        }

        private void appendDisplayType(String value) {
            synchronized (lockType) {
                showTypeBuilder.append(value).append(",");
            }
        }

        private void appendFailedType(String value) {
            synchronized (lockFailed) {
                failedTypeBuilder.append(value).append(",");
            }
        }

        public Builder appID(String appId) {
            eventmodel.setAppId(appId);
            return this;
        }

        /**
         * A null or empty map is a no-op; otherwise every entry overwrites the same key already in
         * the log map, and entries under the category keys are overwritten again by create().
         */
        public Builder appendExtendInfos(Map<String, String> map) {
            int count = map == null ? 0 : map.size();
            if (count <= 0) {
                return this;
            }
            eventmodel.mLogMap.putAll(map);
            return this;
        }

        /**
         * A null or empty key or value is ignored, because TextUtils.isEmpty treats null as empty.
         */
        public Builder appendExtendsInfo(String key, String value) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return this;
            }
            eventmodel.mLogMap.put(key, value);
            return this;
        }

        /**
         * Routes the value by key into one of six buffers, each value followed by a comma, e.g.
         * PUSH_SHOW_TYPE with "a" then "b" gives "a,b,". A key matching none of the six is dropped
         * and never reaches the log map; appendExtendsInfo stores arbitrary keys.
         */
        public Builder appendKey(String key, String value) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return this;
            }
            if (TextUtils.equals(key, EventDataConstants.PUSH_ACTION_FAILED_TYPE)) {
                appendFailedType(value);//失败事件类型
            } else if (TextUtils.equals(key, EventDataConstants.PUSH_SHOW_TYPE)) {
                appendDisplayType(value);//显示类型
            } else if (TextUtils.equals(key, EventDataConstants.KEY_CLICK_BUTTON_TYPE)) {
                appendClickButtonType(value);//点击按钮类型
            } else if (TextUtils.equals(key, EventDataConstants.KEY_CLICK_TYPE)) {
                appendClickType(value);//点击类型
            } else if (TextUtils.equals(key, EventDataConstants.KEY_JUMP_TYPE)) {
                appendClickJumpType(value);//跳转类型
            } else if (TextUtils.equals(key, EventDataConstants.EventName.pushAppStart)) {
                appendAppStartKey(key, value);//打开app Activity事件点
            }

            return this;
        }

        /**
         * Besides copying identifiers and the mapped message type, this resets the log tag to
         * "10002" and uploadNow to false, so logTag() or uploadNow() must come after it to take
         * effect. It must also precede inactiveConnect, which reads the channel type set here.
         */
        public Builder baseInfo(BaseMessage baseMessage) {
            eventmodel.setAppPackageName(baseMessage.getPackageName());
            eventmodel.setTaskId(baseMessage.getTaskId());
            eventmodel.setMessageId(baseMessage.getMessageId());
            eventmodel.setMessageType(StatisticUtil.getMessageTypeString(baseMessage.getMessageType()));
            eventmodel.setChannelType(String.valueOf(baseMessage.getChannelType()));
            eventmodel.setLogTag("10002");
            eventmodel.setUploadNow(false);
            return this;
        }

        public EventModel create() {
            // The default is appended into the buffer itself, so it stays ahead of any show type
            // appended after create().
            if (TextUtils.isEmpty(showTypeBuilder.toString())) {
                showTypeBuilder.append(EventDataConstants.MessageShowType.defaultType);
            }

            eventmodel.mLogMap.put(EventDataConstants.PUSH_SHOW_TYPE, showTypeBuilder.toString());

            String S_failedType = failedTypeBuilder.toString();
            if (TextUtils.isEmpty(S_failedType)) {
                S_failedType = EventDataConstants.PUSH_MESSAGE_STYLE_SHOW_SUCCESS;
            }
            // Failure type falls back to PUSH_MESSAGE_STYLE_SHOW_SUCCESS when none was appended.
            eventmodel.mLogMap.put(EventDataConstants.PUSH_ACTION_FAILED_TYPE, S_failedType);

            String S_clickType = clickType.toString();
            // Click, jump and button keys are always stored, holding "" when nothing was appended.
            eventmodel.mLogMap.put(EventDataConstants.KEY_CLICK_TYPE, S_clickType);

            String S_clickJumpType = clickJumpType.toString();
            eventmodel.mLogMap.put(EventDataConstants.KEY_JUMP_TYPE, S_clickJumpType);

            String S_clickButtonType = clickButtonType.toString();
            eventmodel.mLogMap.put(EventDataConstants.KEY_CLICK_BUTTON_TYPE, S_clickButtonType);

            String S_activityStartType = activityStartType.toString();
            // The app-start key is added only when at least one value was appended.
            if (!TextUtils.isEmpty(S_activityStartType)) {
                eventmodel.mLogMap.put(EventDataConstants.EventName.pushAppStart, S_activityStartType);
            }
            return eventmodel;
        }

        public Builder eventName(String eventName) {
            eventmodel.setEventName(eventName);
            return this;
        }

        /**
         * Yields "1" only when the app is not live and the channel type is the string "3": channel
         * 3 with isAppLive false gives "1", with true gives "0"; before any channel is set it is
         * "" and the result is "0".
         */
        public Builder inactiveConnect(boolean isAppLive) {
            int result = 0;
            if (!isAppLive && TextUtils.equals(eventmodel.getChannelType(), String.valueOf(3))) {//渠道类型为3且app没有存活时结果为1
                result = 1;
            }
            eventmodel.setInactiveConnect(String.valueOf(result));
            return this;
        }

        public Builder logMapInfo(String logMapData) {
            eventmodel.setLogMapData(logMapData);
            return this;
        }

        public Builder logTag(String logTag) {
            eventmodel.setLogTag(logTag);
            return this;
        }

        public Builder messageId(String messageId) {
            eventmodel.setMessageId(messageId);
            return this;
        }

        /**
         * Writes the field directly, with the same effect as setAppPackageName.
         */
        public Builder packageName(String str) {
            eventmodel.mAppPackageName = str;
            return this;
        }

        public Builder taskId(String taskId) {
            eventmodel.setTaskId(taskId);
            return this;
        }

        public Builder uploadNow(boolean uploadNow) {
            eventmodel.setUploadNow(uploadNow);
            return this;
        }
    }
}
