/*
 * Chooses the message processor: the MessageProcessManager singleton when isLegacyRom() is true,
 * otherwise the MessageProcessor2 singleton, both returned as MessageProcessor.
 */
package app.push.dispatch2;

import app.notify.oplus.OplusNotifyHelper;
import com.heytap.mcs.biz.message.MessageProcessManager;
import com.heytap.mcs.biz.message.MessageProcessor;
import com.heytap.mcs.biz.message.MessageProcessor2;

public class MessageServiceProvider {

    public static MessageProcessor getMessageService() {
        if(OplusNotifyHelper.isLegacyRom()) {
            return MessageProcessManager.getInstance();
        }
        return MessageProcessor2.getInstance();
    }

}
