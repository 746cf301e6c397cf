/*
 * Takes at most one notification message that has not been posted yet and passes it to the message
 * service, with a time throttle between lookups. run calls getUndisplayedMessage, which refuses to
 * query again until McsConstants.defaultConnectTime milliseconds have passed since the last
 * accepted query. On success, run stamps a new process-life record with the current time, builds a
 * MessageInfoModel from the message and its kind, and calls processMessage. lastRunTime is
 * instance state, so the throttle applies to each task object separately.
 */
package dispatch;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import app.log.McsLog;
import app.config8.McsConstants;
import app.push.notify.NotificationSortHelper;
import app.push.dispatch2.MessageServiceProvider;
import push.task2.PushRunnable;

public class DealNotShownMessageTask implements PushRunnable {
    public static final String TAG = "b";
    /**
     * -1 means no query has run yet, so the first call always goes ahead.
     */
    public long lastRunTime = -1;

    @Override
    public void run() {
        NotificationMessage2 message = this.getUndisplayedMessage();
        // Null when the call was throttled or no unposted message was found; nothing is processed
        // in either case.
        if (message == null) {
            return;
        }

        MessageProcessLifeModel processLifeModel = new MessageProcessLifeModel();
        processLifeModel.startTime = System.currentTimeMillis();

        MessageInfoModel messageInfoModel = new MessageInfoModel(message, message.getMessageKind());
        MessageServiceProvider.getMessageService().processMessage(message, messageInfoModel, processLifeModel);
    }

    public final NotificationMessage2 getUndisplayedMessage() {
        long currentTime = System.currentTimeMillis();
        McsLog.debugTagged(TAG, "DealNotShownMessageButNeedDisplayTask diffTime: " + (currentTime - lastRunTime));
        // A call within defaultConnectTime of the last accepted run returns null. lastRunTime
        // changes only when the query goes ahead, so rejected calls do not extend the wait.
        if (lastRunTime >= 0 && currentTime - lastRunTime < McsConstants.defaultConnectTime) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "dealNotDisplayedMessageTimely too frequently, will return.");
            }
            return null;
        }
        lastRunTime = currentTime;
        return NotificationSortHelper.getNextUnpostedMessage(BaseApplication.getAppContext());
    }
}
