/*
 * Blocks messages whose target time zone is not among those McsRegionUtil accepts. A BaseMessage3
 * with a non-empty timeZone outside the list triggers a log entry and a disabled MessageConfig
 * with code "10" and tag "<messageId> timezone not allowed". Messages without a time zone, or of
 * other types, pass with the default config.
 */
package dispatch.filter;

import android.content.Context;
import android.text.TextUtils;


import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage3;

import app.data.StringConcatUtil;
import app.log.McsLog;
import modeswitch.McsDebugger;
import taldalor.dispatch.MessageConfig;
import taldalor.dispatch.SendStrategy;

public class TimezoneFilter implements SendStrategy {

    public TimezoneFilter() {}

    @Override
    public MessageConfig createConfig(Context context, BaseMessage2 message, String messageId) {
        if (message instanceof BaseMessage3) {
            BaseMessage3 message3 = (BaseMessage3) message;
            String messageTimeZone = message3.timeZone;
            // An empty or null time zone skips the list check, and the message passes.
            if (!TextUtils.isEmpty(messageTimeZone) && !McsRegionUtil.isTimeZoneInList(messageTimeZone)) {
                // 记录日志
                logTimezoneMismatch(messageId, messageTimeZone);
                MessageConfig.Builder builder = new MessageConfig.Builder();
                builder.enabled = false;
                builder.appKey = "10";
                builder.tag = messageId + " timezone not allowed";
                builder.debug = true;
                return new MessageConfig(builder);
            }
        }
        return MessageConfig.createDefault();
    }

    /**
     * Logs the rejected zone beside the ID of the default time zone that McsRegionUtil reports.
     * When logging is off, neither the lookup nor the string is built.
     */
    public final void logTimezoneMismatch(String messageId, String messageTimeZone) {
        if (McsLog.isLogEnabled()) {
            String userTimezone = McsRegionUtil.getDefaultTimeZone().getID();
            McsDebugger.log(StringConcatUtil.concat("dispatchMessage--", messageId,
                            " timezone [", messageTimeZone, "] not match User timezone: ")
                    .append(userTimezone).toString());
        }
    }

    public TimezoneFilter(int i) {}
}
