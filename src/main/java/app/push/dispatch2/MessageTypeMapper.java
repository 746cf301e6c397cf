/*
 * Maps push messages to a priority level and to the name of the processor that should handle them.
 * getProcessorKey reads the message kind and translates it through a fixed code table. The message
 * thread then uses that key to pick a processor from its map. Priority comes from the notification
 * style, or from the message being a voice message.
 */
package app.push.dispatch2;

import app.log.McsLog;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MessageConstants;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;
import push.task2.PushConstants;

public class MessageTypeMapper {

    @PushConstants.StatusConstants
    public static int getMessagePriority(BaseMessage2 baseMessage) {
        // The checks run in order, so style 10 gives 6 and style 8 gives 5 before the display
        // style is looked at. A notification that matches none of them, any other message type and
        // null all give 0.
        if (baseMessage instanceof NotificationMessage2) {
            NotificationMessage2 notificationMessage2 = (NotificationMessage2) baseMessage;
            if (notificationMessage2.getStyle() == 10)
                return 6;
            if (notificationMessage2.getStyle() == 8) {
                return 5;
            }
            // The display style is compared as text: display style 3 gives 4 only if the
            // filterable styles contain the string "3".
            if (notificationMessage2.getFilterableStyles().contains("" + notificationMessage2.getMessageDisplayStyle()))
                return 4;
        } else if (baseMessage instanceof VoiceMessage) {
            return 2;
        }
        return 0;
    }

    @PushConstants.TypeConstants
    public static int getFallbackPriority(BaseMessage2 paramBaseMessage) {
        return 0;
    }

    @MessageConstants.MessageProcessorNames
    public static String getProcessorKeyForType(int type) {
        String processorKey;
        // Logs the incoming kind before mapping whenever either log is enabled.
        if (McsLog.isLogOrHLogEnabled())
            McsLog.infoLogTagged("MessageTypeToTaskCondition", "getMessageProcessorKeyWithMessageType -- getType: " + type);
        // Each known kind code maps to exactly one processor key; 4100 gives
        // alarm_message_processor, the same key HttpThread looks up directly.
        switch (type) {
            case 4098:
                processorKey = "app_message_processor";
                break;
            case 4100:
                processorKey = "alarm_message_processor";
                break;
            case 4106:
                processorKey = "sms_data_message_processor";
                break;
            case 4117:
                processorKey = "spt_enhanced_data_message_processor";
                break;
            case 4120:
                processorKey = "spt_callkit_data_message_processor";
                break;
            case 4103:
                processorKey = "spt_data_message_processor";
                break;
            case 4104:
                processorKey = "spt_notification_message_processor";
                break;
            case 4149:
                processorKey = "multi_app_down_spt_notification_message_dispatch_processor";
                break;
            case 4150:
                processorKey = "voip_cancel_message_processor";
                break;
            case 4197:
                processorKey = "download_message_dispatch_processor";
                break;
            case 4198:
                processorKey = "seedling_message_processor";
                break;
            case 4108:
                processorKey = "revoke_message_processor";
                break;
            case 4109:
                processorKey = "voice_message_processor";
                break;
            case 4110:
                processorKey = "badge_message_processor";
                break;
            case 4111:
                processorKey = "circular_spt_notification_message_dispatch_processor";
                break;
            case 4112:
                processorKey = "ranking_list_spt_notification_message_dispatch_processor";
                break;
            case 4113:
                processorKey = "circular_ranking_list_spt_notification_message_dispatch_processor";
                break;
            case 4114:
                processorKey = "badge_deeplink_message_processor";
                break;
            default:
                // Unknown codes give null, which the processor map lookup then receives as its
                // key.
                processorKey = null;
                break;
        }
        return processorKey;
    }


    @MessageConstants.MessageProcessorNames
    public static String getProcessorKey(BaseMessage2 baseMessage) {
        // A null message gives null without reading a kind.
        if (baseMessage == null)
            return null;
        return getProcessorKeyForType(baseMessage.getMessageKind());
    }

}
