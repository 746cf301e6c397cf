/*
 * Routes each message type from the long connection to PushServerMsgManager together with a
 * completion callback. Notification, spt and taldalor messages are first written through
 * WelsaRiaDbUtil, voip goes through handleVoipMessage, and callkit is not stored. Each method
 * returns what its post call returns; the callback later decides what happens to the stored row.
 */
package app.push.handler;

import android.content.Context;

import com.heytap.onepush.message.bean.CallkitMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.message.bean.SptMessage;
import com.heytap.onepush.message.bean.TaldalorMessage;
import com.heytap.onepush.message.bean.VoipMessage;

import app.context.AppContextHolder;
import app.db.WelsaRiaDbUtil;
import app.log3.Logger2;
import app.push.cache.NotificationCacheProcessor;
import app.push.dispatch.WelsariaMessageCacheManager;
import app.push.server.PushServerMsgManager;

/**
 * Hands each parsed message of the long connection on. A message is stored first and its row is
 * deleted once the handler reports success, so the cache processors post it again otherwise.
 */
public class MessageHandlers {

    public static final String TAG = "MessageHandlers";

    /**
     * Posts again what an earlier run stored and could not hand on.
     */
    public static void init() {
        // Runs the cache manager with the application context.
        WelsariaMessageCacheManager.startProcess(AppContextHolder.getContext());
    }

    public static boolean handleNotification(NotificationMessage message, String msgId, int dataLoadResult) {
        Context context = AppContextHolder.getContext();
        boolean stored = WelsaRiaDbUtil.addNotificationMessage(context, message);
        // The insert result is only logged: a failed insert still posts the message, but then no
        // row exists to post it again.
        Logger2.debugWithTag(TAG, "handleNotification " + msgId + " stored: " + stored);
        // The callback gets both the id of the original message and the id reported back, and
        // leaves the stored row to NotificationCacheProcessor.
        return PushServerMsgManager.SingletonHolder.getInstance().postNotificationMessage(message, msgId, dataLoadResult,
                (id, result) -> NotificationCacheProcessor.onNotificationResult(msgId, id, result));
    }

    public static boolean handleSpt(SptMessage message, String msgId, int dataLoadResult) {
        Context context = AppContextHolder.getContext();
        boolean stored = WelsaRiaDbUtil.addSptMessage(context, message);
        Logger2.debugWithTag(TAG, "handleSpt " + msgId + " stored: " + stored);
        return PushServerMsgManager.SingletonHolder.getInstance().postSptDataMessage(message, msgId, dataLoadResult,
                (id, result) -> {
                    // Only a successful result deletes the row; a failure keeps it for the next
                    // cache run.
                    if (result) {
                        WelsaRiaDbUtil.deleteSptMessageById(AppContextHolder.getContext(), msgId);
                    }
                });
    }

    public static boolean handleTaldalor(TaldalorMessage message, String msgId) {
        Context context = AppContextHolder.getContext();
        boolean stored = WelsaRiaDbUtil.addTaldalorMessage(context, message);
        Logger2.debugWithTag(TAG, "handleTaldalor " + msgId + " stored: " + stored);
        return PushServerMsgManager.SingletonHolder.getInstance().postTaldalorMessage(message, msgId,
                (id, result) -> {
                    if (result) {
                        WelsaRiaDbUtil.deleteTaldalorMessageById(AppContextHolder.getContext(), msgId);
                    }
                });
    }

    public static boolean handleVoip(VoipMessage message, String msgId, int dataLoadResult) {
        // True when handleVoipMessage reports a positive count; the flag goes into the post call
        // rather than only being logged.
        boolean insertResult = WelsaRiaDbUtil.handleVoipMessage(AppContextHolder.getContext(), message) > 0;
        return PushServerMsgManager.SingletonHolder.getInstance().postVoipNotificationMessage(message, msgId, dataLoadResult,
                insertResult, (id, result) -> NotificationCacheProcessor.onVoipResult(message, msgId, id, result));
    }

    public static boolean handleCallkit(CallkitMessage message, String msgId, int dataLoadResult) {
        // Nothing is stored for callkit, so the result is only logged and a failure is not retried
        // from here.
        return PushServerMsgManager.SingletonHolder.getInstance().postCallkitMessage(message, msgId, dataLoadResult,
                (id, result) -> Logger2.debugWithTag(TAG, "handleCallkit " + id + " result: " + result));
    }
}
