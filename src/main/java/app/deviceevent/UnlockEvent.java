/*
 * Handles the device-unlock event. It is checked against a remote switch (off by default) and
 * against the frequency counters kept under "unlock", which allow at most 50 per day and require a
 * 30-minute gap by default. A passing event is recorded and sent as a "DeviceUnlock" request on
 * SCENE_ID_1. Failed checks and request outcomes are reported to OplusStatistics under "unlock".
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
 * 解锁事件
 */
public class UnlockEvent extends DeviceEventHandler {
    public UnlockEvent() {
        super(0);
    }

    @Override
    public boolean checkDailyFrequency(DeviceEvent event) {
        // Kept in one variable so the log and the return agree.
        boolean isDailyFrequencyAllowed = isDailyFrequencyAllowed();
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("UnlockEvent--checkDailyFrequency : ", isDailyFrequencyAllowed);
        }
        return isDailyFrequencyAllowed;
    }

    /**
     * With the defaults, the gap is 30 × 60000 = 1,800,000 ms. An unlock 10 minutes after the last
     * request fails with "duration_fc". After 45 minutes, a count of 49 passes, while a count of
     * 50 fails with "scene_fc".
     */
    private boolean isDailyFrequencyAllowed() {
        int dayMaxNumber = EventConfig2.getInstance().getIntData("day_unlock_frequency", 50);
        int durationMinute = EventConfig2.getInstance().getIntData("unlock_frequency_gap_min", 30);
        int requestCount = EventFrequencyControl.getInstance().getEventNumber("unlock");
        long lastRequestTime = EventFrequencyControl.getInstance().getLastRequestTime("unlock");
        // Uses the absolute difference, so a stored time in the future still has to be over the
        // gap away.
        if (Math.abs(System.currentTimeMillis() - lastRequestTime) > durationMinute * 60000L) {
            if (requestCount < dayMaxNumber) {
                return true;
            } else {
                OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "unlock",
                        "fail", "scene_fc");
                return false;
            }
        } else {
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "unlock",
                    "fail", "duration_fc");
        }
        // Only the duration branch reaches this return.
        return false;
    }

    @Override
    public boolean checkEventSwitch(DeviceEvent event) {
        // False by default: unlock reporting is off unless configured on.
        boolean unlockEventSwitch = EventConfig2.getInstance().getBooleanData("unlock_event_switch", false);
        if (McsLog.isLogEnabled()) {
            DebugLog.logFlag("UnlockEvent--getEventSwitch : ", unlockEventSwitch);
        }
        if (!unlockEventSwitch) {
            OplusStatistics.onDeviceEventSenceVerify(BaseApplication.getAppContext(), "unlock",
                    "fail", "switch_off");
        }
        return unlockEventSwitch;
    }

    @Override
    public void handleDeviceEventReport(final DeviceEvent event) {
        // Recorded ahead of the request, independent of its outcome.
        recordEvent(event);

        if (McsLog.isLogEnabled()) {
            McsLog.debug("UnlockEvent--handleDeviceEventReport : request interface");
        }

        // The callback logs success with code 0, or failure with the helper's code, each tagged
        // with this event's id.
        ClientPushNetworkHelper.sendDeviceEvent(BaseApplication.getAppContext(), "DeviceUnlock", ClientPushNetworkHelper.SCENE_ID_1, null, null, event.getEventId(), new ClientPushNetworkHelper.ResultCallback<Boolean>() {

            @Override
            public void onResult(Boolean isSuccess, int code, String msg, String netType) {
                if (isSuccess) {
                    OplusStatistics.onDeviceEventSenceAdRequest(BaseApplication.getAppContext(), "unlock", "", "success", 0, netType, event.getEventId());
                } else {
                    OplusStatistics.onDeviceEventSenceAdRequest(BaseApplication.getAppContext(), "unlock", "", "fail", code, netType, event.getEventId());
                }
            }

        });
    }

    /**
     * The argument is unused; 0 is always passed on.
     */
    public UnlockEvent(int type) {
        super(0);
    }
}
