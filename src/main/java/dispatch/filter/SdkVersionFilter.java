/*
 * Rejects silent data messages whose target app has an SDK version that PackageHelper does not
 * support. The result is a disabled MessageConfig with code "sdk_version_not_support" and a tag
 * naming the message id, app id and notify id. Non-silent messages, and types other than
 * SptDataMessage, are not checked and receive the default config.
 */
package dispatch.filter;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import taldalor.dispatch.MessageConfig;
import taldalor.dispatch.SendStrategy;

import packageutil.PackageHelper;

import text.KeyValueJoiner;

public class SdkVersionFilter implements SendStrategy {

    public SdkVersionFilter() {}

    @Override
    public MessageConfig createConfig(Context context, BaseMessage2 message, String messageId) {
        if (message instanceof SptDataMessage) {
            boolean isSilent = ((SptDataMessage) message).isSilent();
            // The support check runs only after isSilent is true, so non-silent messages never
            // reach PackageHelper.
            if (isSilent && !PackageHelper.isSdkVersionSupported(context, message.getAppId())) {
                MessageConfig.Builder builder = new MessageConfig.Builder();
                builder.enabled = false;
                builder.appKey = "sdk_version_not_support";
                builder.tag = KeyValueJoiner.join(messageId, " sdk version not support, app:").append(message.getAppId()).append(",msgID:").append(message.getNotifyId()).toString();
                builder.debug = true;
                return new MessageConfig(builder);
            }
        }
        return MessageConfig.createDefault();
    }

    public SdkVersionFilter(int i) {}
}
