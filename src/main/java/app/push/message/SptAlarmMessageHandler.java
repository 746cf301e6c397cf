/*
 * Handles SPT data messages of kind 4103 by processing them at once or posting them to
 * MessageManager, depending on power mode and priority. accept returns false only for null and
 * true for every other message, but acts only on kind 4103. handleSptMessage seeds a zero
 * retryCount as notify id plus 4096, then setSptMessageAlarm picks the path.
 */
package app.push.message;

import android.content.Context;

import app.callkit.SptDataMessageProcessor;
import app.push.dispatch2.MessageManager;
import app.log.McsLog;
import app.util.PowerUtil;
import push.task.MessageFilter;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

public class SptAlarmMessageHandler implements MessageFilter {
    public SptAlarmMessageHandler() {
    }

    public final boolean handleSptMessage(Context context, BaseMessage2 baseMessage2) {
        SptDataMessage sptDataMessage = (SptDataMessage) baseMessage2;
        if (sptDataMessage.retryCount == 0) {
            sptDataMessage.setRetryCount(sptDataMessage.getNotifyId() + 4096);
        }
        return setSptMessageAlarm(context, sptDataMessage);
    }

    public static boolean setSptMessageAlarm(Context context, SptDataMessage sptDataMessage) {
        if (sptDataMessage == null) {
            return false;
        }
        // Processing is immediate when PowerUtil reports active mode or the priority equals "high"
        // exactly, case included; any other priority, such as "normal" outside active mode, is
        // posted to MessageManager, and that result is returned.
        if (PowerUtil.isActiveMode(context) || "high".equals(sptDataMessage.getPriority())) {
            return SptDataMessageProcessor.processSptDataMessage(context, sptDataMessage);
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("setSptMessageAlarm--other priority:" + sptDataMessage.getPriority());
        }
        return MessageManager.getInstance().postMessage(sptDataMessage);
    }

    @Override
    public boolean accept(Context context, BaseMessage2 baseMessage2) {
        if (baseMessage2 == null) {
            return false;
        }
        if (baseMessage2.getMessageKind() == 4103) {
            handleSptMessage(context, baseMessage2);
        }
        return true;
    }

    // The argument is not used.
    public SptAlarmMessageHandler(int i) {
    }
}
