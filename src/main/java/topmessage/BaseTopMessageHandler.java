/*
 * Throttles top-message display. handleMessage reads the subclass's last show time and minimum
 * gap, and calls showMessage only when more than that gap has passed; otherwise it just logs.
 * Subclasses store the new show time themselves inside showMessage.
 */
package topmessage;

import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;

import app.log.McsLog;

abstract public class BaseTopMessageHandler implements TopMessageHandler {

    @Override
    public void handleMessage(MessageProcessLifeModel message) {
        long lastShowTime = getLastShowTime();
        long showTopMessageGap = getMinIntervalMillis();

        if (isIntervalElapsed(lastShowTime, showTopMessageGap)) {
            showMessage(message);
        } else {
            McsLog.debugTagged(getClass().getSimpleName(), "startDealTopMessage, not enough time interval");
        }
    }

    public boolean isIntervalElapsed(long lastTime, long internal) {
        long nowTime = System.currentTimeMillis();
        McsLog.debugTagged(getClass().getSimpleName(), "checkTimeRange:lastShowTime " + lastTime + " nowTime " + nowTime + " showTopMessageGap " + internal);
        // Math.abs treats a last time in the future like one in the past: a time 10,000 ms ahead
        // with a 5,000 ms gap passes. A difference exactly equal to the gap does not pass.
        return Math.abs(nowTime - lastTime) > internal;
    }

    public abstract long getLastShowTime();
    public abstract long getMinIntervalMillis();
    public abstract void showMessage(MessageProcessLifeModel message);
}
