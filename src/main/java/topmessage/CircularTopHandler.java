/*
 * Throttles circular top messages, using its own stored last-show key and the gap from
 * TopMessageTiming.getCircularGapMillis. A missing key reads as 0, so the first message passes.
 */
package topmessage;

import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;

import app.config7.ConfigManager;
import app.log.McsLog;
import app.push.dispatch2.MessageServiceProvider;

public class CircularTopHandler extends BaseTopMessageHandler {
    @Override
    public long getLastShowTime() {
        McsLog.debugTagged(getClass().getSimpleName(), "getLastShowTime");
        return ConfigManager.getInstance().getLongOrDefault("last_show_message_display_style_circular_top_time", 0L);
    }

    @Override
    public long getMinIntervalMillis() {
        return TopMessageTiming.getCircularGapMillis();
    }

    @Override
    public void showMessage(MessageProcessLifeModel message) {
        McsLog.debugTagged(getClass().getSimpleName(), "handleTopMessage");
        // The show time is saved before dispatch, so a dispatch that fails still counts against
        // the gap.
        ConfigManager.getInstance().putLong("last_show_message_display_style_circular_top_time", System.currentTimeMillis());
        MessageServiceProvider.getMessageService().dealCircularTopDisplay(message);
    }
}
