/*
 * Single-method contract that the throttling top-message handlers in this package implement.
 */
package topmessage;

import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;

public interface TopMessageHandler {
    void handleMessage(MessageProcessLifeModel message);
}
