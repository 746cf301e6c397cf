package handler;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import listener.ResultCallback;

/**
 * Outcomes are returned as a flag and can also be sent through resultCallback.
 */
public interface MessageHandler {
    /**
     * 实现消息的处理
     * @param context 应用上下文
     * @param message 消息体
     */
    boolean handle(Context context, NotificationMessage2 message, ResultCallback resultCallback);
}
