/*
 * Contract for processing a notification message with a state listener, returning a result typed
 * to the implementer's ActionCheckResult subtype.
 */
package handler;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import result.ActionCheckResult;
import listener.StateListener;

public interface MessageProcessor <T extends ActionCheckResult> {
    /**
     * 消息处理
     *
     * @return    检查结果对象
     */
    T process(Context context, NotificationMessage2 message, StateListener listener);
}
