/*
 * Message filter that acts only on call-cancel messages. It hands them to the NotificationHelper
 * singleton and returns true; for every other message it returns false.
 */
package voip;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;

import app.log.McsLog;
import app.push.notify.NotificationHelper;
import push.task.MessageFilter;

public class VoipMessageProcessor implements MessageFilter {
    public VoipMessageProcessor() {}

    @Override
    public boolean accept(Context context, BaseMessage2 baseMessage2) {
        // Every incoming message is logged before any check, including null.
        McsLog.verboseTagged("VOIPMessageProcessor", "process: " + baseMessage2);
        // All three conditions must hold: the message is non-null, its kind is 4150, and it is a
        // VoipCancelMessage instance.
        if (baseMessage2 != null &&
                baseMessage2.getMessageKind() == 4150 &&
                (baseMessage2 instanceof VoipCancelMessage)) {

            VoipCancelMessage voipCancelMessage = (VoipCancelMessage) baseMessage2;
            NotificationHelper.getInstance().dispatchMessage(context, voipCancelMessage);

            return true;
        }
        return false;
    }

    public VoipMessageProcessor(int i) {}
}
