/*
 * Rejects data messages whose target app cannot receive them. An SptDataMessage with an empty app
 * id, or whose app fails PackageHelper's installed check for its notify channel and the current
 * region flag, gets a disabled MessageConfig with code "3" and a debug tag. Every other message
 * gets the default config.
 */
package dispatch.filter;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import taldalor.dispatch.MessageConfig;
import taldalor.dispatch.SendStrategy;

import packageutil.PackageHelper;

import text.KeyValueJoiner;

public class AppInstalledFilter implements SendStrategy {

    public AppInstalledFilter() {}

    @Override
    public MessageConfig createConfig(Context context, BaseMessage2 message, String messageId) {
        // Message types other than SptDataMessage skip both checks, so they always pass this
        // filter.
        if (message instanceof SptDataMessage
                && (TextUtils.isEmpty(message.getAppId()) || !PackageHelper.isEnabledInstalledCheck(context, message.getAppId(), message.getNotifyChannel(), McsRegionUtil.checkRegionFlag(context)))) {
            MessageConfig.Builder builder = new MessageConfig.Builder();
            builder.enabled = false;
            builder.appKey = "3";
            builder.tag = KeyValueJoiner.join(messageId, " no app:").append(message.getAppId()).append(",msgID:").append(message.getNotifyId()).toString();
            builder.debug = true;
            return new MessageConfig(builder);
        } else {
            return MessageConfig.createDefault();
        }
    }

    public AppInstalledFilter(int i) {}
}
