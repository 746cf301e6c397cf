/*
 * Adapts Handler.Callback to MessageService by forwarding each delivered Message and returning its
 * handled flag unchanged.
 */
package app.action;

import android.os.Handler;
import android.os.Message;

import com.heytap.mcs.biz.message.action.MessageService;

public final class ActionMessageCallback implements Handler.Callback {
    @Override
    public final boolean handleMessage(Message message) {
        return MessageService.handleMessage(message);
    }
}
