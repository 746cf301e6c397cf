/*
 * Hands each kind of long-connection push message to whatever PushMessageHandler HandlerManager
 * holds at the moment of the call. The handler is looked up fresh on every post, so a handler set
 * or replaced later takes effect on the next post. The class keeps no state of its own. A post
 * returns false when no handler is set, and otherwise returns true as soon as the handler is
 * called, except the VoIP post, which passes on the handler's own answer.
 */
package app.push.server;

import com.heytap.onepush.message.bean.CallkitMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.message.bean.SptMessage;
import com.heytap.onepush.message.bean.TaldalorMessage;
import com.heytap.onepush.message.bean.VoipMessage;

import app.log3.Logger2;
import app.push.PushMessageHandler;
import app.push.dispatch.ResultCallback;
import app.push.handler.HandlerManager;

/**
 * Posts the messages of the long connection to the handler set in HandlerManager. Each post
 * returns whether a handler took the message; its outcome arrives through the callback.
 */
public class PushServerMsgManager {

    public static final String TAG = "PushServerMsgManager";

    /**
     * Lazy holder: INSTANCE is built when SingletonHolder is first used, and every getInstance
     * call returns that same object.
     */
    public static class SingletonHolder {
        public static final PushServerMsgManager INSTANCE = new PushServerMsgManager();

        public static PushServerMsgManager getInstance() {
            return INSTANCE;
        }
    }

    public final PushMessageHandler getHandler() {
        PushMessageHandler handler = HandlerManager.Holder.getInstance().getMessageHandler();
        // A missing handler is logged here on every post, so the post methods only need their null
        // check.
        if (handler == null) {
            Logger2.errorWithTagPlain(TAG, "no message handler set");
        }
        return handler;
    }

    public boolean postNotificationMessage(NotificationMessage message, String parentId, int dataLoadResult, ResultCallback callback) {
        PushMessageHandler handler = getHandler();
        if (handler == null) {
            return false;
        }
        handler.onNotificationMessage(message, parentId, dataLoadResult, callback);
        return true;
    }

    public boolean postVoipNotificationMessage(VoipMessage message, String parentId, int dataLoadResult, boolean insertResult, ResultCallback callback) {
        PushMessageHandler handler = getHandler();
        // Unlike the other posts, the result here is what onVoip reports, so true needs both a
        // handler and its acceptance.
        return handler != null && handler.onVoip(message, parentId, dataLoadResult, insertResult, callback);
    }

    public boolean postSptDataMessage(SptMessage message, String parentId, int dataLoadResult, ResultCallback callback) {
        PushMessageHandler handler = getHandler();
        if (handler == null) {
            return false;
        }
        handler.onSptMessage(message, parentId, dataLoadResult, callback);
        return true;
    }

    public boolean postCallkitMessage(CallkitMessage message, String parentId, int dataLoadResult, ResultCallback callback) {
        PushMessageHandler handler = getHandler();
        if (handler == null) {
            return false;
        }
        handler.onCallkitMessage(message, parentId, dataLoadResult, callback);
        return true;
    }

    public boolean postTaldalorMessage(TaldalorMessage message, String parentId, ResultCallback callback) {
        PushMessageHandler handler = getHandler();
        if (handler == null) {
            return false;
        }
        handler.onTaldalorMessage(message, parentId, callback);
        return true;
    }
}
