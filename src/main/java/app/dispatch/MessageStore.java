/*
 * Storage operations keyed by message id: fetching or querying an ActionResult, recording an
 * event, removing a message, and setting its status or retry count.
 */
package app.dispatch;

import com.heytap.mcs.liquid.model.ActionResult;

public interface MessageStore {
    ActionResult fetchMessage(String messageId);

    ActionResult queryMessage(String messageId);

    void recordEvent(String messageId, int arg1, int arg2, String arg3);

    void removeMessage(String messageId);

    void setMessageStatus(String messageId, int status);

    void setRetryCount(String messageId, int retryCount);
}
