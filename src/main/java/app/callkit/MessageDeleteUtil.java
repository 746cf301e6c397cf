/*
 * Removes a message's stored rows on the database write thread: first from app_message by taskID,
 * then matching rows in revoke_message. Both deletes are keyed on the value returned by
 * getPackageName().
 */
package app.callkit;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;
import app.push.dispatch2.MessageStore;

public class MessageDeleteUtil {
    private static final String TAG = "a";

    public static String getTag() {
        return TAG;
    }

    public static void deleteMessage(final Context context, final AppMessage message) {
        ThreadUtils.executeDbWrite(new Runnable() {
            @Override
            public void run() {
                // 删除此消息(如果有)
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(getTag(), "deleteMessage() taskId:" + message.getPackageName());
                }
                // One try covers both deletes, so if the first throws, the revoke_message delete
                // is skipped and the exception is only logged.
                try {
                    MessageStore.deleteMessageById(context, "app_message",
                            "taskID", message.getPackageName());

                    // 同步删除同messageId的撤销消息
                    MessageStore.deleteMessageByMessageId(context, "revoke_message",
                            message.getPackageName());
                } catch (Exception e) {
                    McsLog.errorWithLineTag("dispatchMessageEntity--Exception");
                }
            }
        });
    }
}
