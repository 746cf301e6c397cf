/*
 * Rejects silent data messages whose app has no launch component, as reported by
 * LaunchComponentHelper.hasLaunchComponent. The result is a disabled MessageConfig with code
 * "app_not_support_transmit_action" and a tag naming the message id, app id and notify id.
 * Non-silent messages and other message types pass with the default config.
 */
package dispatch.filter;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import app.callkit.LaunchComponentHelper;
import taldalor.dispatch.MessageConfig;
import taldalor.dispatch.SendStrategy;

import text.KeyValueJoiner;

public class TransmitActionFilter implements SendStrategy {

    public TransmitActionFilter() {}

    @Override
    public MessageConfig createConfig(Context context, BaseMessage2 message, String messageId) {
        if (message instanceof SptDataMessage) {
            boolean isSilent = ((SptDataMessage) message).isSilent();
            // Because of short-circuit order, the component lookup runs only for silent messages.
            if (isSilent && !LaunchComponentHelper.hasLaunchComponent(context, message.getAppId())) {
                MessageConfig.Builder builder = new MessageConfig.Builder();
                builder.enabled = false;
                builder.appKey = "app_not_support_transmit_action";
                builder.tag = KeyValueJoiner.join(messageId, " app not support transmit action, app:").append(message.getAppId()).append(",msgID:").append(message.getNotifyId()).toString();
                builder.debug = true;
                return new MessageConfig(builder);
            }
        }

        return MessageConfig.createDefault();
    }

    public TransmitActionFilter(int i) {}
}
