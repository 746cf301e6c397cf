/*
 * Callbacks for each kind of push message. Each one receives the message, its parent message id
 * and a ResultCallback, and all but the Taldalor handler also receive a data-load status.
 */
package app.push;

import com.heytap.onepush.message.bean.CallkitMessage;
import com.heytap.onepush.message.bean.NotificationMessage;
import com.heytap.onepush.message.bean.TaldalorMessage;
import com.heytap.onepush.message.bean.SptMessage;
import com.heytap.onepush.message.bean.VoipMessage;

import app.push.dispatch.ResultCallback;

public interface PushMessageHandler {

    /**
     * Unlike the other handlers, this one returns a boolean and also takes an isSecond flag.
     */
    boolean onVoip(final VoipMessage message, final String parentId, final int deduceDataLoadResult,
                   final boolean isSecond, final ResultCallback callback);

    void onCallkitMessage(final CallkitMessage message, final String parentMsgId, final int dataLoadStatus, final ResultCallback callback);

    void onSptMessage(final SptMessage message, final String parentId, final int dataLoadResult, final ResultCallback callback);

    void onNotificationMessage(final NotificationMessage message, final String parentId, final int dataLoadResult, final ResultCallback callback);

    void onTaldalorMessage(final TaldalorMessage message, final String parentId, final ResultCallback callback);
}
