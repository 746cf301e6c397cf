/*
 * Maps push messages to dispatch metadata. It gives a numeric priority chosen from the
 * notification style or the message class, and the string key under which the processor for a
 * message kind is registered in the worker threads' processor maps. Unrecognised kinds give a null
 * key.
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
        if (baseMessage instanceof NotificationMessage2) {
            NotificationMessage2 notificationMessage2 = (NotificationMessage2) baseMessage;
            if (notificationMessage2.getStyle() == 10)
                return 6;
            if (notificationMessage2.getStyle() == 8) {
                return 5;
            }
            // The int display style is turned into text by string concatenation, so the collection
            // must hold its decimal form.
            if (((NotificationMessage2) baseMessage).getFilterableStyles().contains("" + ((NotificationMessage2) baseMessage).getMessageDisplayStyle()))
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
        String str;
        if (McsLog.isLogOrHLogEnabled())
            McsLog.infoLogTagged("MessageTypeToTaskCondition", "getMessageProcessorKeyWithMessageType -- getType: " + type);
        switch (type) {
            case 4098:
                str = "app_message_processor";
                break;
            case 4100:
                str = "alarm_message_processor";
                break;
            case 4106:
                str = "sms_data_message_processor";
                break;
            case 4117:
                str = "spt_enhanced_data_message_processor";
                break;
            case 4120:
                str = "spt_callkit_data_message_processor";
                break;
            case 4103:
                str = "spt_data_message_processor";
                break;
            case 4104:
                str = "spt_notification_message_processor";
                break;
            case 4149:
                str = "multi_app_down_spt_notification_message_dispatch_processor";
                break;
            case 4150:
                str = "voip_cancel_message_processor";
                break;
            case 4197:
                str = "download_message_dispatch_processor";
                break;
            case 4198:
                str = "seedling_message_processor";
                break;
            case 4108:
                str = "revoke_message_processor";
                break;
            case 4109:
                str = "voice_message_processor";
                break;
            case 4110:
                str = "badge_message_processor";
                break;
            case 4111:
                str = "circular_spt_notification_message_dispatch_processor";
                break;
            case 4112:
                str = "ranking_list_spt_notification_message_dispatch_processor";
                break;
            case 4113:
                str = "circular_ranking_list_spt_notification_message_dispatch_processor";
                break;
            case 4114:
                str = "badge_deeplink_message_processor";
                break;
            default:
                str = null;
                break;
        }
        return str;
    }


    @MessageConstants.MessageProcessorNames
    public static String getProcessorKey(BaseMessage2 baseMessage) {
        // A null message returns null without logging; otherwise the lookup goes through
        // getProcessorKeyForType.
        if (baseMessage == null)
            return null;
        return getProcessorKeyForType(baseMessage.getMessageKind());
    }

}
