/*
 * Handles the portrait pull-down of the notification bar as a device event. checkEventSwitch gates
 * it on a remote switch that defaults to off, and checkDailyFrequency limits requests by a minimum
 * gap and a daily cap, read from the "portrait_pull_down" counters. handleDeviceEventReport
 * records the event and sends the "portraitNotificationDown" request. Every rejection and every
 * request result is sent to OplusStatistics with a reason or outcome tag.
 */
package app.deviceevent;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.deepthinker.api.ClientPushNetworkHelper;
import com.heytap.mcs.biz.statistics.OplusStatistics;

import app.event.config.EventConfig2;
import app.event.config.EventFrequencyControl;
import app.launch.DebugLog;
import app.log.McsLog;

/**
 * 竖屏下拉通知栏事件
 */
public class PullNotificationBarEvent extends DeviceEventHandler {
    public PullNotificationBarEvent() {
        super(0);
    }

    @Override
    public boolean checkDailyFrequency(DeviceEvent event) {
        // Stored in a local so the same value is logged and returned.
        boolean isDailyFrequencyAllowed = isDailyFrequencyAllowed();
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("PullNotificationBarEvent--checkDailyFrequency : ", isDailyFrequencyAllowed);
        }
        return isDailyFrequencyAllowed;
    }

    /**
     * Two limits apply in order: the time since the last request, then the daily count. With the
     * defaults of a 1-minute gap and 70 per day, a request 40 s after the last one fails with
     * "duration_fc". After 5 minutes, a count of 70 fails with "scene_fc", while a count of 10
     * returns true.
     */
    private boolean isDailyFrequencyAllowed() {
        int dayMaxNumber = EventConfig2.getInstance().getIntData("day_pull_notification_bar_frequency", 70);
        int durationMinute = EventConfig2.getInstance().getIntData("pull_notification_bar_frequency_gap_min", 1);
        int requestCount = EventFrequencyControl.getInstance().getEventNumber("portrait_pull_down");
        long lastRequestTime = EventFrequencyControl.getInstance().getLastRequestTime("portrait_pull_down");
        // The absolute difference means a stored time later than now is also treated as too recent
        // unless it is more than the gap away.
        if (Math.abs(System.currentTimeMillis() - lastRequestTime) > durationMinute * 60000L) {
            if (requestCount < dayMaxNumber) {
                return true;
            } else {
                OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "portrait_pull_down",
                        "fail", "scene_fc");
                return false;
            }
        } else {
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "portrait_pull_down",
                    "fail", "duration_fc");
        }
        // Only the gap-failure branch falls through to here.
        return false;
    }

    @Override
    public boolean checkEventSwitch(DeviceEvent event) {
        // Missing config means false, so nothing is sent until the switch is enabled.
        boolean pullNotificationBarEventSwitch = EventConfig2.getInstance().getBooleanData("pull_notification_bar_event_switch", false);
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("PullNotificationBarEvent--getEventSwitch : ", pullNotificationBarEventSwitch);
        }
        if (!pullNotificationBarEventSwitch) {
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "portrait_pull_down",
                    "fail", "switch_off");
        }
        return pullNotificationBarEventSwitch;
    }

    @Override
    public void handleDeviceEventReport(final DeviceEvent event) {
        // Recording happens before the request, whatever its result.
        recordEvent(event);

        if (McsLog.isLogEnabled()) {
            McsLog.debug("PullNotificationBarEvent--handleDeviceEventReport : request interface");
        }

        // Both callback branches log the event id and network type; failures also carry the
        // returned code, and successes use 0.
        ClientPushNetworkHelper.sendDeviceEvent(BaseApplication.getAppContext(), "portraitNotificationDown", ClientPushNetworkHelper.SCENE_ID_4, null, null, event.getEventId(), new ClientPushNetworkHelper.ResultCallback<Boolean>() {

            @Override
            public void onResult(Boolean isSuccess, int code, String msg, String netType) {
                if (isSuccess) {
                    OplusStatistics.onDeviceEventSenceAdRequest(BaseApplication.getAppContext(), "portrait_pull_down", "", "success", 0, netType, event.getEventId());
                } else {
                    OplusStatistics.onDeviceEventSenceAdRequest(BaseApplication.getAppContext(), "portrait_pull_down", "", "fail", code, netType, event.getEventId());
                }
            }

        });
    }

    /**
     * Ignores type and passes 0, like the no-argument constructor.
     */
    public PullNotificationBarEvent(int type) {
        super(0);
    }
}
