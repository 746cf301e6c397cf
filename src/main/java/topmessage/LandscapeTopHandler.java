/*
 * Throttles top messages with a gap taken from an A/B experiment, but can show early when few
 * notifications are active. handleMessage shows at once when the gap has elapsed. Otherwise it
 * still shows if the app's active notification count is at most a configured limit, and skips only
 * when the count exceeds it.
 */
package topmessage;

import android.service.notification.StatusBarNotification;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;

import app.abtest.ABConfig;
import app.abtest.ExperimentItem;
import app.abtest.TopTimeGapExperiment;
import app.config7.ConfigManager;
import app.log.McsLog;
import app.push.dispatch2.MessageServiceProvider;
import notification.api.NotificationManagerApi;

/**
 * Serves two styles. The top flag picks which stored last-show key is read and written, but both
 * styles show through dealTopDisplayMessage.
 */
public class LandscapeTopHandler extends BaseTopMessageHandler {
    public final boolean top;

    public LandscapeTopHandler(boolean top) {
        this.top = top;
    }

    @Override
    public void handleMessage(MessageProcessLifeModel message) {
        long lastShowTime = getLastShowTime();
        long minIntervalMillis = getMinIntervalMillis();
        if (isIntervalElapsed(lastShowTime, minIntervalMillis)) {
            showMessage(message);
        } else {
            // The limit defaults to 0, so by default one active notification blocks an early show
            // and none allows it. With a limit of 2, three active notifications skip the message
            // and two show it.
            int judgeBar = ConfigManager.getInstance().getIntOrDefault("topNotificationBarExpandJudgeMessageLimit", 0);
            StatusBarNotification[] activeNotifications = NotificationManagerApi.getActiveNotifications(BaseApplication.getAppContext().getPackageName());
            // A null array counts as no notifications, so the message shows.
            if (activeNotifications != null && activeNotifications.length > judgeBar) {
                McsLog.debugTagged(getClass().getSimpleName(), "startDealTopMessage, not enough time interval");
            } else {
                showMessage(message);
            }
        }
    }

    @Override
    public long getLastShowTime() {
        return ConfigManager.getInstance().getLongOrDefault(
                top ? "last_show_message_display_style_top_time" : "last_show_message_display_style_landscape_top_time",
                0L
        );

    }

    /**
     * 获取最小的间隔时间
     *
     * @return 最小间隔，单位毫秒
     */
    @Override
    public long getMinIntervalMillis() {
        int gapSeconds;
        ExperimentItem top = ABConfig.getInstance().getTimeGapExperiment(3);
        // A missing or differently typed experiment item gives 0 seconds.
        if (top != null && top instanceof TopTimeGapExperiment) {
            gapSeconds = ((TopTimeGapExperiment) top).getTopTimeGap();
        } else {
            gapSeconds = 0;
        }
        // Clamped to 1..600 seconds: 0 becomes 1 second (1,000 ms) and 900 becomes 600 seconds
        // (600,000 ms).
        if (gapSeconds < 1) {
            gapSeconds = 1;
        }
        if (gapSeconds > 600) {
            gapSeconds = 600;
        }
        return gapSeconds * 1000L;
    }

    @Override
    public void showMessage(MessageProcessLifeModel message) {
        // The show time is written before dispatch, under the key chosen by the style.
        ConfigManager.getInstance().putLong(
                top ? "last_show_message_display_style_top_time" : "last_show_message_display_style_landscape_top_time",
                System.currentTimeMillis()
        );
        MessageServiceProvider.getMessageService().dealTopDisplayMessage(message);
    }
}
