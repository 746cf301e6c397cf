/*
 * Drops offline data messages whose time to live has run out. For an SptDataMessage, isOverdue
 * compares the creation time plus the TTL against the current clock. An expired message is logged
 * and answered with a disabled MessageConfig carrying code "2". Non-expired messages and other
 * message types get the default config.
 */
package dispatch.filter;

import android.content.Context;


import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import app.log.McsLog;
import modeswitch.McsDebugger;
import taldalor.dispatch.MessageConfig;
import taldalor.dispatch.SendStrategy;

public class OverdueFilter implements SendStrategy {

    public OverdueFilter() {}

    @Override
    public MessageConfig createConfig(Context context, BaseMessage2 message, String messageId) {
        if (message instanceof SptDataMessage) {
            SptDataMessage sptMessage = (SptDataMessage) message;
            if (isOverdue(sptMessage, messageId)) {
                // 记录日志
                logOverdue(messageId, sptMessage.getOfflineTtl());
                MessageConfig.Builder builder = new MessageConfig.Builder();
                builder.enabled = false;
                builder.appKey = "2";
                builder.tag = messageId + " message is overdue";
                builder.debug = true;
                return new MessageConfig(builder);
            }
        }
        return MessageConfig.createDefault();
    }

    /**
     * Returns true only for offline messages. The TTL is multiplied by 1000, so it is read as
     * seconds, while the creation time is compared with System.currentTimeMillis in milliseconds.
     * Example: a TTL of 60 and a creation time of 1,000,000 ms give an expiry of 1,060,000 ms, so
     * a check at 1,060,001 ms reports the message as overdue.
     */
    public final boolean isOverdue(SptDataMessage sptMessage, String messageId) {
        if (McsLog.isLogEnabled()) {
            McsDebugger.log(new StringBuilder("dispatchMessage--").append(messageId).append(" isOffline: ").append(sptMessage.isOffline())
                    .append(" getOfflineTtl: ").append(sptMessage.getOfflineTtl()).toString());
        }
        return sptMessage.isOffline()
                && sptMessage.getOfflineTtl() * 1000L + sptMessage.getCreateTime() < System.currentTimeMillis();
    }

    public final void logOverdue(String messageId, long offlineTtl) {
        if (McsLog.isLogEnabled()) {
            String tag = "dispatchMessage--" + messageId + " overdue, offline ttl: " + offlineTtl;
            McsDebugger.log(tag);
        }
    }

    public OverdueFilter(int i) {}
}
