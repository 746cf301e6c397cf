/*
 * Single-method contract for receiving a notification message with its Android context.
 */
package handler;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

public interface MessageConsumer {
    /**
     * 消费消息
     */
    void consume(Context context, NotificationMessage2 message);
}
