/*
 * Handles CallKit push messages of kind 4120 and hands them, cast to CallKitMessage, to
 * CallKitUtil for processing. accept returns false for null, logs an error and returns true for
 * any other kind, and otherwise routes through forwardMessage. processCallKitMessage delegates
 * straight to CallKitUtil without forwardMessage's retry-count step.
 */
package app.push.message;

import android.content.Context;

import app.callkit.CallKitUtil;
import app.log.McsLog;
import push.task.MessageFilter;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;

public class CallKitMessageHandler implements MessageFilter {
    public static final String tag;

    public CallKitMessageHandler() {
    }

    public static boolean processCallKitMessage(Context context, CallKitMessage callKitMessage) {
        return CallKitUtil.processCallKitDataMessage(context, callKitMessage);
    }

    @Override
    public boolean accept(Context context, BaseMessage2 baseMessage) {
        if (baseMessage == null) {
            McsLog.errorTagged(tag, "Processing empty SptCallkitDataMessage now!");
            return false;
        }
        // A message of another kind is logged as wrong but still counts as accepted, since true is
        // returned without processing it.
        if (baseMessage.getMessageKind() != 4120) {
            McsLog.errorTagged(tag, "Processing wrong SptCallkitDataMessage now! type: " + baseMessage.getMessageKind());
            return true;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(tag, "Processing SptCallkitDataMessage");
        }
        return forwardMessage(context, (CallKitMessage) baseMessage);
    }

    public static boolean forwardMessage(Context context, CallKitMessage callKitMessage) {
        // A zero retryCount is seeded from the notify id plus 4096 before processing, so notify id
        // 5 gives 4101; a nonzero count is left as it is.
        if (callKitMessage.retryCount == 0) {
            callKitMessage.setRetryCount(callKitMessage.getNotifyId() + 4096);
        }
        McsLog.debugTagged(tag, "Process CallKitMessage, globalId=" + callKitMessage.globalId);
        return CallKitUtil.processCallKitDataMessage(context, callKitMessage);
    }

    // The argument is not used.
    public CallKitMessageHandler(int i) {
    }

    static {
        tag = "j";
    }
}
