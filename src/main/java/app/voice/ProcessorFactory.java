/*
 * Keeps one process-wide registry that maps string keys to MessageFilter handlers. The map is
 * filled once, in the constructor, and is then only read through getProcessor. Some entries are
 * new instances while others are shared instances taken from their own classes. The application
 * context is captured when the instance is created.
 */
package app.voice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Singleton;

import app.notification.StringLogHelper;
import app.log.McsLog;

import app.push.notify.CircularNotificationProcess;
import app.push.notify.CircularRankingDispatcher;
import app.push.notify.MultiAppDownNotificationProcess;
import app.push.notify.NotificationMessageHandler;
import app.push.notify.NotificationMessageHandler2;
import app.push.notify.SptNotificationMessageProcess;

import app.push.message.CallKitMessageHandler;
import app.push.message.SmsMessageHandler;
import app.push.message.SptAlarmMessageHandler;
import app.push.message.SptEnhancedDataMessageHandler;

import app.message2.RevokeMessageProcessor;
import app.push.seedling.SeedlingMessageHandler;

import push.badge.BadgeBroadcastMessageProcessor;
import push.badge.BadgeDeeplinkMessageProcessor;

import voip.VoipMessageProcessor;

import app.context.AppContextHolder;

import java.util.concurrent.ConcurrentHashMap;

import push.task.MessageFilter;

public class ProcessorFactory {

    public final ConcurrentHashMap<String, MessageFilter> processors = new ConcurrentHashMap<>();
    public final Context appContext = AppContextHolder.getContext();
    /**
     * android.util.Singleton calls create the first time get is called and returns that same
     * instance afterwards.
     */
    public static final Singleton<ProcessorFactory> INSTANCE = new Singleton<ProcessorFactory>() {
        @Override
        public ProcessorFactory create() {
            return new ProcessorFactory();
        }
    };

    public ProcessorFactory() {
        registerProcessors();
    }

    public static ProcessorFactory getInstance() {
        return INSTANCE.get();
    }

    /**
     * Returns null for a null or empty key, which also avoids passing null to
     * ConcurrentHashMap.get, since that throws on a null key. Unknown keys also return null.
     */
    public MessageFilter getProcessor(String key) {
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("getProcessorByKey -- key: ", key, "ProcessorFactory");
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return processors.get(key);
    }

    /**
     * Runs from the constructor. Putting a key a second time replaces the earlier handler. The two
     * AppMessageProcessor classes from different packages are written with their full names so
     * they do not clash.
     */
    public final void registerProcessors() {
        processors.put("alarm_message_processor", new message.AppMessageProcessor());
        processors.put("app_message_processor", new appmessage.AppMessageProcessor());
        processors.put("spt_data_message_processor", new SptAlarmMessageHandler());
        processors.put("sms_data_message_processor", new SmsMessageHandler());
        processors.put("revoke_message_processor", new RevokeMessageProcessor());
        processors.put("spt_notification_message_processor", SptNotificationMessageProcess.getInstance());
        processors.put("circular_spt_notification_message_dispatch_processor", CircularNotificationProcess.InstanceHolder.INSTANCE);
        processors.put("circular_ranking_list_spt_notification_message_dispatch_processor", CircularRankingDispatcher.Holder.INSTANCE);
        processors.put("ranking_list_spt_notification_message_dispatch_processor", NotificationMessageHandler.getInstance());
        processors.put("download_message_dispatch_processor", NotificationMessageHandler2.getInstance());
        processors.put("voice_message_processor", new VoiceMessageProcessor());
        processors.put("badge_message_processor", new BadgeBroadcastMessageProcessor());
        processors.put("badge_deeplink_message_processor", new BadgeDeeplinkMessageProcessor());
        processors.put("multi_app_down_spt_notification_message_dispatch_processor", MultiAppDownNotificationProcess.getInstance());
        processors.put("voip_cancel_message_processor", new VoipMessageProcessor());
        processors.put("seedling_message_processor", SeedlingMessageHandler.getInstance());
        processors.put("spt_enhanced_data_message_processor", new SptEnhancedDataMessageHandler());
        processors.put("spt_callkit_data_message_processor", new CallKitMessageHandler());
    }
}
