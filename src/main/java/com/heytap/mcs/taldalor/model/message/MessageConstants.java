/*
 * Gathers the shared constants of the message model: channel names, processor names, message type
 * codes, status codes, queue keys, push action names, target types, title suffix types and mode
 * values. Most groups are annotation types used only as namespaces, since fields declared in an
 * interface, including an annotation interface, are implicitly public static final; none of them
 * declares an element. The message classes read their kinds from MessageTypes, as BadgeMessage,
 * CallKitMessage and DefaultPushMessage do.
 */
package com.heytap.mcs.taldalor.model.message;

public class MessageConstants {

    public static final int defaultVersion = 1;

    public @interface ChannelNames {
        String welsariaChannel = "welsaria";
        String taldalorNewChannel = "taldalor_new";
    }

    /**
     * Each value is the lowercase snake_case spelling of its field name.
     */
    public @interface MessageProcessorNames {
        String rankingListSptNotificationMessageDispatchProcessor = "ranking_list_spt_notification_message_dispatch_processor";
        String circularRankingListSptNotificationMessageDispatchProcessor = "circular_ranking_list_spt_notification_message_dispatch_processor";
        String circularSptNotificationMessageDispatchProcessor = "circular_spt_notification_message_dispatch_processor";
        String sptNotificationMessageProcessor = "spt_notification_message_processor";
        String revokeMessageProcessor = "revoke_message_processor";
        /**
         * 短信消息处理器
         */
        String smsDataMessageProcessor = "sms_data_message_processor";
        /**
         * 透传消息处理器
         */
        String sptDataMessageProcessor = "spt_data_message_processor";
        /**
         * APP消息处理器
         */
        String appMessageProcessor = "app_message_processor";
        String alarmMessageProcessor = "alarm_message_processor";
        /**
         * 拨号界面的推送的消息处理器
         */
        String sptCallkitDataMessageProcessor = "spt_callkit_data_message_processor";
        /**
         * 增强透传消息处理器
         */
        String sptEnhancedDataMessageProcessor = "spt_enhanced_data_message_processor";
        /**
         * 种子消息处理器
         */
        String seedlingMessageProcessor = "seedling_message_processor";
        /**
         * VOIP取消消息处理器
         */
        String voipCancelMessageProcessor = "voip_cancel_message_processor";
        String badgeDeeplinkMessageProcessor = "badge_deeplink_message_processor";
        /**
         * 角标消息处理器
         */
        String badgeMessageProcessor = "badge_message_processor";
        /**
         * 语音消息处理器
         */
        String voiceMessageProcessor = "voice_message_processor";
        /**
         * 文件下载消息处理器
         */
        String downloadMessageDispatchProcessor = "download_message_dispatch_processor";
        /**
         * 多应用的文件下载消息处理器
         */
        String multiAppDownSptNotificationMessageDispatchProcessor = "multi_app_down_spt_notification_message_dispatch_processor";
    }

    /**
     * Each field name carries its hex value in decimal, for example 0x100e is 4096 + 14 = 4110;
     * all the values are distinct, and they are declared in no numeric order.
     */
    public @interface MessageTypes {
        int messageType4149 = 0x1035;
        /**
         * VOIP取消消息
         */
        int messageType4150 = 0x1036;
        /**
         * 角标消息
         */
        int messageType4110 = 0x100e;
        /**
         * Chosen by BadgeMessage when its channel type is 1, in place of messageType4110.
         */
        int messageType4296 = 0x10c8;
        int messageType4117 = 0x1015;
        int messageType4119 = 0x1017;
        int messageType4112 = 0x1010;
        int messageType4114 = 0x1012;
        int messageType4099 = 0x1003;
        int messageType4108 = 0x100c;
        int messageType4098 = 0x1002;
        int messageType4104 = 0x1008;
        int messageType4105 = 0x1009;
        int messageType4096 = 0x1000;
        int messageType4102 = 0x1006;
        int messageType4107 = 0x100b;
        int messageType4097 = 0x1001;
        int messageType4101 = 0x1005;
        int messageType4197 = 0x1065;
        int messageType4198 = 0x1066;
        int messageType4103 = 0x1007;
        int messageType4106 = 0x100a;
        /**
         * 语音消息
         */
        int messageType4109 = 0x100d;
        int messageType4196 = 0x1064;
        int messageType4111 = 0x100f;

        int messageType4113 = 0x1011;

        /**
         * Returned by every DefaultPushMessage as its kind.
         */
        int messageType4100 = 0x1004;

        /**
         * Returned by CallKitMessage as its kind.
         */
        int messageType4120 = 0x1018;

    }

    /**
     * Fourteen consecutive codes from 0x2000 (8192) to 0x200d (8205), listed from highest to
     * lowest; each name again gives the value in decimal.
     */
    public @interface MessageStatusCodes {
        int statusCode8205 = 0x200d;
        int statusCode8204 = 0x200c;
        int statusCode8203 = 0x200b;
        int statusCode8202 = 0x200a;
        int statusCode8201 = 0x2009;
        int statusCode8200 = 0x2008;
        int statusCode8199 = 0x2007;
        int statusCode8198 = 0x2006;
        int statusCode8197 = 0x2005;
        int statusCode8196 = 0x2004;
        int statusCode8195 = 0x2003;
        int statusCode8194 = 0x2002;
        int statusCode8193 = 0x2001;
        int statusCode8192 = 0x2000;
    }

    public @interface MessageQueueKeys {
        String multiMsgWorkerTag = "multiMsgWorker";
        /**
         * biz queue
         */
        String bizMsgQueueTaskSizeKey = "bizMsgQueueTaskSize";
        /**
         * common and transfer queues, each under its own key
         */
        String bizMsgQueueTaskSizeKey2 = "commonMsgQueueTaskSize";
        String bizMsgQueueTaskSizeKey3 = "transferMsgQueueTaskSize";
    }

    /**
     * Action names as plain strings, each the snake_case form of its field name without the Action
     * suffix.
     */
    public @interface PushActionTypes {
        String pushClickAction = "push_click";
        String pushBroadcastAction = "push_broadcast";
        String pushDownloadStartAction = "push_download_start";
    }

    /**
     * Whom a notification is meant for: everyone, or (1) the target package it names.
     */
    public @interface TargetType {
        int TARGET_NONE = 0;
        int TARGET_PACKAGE = 1;
    }

    /**
     * Each constant wraps a digit string, NONE as "0", TEXT as "1" and IMAGE as "2", which
     * fromTypeValue matches against its input.
     */
    public enum TitleSuffixType {
        NONE("0"),
        TEXT("1"),
        IMAGE("2");

        private final String value;

        TitleSuffixType(String s) {
            value = s;
        }

        /**
         * Scans the constants in declaration order comparing with equals, so "1" gives TEXT, while
         * "3", "01" or null match nothing and give null.
         */
        public static TitleSuffixType fromTypeValue(String value) {
            for (TitleSuffixType titleSuffixType : TitleSuffixType.values()) {
                if (titleSuffixType.getValue().equals(value)) {
                    return titleSuffixType;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Three int codes 0, 1 and 2, declared from highest to lowest.
     */
    public @interface ModeValues {
        int modeValue2 = 2;
        int modeValue1 = 1;
        int modeValue0 = 0;
    }

}
