/*
 * Handles push messages of one kind by handing a transmit intent to
 * ServiceBindManager.bindWithLifecycle instead of broadcasting it. accept passes matching messages
 * to processMessage, which supplies the message's own keep-alive TTL to
 * processSptEnhancedDataMessage. That method validates the message, builds the intent and requests
 * the bind with that lifetime. It then removes the stored row from "spt_data_message" and records
 * a statistic according to whether the bind succeeded.
 */
package app.push.message;

import android.content.Context;
import android.content.Intent;

import app.callkit.LaunchComponentHelper;
import app.log.McsLog;
import app.voice.MessageDispatchUtil;
import push.task.MessageFilter;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.utils.ThreadUtils;

import app.push.dispatch2.MessageStore;

public class SptEnhancedDataMessageHandler implements MessageFilter {
    /**
     * Simple class name of SptDataMessage, passed to checkMessageLegally; both fields are set in
     * the static block.
     */
    public static final String messageTypeName;
    public static final String tag;

    public SptEnhancedDataMessageHandler() {
    }

    public static void deleteMessageFromDb(Context context, SptDataMessage sptDataMessage) {
        MessageStore.deleteMessageById(context, "spt_data_message", "globalID", sptDataMessage.globalId);
    }

    @Override
    public boolean accept(Context context, BaseMessage2 baseMessage2) {
        if (baseMessage2 == null) {
            return false;
        }
        // Only kind 4117 is processed; any other non-null message is skipped but still returns
        // true, and the result of processMessage is not used.
        if (baseMessage2.getMessageKind() == 4117) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(tag, "Processing SptEnhancedDataMessage");
            }
            processMessage(context, (SptDataMessage) baseMessage2);
        }
        return true;
    }

    public boolean processMessage(Context context, SptDataMessage sptDataMessage) {
        if (sptDataMessage == null) {
            return false;
        }
        return processSptEnhancedDataMessage(context, sptDataMessage, sptDataMessage.getKeepAliveTtl());
    }

    /**
     * keepAliveTime is the keep-alive time handed to bindWithLifecycle. processMessage passes the message's
     * own keep-alive TTL.
     */
    public boolean processSptEnhancedDataMessage(Context context, SptDataMessage sptDataMessage, int keepAliveTime) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(tag, "processSptEnhancedDataMessage: " + sptDataMessage.toString() + ", keepAliveTime: " + keepAliveTime);
        }
        // A message that fails the legality check returns false before any bind, delete or
        // statistic, so its stored row is not removed.
        if (!MessageDispatchUtil.checkMessageLegally(context, sptDataMessage, messageTypeName)) {
            return false;
        }
        Intent createTransmitIntent = LaunchComponentHelper.createTransmitIntent(context, sptDataMessage);

        String messageTypeString = StatisticUtil.getMessageTypeString(sptDataMessage.getMessageKind());
        // The bind takes the globalId, keepAliveTime, client version and the type string derived
        // from the message kind. Its result decides both the statistic and the return value.
        boolean bindWithLifecycle = ServiceBindManager.getInstance().bindWithLifecycle(context, createTransmitIntent, sptDataMessage.globalId, keepAliveTime, sptDataMessage.getClientVersion(), messageTypeString);
        try {
            // The row is deleted whatever the bind result. An exception thrown out of
            // executeDbWrite is logged and does not stop the statistics below.
            ThreadUtils.executeDbWrite(() -> deleteMessageFromDb(context, sptDataMessage));
        } catch (Exception e2) {
            ErrorLogger.logException(e2, new StringBuilder("processSptEnhancedDataMessage: Exception while deleting message from DB: "), tag);
        }
        // A failed bind is recorded as exception code "4", a successful one as a push_broadcast
        // statistic on the notify channel.
        if (!bindWithLifecycle) {
            StatisticUtil.statisticMessageException(context, sptDataMessage, "4");
        } else {
            StatisticUtil.statisticMessageWithUser(context, sptDataMessage, "push_broadcast", sptDataMessage.getNotifyChannel());
        }
        return bindWithLifecycle;
    }

    // The argument is not used.
    public SptEnhancedDataMessageHandler(int i) {
    }

    static {
        tag = "m";
        messageTypeName = SptDataMessage.class.getSimpleName();
    }
}
