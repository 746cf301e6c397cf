/*
 * Tracks a "deep sleep" network state read from a system setting and decides when the push
 * connection is reconnected. register stores the context, watches the setting through a
 * ContentObserver and loads its current value. Each later change goes onNetChanged, then
 * updateDeepSleepStatus, then setDeepSleep, which updates the shared volatile netState and
 * networkUnavailable and reconnects when state 4 is entered or left. isDeepSleepStatus combines
 * the cloud switch, networkUnavailable and a 00:30–06:30 window. A stored count of deep sleep
 * entries above 10 makes getEffectiveNetState report 0 and stops setDeepSleep from reconnecting.
 */
package app.deepsleep;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;


import app.connect.ConnectMode;
import com.heytap.mcs.core.McsCore;
import heartbeat4.HeartBeatConfigManager;
import app.log.McsLog;
import logging.BoolLogAppender;
import app.notification.IntLogHelper;
import app.notification.LogHelper;

import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.mmkv.DeepSleepStore;

import connect2.ConnectClient;

import app.push.whitelist.ClientManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DeepSleepManager {
    public static final String TAG = "a";
    public static final String DIS_NET_TYPE_KEY = "deep_sleep_dis_net_type";
    /**
     * URI for the same setting key, used both to register the observer and by getDisNetTypeUri.
     */
    public static final Uri DIS_NET_TYPE_URI = Settings.System.getUriFor(DIS_NET_TYPE_KEY);
    public static final Double DEEP_SLEEP_START_HOUR = Double.valueOf(0.5d);
    public static final Double DEEP_SLEEP_END_HOUR = Double.valueOf(6.5d);
    public static final int MAX_ACTIVE_COUNT = 10;
    /**
     * Read once when the singleton is built; setCloudSwitchOpened keeps this field and the stored
     * config in step.
     */
    public volatile boolean cloudSwitchOpened = HeartBeatConfigManager.getInstance().isDetectDeepSleepEnabled();
    public volatile Context context;
    /**
     * True when the setting's state is one of 1 to 5 (see isNetLogicalConnected); read by
     * isDeepSleepStatus and decides in updateDeepSleepStatus whether the alarm is rescheduled.
     */
    public volatile boolean networkUnavailable;
    /**
     * Last state applied by setDeepSleep or by the refresh in register; 4 marks deep sleep and 0
     * is the default.
     */
    public volatile int netState = 0;

    /**
     * Holder class: the singleton is created when getInstance first touches this class, per Java
     * class initialization.
     */
    public static class InstanceHolder {
        public static DeepSleepManager instance = new DeepSleepManager();
    }

    /**
     * Reports 0 instead of the real state once the stored deep sleep count exceeds 10, so
     * getDeepSleepFlag then returns 0 even while netState is 4.
     */
    public final int getEffectiveNetState() {
        if (DeepSleepStore.getInstance().getDeepSleepTimes() > 10) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "deep time max to none state");
            }
            return 0;
        }
        return this.netState;
    }

    public static Uri getDisNetTypeUri() {
        return DIS_NET_TYPE_URI;
    }

    /**
     * Falls back to 0 when no context is registered yet, when the setting is absent, or when
     * reading it throws.
     */
    public final int getNetworkHistory() {
        if (this.context != null) {
            try {
                return Settings.System.getInt(this.context.getContentResolver(), DIS_NET_TYPE_KEY, 0);
            } catch (Exception e) {
                McsLog.debugTagged(TAG, "getNetworkHistory error");
            }
        }
        return 0;
    }

    public static DeepSleepManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isInDeepSleepTime(long time) {
        return isWithinWindow(time, DEEP_SLEEP_START_HOUR, DEEP_SLEEP_END_HOUR);
    }

    public final boolean isNetLogicalConnected(int state) {
        return state == 1 || state == 2 || state == 3 || state == 4 || state == 5;
    }

    /**
     * Converts the time to hours of day in the default zone and tests an open interval. Example:
     * 03:15 gives 3 + 15/60 = 3.25, inside 0.5..6.5, so true; 00:30 gives exactly 0.5 and 06:30
     * exactly 6.5, both false. The test does not wrap past midnight, so a start above the end
     * never matches. Format or parse errors are logged and give false.
     */
    public boolean isWithinWindow(long time, Double start, Double end) {
        boolean inWindow = false;
        try {
            Date date = new Date(time);
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            dateFormat.setTimeZone(TimeZone.getDefault());
            String[] split = dateFormat.format(date).split(":");
            int hour = Integer.parseInt(split[0]);
            // Time of day in hours, e.g. 6.5 for 06:30
            double hours = Integer.parseInt(split[1]) * 1.0d / 60.0d + hour;
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "inDeepSleepTime() -- deepSleepTime:00:30 wakeUpTime : 6:30 minutes:" + hours);
            }
            inWindow = hours > start.doubleValue() && hours < end.doubleValue();
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "Error Happened in get deep sleep status:" + e.toString());
            }
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("inDeepSleepTime:", inWindow, TAG);
        }
        return inWindow;
    }

    public final boolean judgeLogicalConnection(int state) {
        boolean isNetLogicalConnected = isNetLogicalConnected(state);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "judgeInLogicalDisconnect -- netState:" + state + " isLogicConnected:" + isNetLogicalConnected);
        }
        return isNetLogicalConnected;
    }

    /**
     * Loads the initial state without calling setDeepSleep, so no reconnect and no deep sleep
     * count happen here.
     */
    public final void refreshNeedDeepSleepAndIsNetWorkLogicalUnavailable() {
        this.netState = getNetworkHistory();
        this.networkUnavailable = judgeLogicalConnection(this.netState);
        if (McsLog.isLogEnabled()) {
            BoolLogAppender.appendAndLog(new StringBuilder("init deepSleep status:").append(this.netState).append(", unavailable:"), this.networkUnavailable, TAG);
        }
    }

    /**
     * Returns true only when a reconnect was started. Example: 0 to 4 with the count at most 10
     * reconnects; 4 to 0 reconnects; 1 to 2 only stores the state and returns false. netState is
     * stored before the count check, so entering 4 over the limit still stores 4.
     */
    public final boolean setDeepSleep(int state) {
        if (this.netState == state) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "deep sleep same");
            }
            return false;
        }
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("deep sleep status update:", state, TAG);
        }
        int previousState = this.netState;
        this.netState = state;
        // recordDeepSleep runs before the count is read, so the entry being made already counts
        // toward the limit of 10.
        if (state == 4) {
            DeepSleepStore.getInstance().recordDeepSleep();
        }
        if (state != 4 || DeepSleepStore.getInstance().getDeepSleepTimes() <= 10) {
            // Only transitions into or out of state 4 lead to a reconnect.
            if (state != 4 && previousState != 4) {
                return false;
            }
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "deep sleep changed, to reconnect now!");
            }
            // In client mode the client is restarted with flag 1; true is returned even when no
            // client exists and nothing restarts.
            if (ConnectMode.useClientConnect()) {
                ConnectClient client = ClientManager.getInstance().getClient();
                if (client != null) {
                    client.startWithFlag(1);
                } else if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "deep sleep to re connect but client null");
                }
                return true;
            }
            McsCore.getInstance().reconnect();
            return true;
        }
        // Over the limit no reconnect happens; only the over-count statistic is incremented.
        RuntimeStatusConfigMMKVManager.getInstance().incrementCount("deep_sleep_active_over_count");
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "deep sleep net times max");
        }
        return false;
    }

    public int getDeepSleepFlag() {
        return getEffectiveNetState() == 4 ? 1 : 0;
    }

    /**
     * True only when the cloud switch is on, networkUnavailable is true and the time lies inside
     * the window; any one of them false gives false.
     */
    public boolean isDeepSleepStatus(long time) {
        boolean isInDeepSleepTime = isInDeepSleepTime(time);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "isDeepSleepStatus " + time + " -- isCloudDeepSleepSwitchOpened: " + this.cloudSwitchOpened + ", isNetWorkLogicallyUnavailable: " + this.networkUnavailable + " inDeepSleepTime:" + isInDeepSleepTime);
        }
        if (this.cloudSwitchOpened && this.networkUnavailable && isInDeepSleepTime) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "isDeepSleepStatus " + time + " -- true");
            }
            return true;
        }
        if (McsLog.logEnabled) {
            BoolLogAppender.appendAndLog(new StringBuilder("isDeepSleepStatus ").append(time).append(" -- opened: ").append(this.cloudSwitchOpened).append(", unavailable: "), this.networkUnavailable, TAG);
        }
        return false;
    }

    /**
     * Runs on every change of the observed setting; ignored until register has stored a context.
     */
    public void onNetChanged() {
        if (this.context == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "notify change but context null");
                return;
            }
            return;
        }
        int networkHistory = getNetworkHistory();
        updateDeepSleepStatus(judgeLogicalConnection(networkHistory), networkHistory);
    }

    /**
     * The context is assigned before the observer is registered so onNetChanged can read the
     * setting. new Handler() binds to the calling thread's Looper, so onChange runs on that thread
     * and register must be called from a thread that has one.
     */
    public void register(Context context) {
        this.context = context;
        context.getContentResolver().registerContentObserver(DIS_NET_TYPE_URI, false, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onNetChanged();
            }
        });
        refreshNeedDeepSleepAndIsNetWorkLogicalUnavailable();
    }

    /**
     * Outside state 4 returns false. In state 4 it counts a failure and returns setDeepSleep(0),
     * which reconnects because the previous state is 4.
     */
    public boolean resetDeepSleepByActive() {
        if (McsLog.isLogEnabled()) {
            IntLogAppender.appendAndLog(new StringBuilder("deep sleep active:"), this.netState, TAG);
        }
        if (this.netState != 4) {
            return false;
        }
        RuntimeStatusConfigMMKVManager.getInstance().incrementCount("deep_sleep_active_fail_count");
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "deep sleep reset by active");
        }
        return setDeepSleep(0);
    }

    public void setCloudSwitchOpened(boolean opened) {
        this.cloudSwitchOpened = opened;
        HeartBeatConfigManager.getInstance().setDetectDeepSleepSwitcher(opened);
    }

    /**
     * networkUnavailable is written before setDeepSleep runs; the alarm is rescheduled only when
     * the state is not one of 1 to 5.
     */
    public final void updateDeepSleepStatus(boolean unavailable, int state) {
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateDeepSleepStatus -- ", unavailable, TAG);
        }
        this.networkUnavailable = unavailable;
        setDeepSleep(state);
        if (unavailable) {
            return;
        }
        ClientManager.getInstance().rescheduleAlarm();
    }
}
