/*
 * Keeps a single push connection alive by deciding when to connect, scheduling the delayed-start
 * and heartbeat alarms, and reacting to the connector's callbacks. A call to startWithFlag checks
 * the flag and the current state, picks a delay, and then either connects at once through
 * startLocal or sets a start alarm. When an IP is selected, onIpSelected resets the counters, arms
 * a heartbeat (an alarm or a modem-bound socket), flushes cached packets and runs the timed tasks.
 * Each failure callback stops the heartbeats and calls back into startWithFlag. The methods share
 * mExceptionCount, mHasEnteredStartProcedure, the pending start time and the next heartbeat
 * target.
 */
package connect2;

import app.util.AlarmScheduler;
import app.util.TimeUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.heartbeat.HeartBeatTracker;
import app.heartbeat.IntelligentHeartBeatStrategyManager;
import app.log.McsLog;
import app.config7.ConfigManager;
import app.config8.McsConstants;
import app.deepsleep.DeepSleepManager;
import app.push.dispatch2.MessageManager;
import app.push.dispatch2.MessageServiceProvider;
import app.push.notify.NotificationSortHelper;
import app.push.whitelist.ClientManager;
import connect.ConnectIntervalCalculator;
import connect.ConnectStatus;
import connect.ConnectStrategySelector;
import connect.HighFrequencyConnectTimer;
import device.DeviceInfo2;
import network.NetworkApiService;
import app.network2.NetworkUtil;
import app.network2.CarrierUtil;
import heartbeat4.HeartBeatConfigManager;
import pushswitch.OpushSwitch;
import heartbeat3.ModemHeartbeatManager;
import liquid.dispatch.TaskCleanupScheduler;
import modeswitch.McsDebugger;
import push.task.ChargeStatusMonitor;
import push.task.TimedTaskManager;
import schedule.AlarmTaskManager;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.pushchannel.connector.core.ConnectManagerProxy;
import com.heytap.mcs.biz.pushchannel.connector.core.ConnectStateListener;
import com.heytap.mcs.biz.pushchannel.connector.core.MessageConsumer;
import com.heytap.mcs.biz.pushchannel.connector.core.MessageSender;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.config.runtime.NetWorkStatusTimeLineInfo;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.httpdns.HttpDnsManager;
import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.push.codec.mqtt.MqttMessage;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the MessageConsumer and the ConnectStateListener of its own ConnectManagerProxy, so
 * every connector event comes back through the overridden methods below.
 */
public class ConnectClient implements MessageConsumer, ConnectStateListener {
    private static final String TAG = "Connect_" + ConnectClient.class.getSimpleName();
    private final Context mContext;
    /**
     * Passed once to the ConnectManagerProxy constructor as its timeout value.
     */
    private final int timeout = 10000;
    /**
     * Wall-clock target of the next heartbeat, or -1 when unset. setHeartBeatAlarm reuses the
     * remaining gap to it as a fallback interval.
     */
    private long mNextHeartBeatSystemRealTime = -1L;
    /**
     * The same heartbeat target on the SystemClock.elapsedRealtime clock, used when the alarm is
     * set as ELAPSED_REALTIME_WAKEUP.
     */
    private long mNextHeartBeatElapsedTime = -1;
    private final ConnectManagerProxy mConnector;
    private final MessageSender mMessageSender;
    private MessageConsumer mListener;
    /**
     * Starts at -2 and goes back to -2 on reset. The start flags change it, and it is passed to
     * processStart and the old delay calculator.
     */
    private int mExceptionCount = -2;
    private long mLastHeartBeatTime = -1L;
    /**
     * Shared throttle timestamp for processTimedMessage and dealNotDisplayedMessage, read and
     * written under synchronized(this). Because both methods write it, a run of one pushes back
     * the window of the other.
     */
    private long mLastNotificationTime = -1L;
    private long mLastMessageTime = -1L;
    private long mLastStartTime = -1L;
    /**
     * Set to true once a start passes every check, and cleared by reset, onConnectFail and
     * dealConnectException. While it is true, flag 0, flag 6 and any other flag not handled on its
     * own return early.
     */
    private volatile boolean mHasEnteredStartProcedure = false;
    /**
     * Runs on the single-thread executor from doWakeupProcessLogic to ask the message service to
     * sync its status.
     */
    private final Runnable wakeupRunnable = new Runnable() {
        @Override
        public void run() {
            MessageServiceProvider.getMessageService().syncStatus();
        }
    };
    private PendingIntent mHeartBeatAlarmIntent;
    private PendingIntent mStartPushPendingIntent;
    /**
     * Wall-clock time of the pending start alarm, or 0 when none is pending. It lets startWithFlag
     * keep the earlier of two planned starts.
     */
    private long mStartPushTime;
    private boolean mIsPause = false;
    private final HeartBeatTracker mHeartBeatManager;
    private PendingIntent alarmIntent;
    /**
     * 24 minutes, the minimum gap between runPendingTask calls made from processTimedMessage.
     */
    private static final long MESSAGE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(24);
    /**
     * Last time doWakeupProcessLogic scheduled a sync. The initial -1 makes the first call always
     * go through.
     */
    private long mLastWakeupTime = -1;
    /**
     * Time of the first success in the current 15-minute window, or 0 when no window is open.
     */
    private long mConnectSuccessTime;

    /**
     * Lazy holder: the JVM builds the instance on the first getInstance call, and class
     * initialization makes that build thread-safe.
     */
    private static class InstanceHolder {

        private static ConnectClient instance = new ConnectClient();
    }

    public static ConnectClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Builds the heartbeat tracker and connector with this object as listener, then runs modem
     * auth setup and the HTTP DNS IP lookup on the single-thread executor so the caller is not
     * blocked.
     */
    public ConnectClient() {
        mContext = BaseApplication.getAppContext();
        mHeartBeatManager = new HeartBeatTracker(mContext);
        mConnector = new ConnectManagerProxy(mContext, this, this, timeout);
        mMessageSender = new MessageSender(mConnector);
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                ModemHeartbeatManager.getInstance().initOlkAuth(mContext);
                HttpDnsManager.getInstance().getChosenIp();
            }
        });
    }

    public long getLastMessageTime() {
        return mLastMessageTime;
    }

    /**
     * Returns the connector-facing network type code. Other methods in this class treat -101 as
     * wifi and -102 as mobile data.
     */
    public int getNetWorkType() {
        int netWorkType = -1;
        netWorkType = NetworkApiService.getNetWorkType(mContext);
        if (McsLog.isLogOrHLogEnabled()) {
            String infoLog = "getNetWorkType() -- netWorkType is :" + netWorkType;
            McsLog.debugLogTagged(TAG, infoLog);
        }
        return netWorkType;
    }

    public boolean isConnected() {
        return mConnector.isChannelConnected();
    }

    public void onConnectFail() {

        if (McsLog.isLogOrHLogEnabled()) {
            String infoLog = "onConnectFail() and will reset start procedure will set hasEnteredStartProcedure to false.";
            McsLog.debugLogTagged(TAG, infoLog);
        }
        // Clearing the start flag lets the next non-reset start run. Zeroing the success time
        // restarts the 15-minute window in setConnectSuccessTime.
        mHasEnteredStartProcedure = false;
        mConnectSuccessTime = 0L;
        if (McsLog.isLogOrHLogEnabled()) {
            String infoLog = "onConnectFail--exceptionCount:" + mExceptionCount;
            McsLog.debugLogTagged(TAG, infoLog);
        }
    }

    public void setPaused(boolean isPaused) {
        mIsPause = isPaused;
    }

    public void restart() {
        startLocal();
    }

    /**
     * Returns the counters to their starting state. The stored start time is cleared here, but
     * mStartPushPendingIntent is left as it is. Called for a reset start (flag 1) and on every
     * onIpSelected.
     */
    public void reset() {
        String infoLog = "reset() will set hasEnteredStartProcedure to false";
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, infoLog);
        }
        mHasEnteredStartProcedure = false;
        mExceptionCount = -2;
        mStartPushTime = 0L;
        ConnectStatus.getInstance().setHeartBeatCount(0);
    }

    public void sendPacket(MqttMessage mqttObject, JSONObject object) {
        mMessageSender.sendMessageWithState(mqttObject, object);
    }

    /**
     * Sends the disconnect packet through the message sender.
     */
    public void flushPending() {
        mMessageSender.sendDisconnectMessage();
    }

    public void sendNetworkStatus() {
        mMessageSender.sendPingReqMessage(getNetWorkType());
    }

    public void sendResponse(int messageId, JSONObject jsonObject) {
        mMessageSender.sendPubAckMessage(messageId, jsonObject);
    }

    public void sendNotification(int messageId, JSONObject jsonObject) {
        mMessageSender.sendPublishMessage(messageId, jsonObject);
    }

    public void setConnectSuccessTime() {
        if (mConnectSuccessTime == 0L) {
            mConnectSuccessTime = System.currentTimeMillis();
        }
        // 30 * 30 * 1000 = 900000 ms, so the exception count goes back to 0 only when a call comes
        // more than 15 minutes after the first recorded success. The first call only stores the
        // time. onConnectFail clears it, so the 15-minute window starts again after any failure.
        if (System.currentTimeMillis() - mConnectSuccessTime > 30 * 30 * 1000L) {
            if (McsLog.isLogOrHLogEnabled()) {
                String logText = "setConnectSuccessTime() will reset exception count ";
                McsLog.debugLogTagged(TAG, logText);
            }
            mExceptionCount = 0;
            mConnectSuccessTime = 0L;
        }
    }

    /**
     * The alarm always fires the same action and request code, 4101 and 259, so each call first
     * cancels the previous heartbeat alarm and the timed-task alarm, leaving at most one heartbeat
     * alarm from here.
     */
    public void setHeartBeatAlarm(int type) {

        String logText;
        if (McsLog.isLogOrHLogEnabled()) {
            logText = "setHeartBeatAlarm() begin , and current time is :" + System.currentTimeMillis() + " netWorkType:" + type;
            McsLog.debugLogTagged(TAG, logText);
        }
        IntelligentHeartBeatStrategyManager.getInstance().refreshConfig();
        closeHeartBeatAlarm();
        TimedTaskManager.getInstance().cancelAlarm(mContext);
        boolean isNetAvailable = NetworkUtil.isNetworkConnected(mContext);
        if (isNetAvailable) {
            long time = -1;
            // -101: wifi network
            if (type == -101) {
                time = IntelligentHeartBeatStrategyManager.getInstance().getHeartBeatInterval(type, ConfigManager.getInstance().isStatisticEnabled());
            }
            boolean isIntelligentLogic = true;
            // A non-positive result means no intelligent interval: always the case off wifi, and
            // on wifi when the manager returns nothing usable. The gap to the previous target is
            // used instead.
            if (time <= 0) {
                isIntelligentLogic = false;
                logText = "setHeartBeatAlarm() after intelligent logic but time is :" + time;
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, logText);
                }
                // With the target still -1 this gives a large negative number, which the range
                // check below replaces.
                time = mNextHeartBeatSystemRealTime - System.currentTimeMillis();
            }
            logText = "setHeartBeatAlarm() The nextHeartBeatSystemRealTime - System.currentTimeMillis() :" + time;
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, logText);
            }
            // Any interval under 150000 ms (2.5 minutes) or above the configured maximum falls
            // back to the tracker's own value. Example: a wifi interval of 120000 is rejected. A
            // leftover target 200000 ms away is kept, but it is marked non-intelligent, so it uses
            // the elapsed-time alarm.
            if (time < 150000 || time > McsConstants.defaultBeatTimeMaxCm) {
                isIntelligentLogic = false;
                time = mHeartBeatManager.computeHeartBeatTime();
                logText = "connect time next is :" + time + " isIntelligentLogic:" + isIntelligentLogic;
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, logText);
                }
            }
            // Both targets are stored even though only one alarm type is used, so the fallback in
            // the next call and the logs stay consistent.
            mNextHeartBeatElapsedTime = SystemClock.elapsedRealtime() + time;
            mNextHeartBeatSystemRealTime = System.currentTimeMillis() + time;
            if (McsLog.isLogOrHLogEnabled()) {
                long currentElapseTime = SystemClock.elapsedRealtime();
                logText = "setHeartBeatAlarm() final heart beat time :" + time
                        + " nextHeartBeatSystemRealTime :" + mNextHeartBeatSystemRealTime
                        + " currentElapseTime:" + currentElapseTime
                        + " nextHeartBeatElapsedTime:" + mNextHeartBeatElapsedTime + " isIntelligentLogic :" + isIntelligentLogic
                        + " heartBeatAlarmIntent:" + mHeartBeatAlarmIntent;
                McsLog.debugLogTagged(TAG, logText);
            }
            // Intelligent intervals are set on the wall clock (RTC_WAKEUP). Fallback intervals are
            // set on the elapsed clock, which ignores wall-clock changes.
            if (isIntelligentLogic) {
                mHeartBeatAlarmIntent = AlarmScheduler.scheduleServiceByType(mContext, "com.heytap.mcs.action", 4101, mContext.getPackageName(), 259, mNextHeartBeatSystemRealTime, AlarmManager.RTC_WAKEUP);
            } else {
                mHeartBeatAlarmIntent = AlarmScheduler.scheduleServiceByType(mContext, "com.heytap.mcs.action", 4101, mContext.getPackageName(), 259, mNextHeartBeatElapsedTime, AlarmManager.ELAPSED_REALTIME_WAKEUP);
            }
            if (McsLog.isLogOrHLogEnabled()) {
                long currentElapseTime = SystemClock.elapsedRealtime();
                McsDebugger.putStatus("client", "push service set heartbeat alarm, next time after " + time / 1000 + "s with absolutely elapsed time :" + mNextHeartBeatElapsedTime + " currentElapsedTime:" + currentElapseTime);
            }
        } else {
            if (McsLog.isLogOrHLogEnabled()) {
                logText = " setHeartBeatAlarm but the net work is not available .";
                McsLog.debugLogTagged(TAG, logText);
            }
        }
        // Runs whether or not the network is available; its own throttle limits how often it does
        // work.
        dealNotDisplayedMessage();
    }

    public void setListener(MessageConsumer listener) {
        mListener = listener;
    }

    /**
     * Flags handled here are 0 normal, 1 reset, 3 network change, 2/4/5/7 the softer starts, and 6
     * reconnect after an exception. Failure paths also pass their count as the flag, so any other
     * value takes the flag-0 checks and changes no counter in the switch.
     */
    public void startWithFlag(int startFlag) {
        if (McsLog.isLogOrHLogEnabled()) {
            String dataLog = "start() flag:" + startFlag;
            McsLog.debugLogTagged(TAG, dataLog);
        }
        // 0: push mode
        if (McsDebugger.getPushMode() != 0) {
            McsLog.debugLogTagged(TAG, "start(flag) but current mode not MODE_PUSH and return .");
            return;
        }
        // reset (1) and network (3) starts skip the connection state checks
        if (startFlag != 1 && startFlag != 3) {
            // These flags are stopped only by a live channel, not by a start procedure already in
            // progress.
            if (startFlag == 2 || startFlag == 4 || startFlag == 5 || startFlag == 7) {
                if (mConnector.isChannelConnected()) {
                    return;
                }
            } else if (mHasEnteredStartProcedure || mConnector.isChannelConnected()) {
                if (McsLog.isLogOrHLogEnabled()) {
                    String logStr = "start not reset and current status is :hasEnteredStartProcedure :" + mHasEnteredStartProcedure +
                            " hasConnected :" + mConnector.isChannelConnected();
                    McsLog.debugLogTagged(TAG, logStr);
                }
                return;
            }
        }
        NetWorkStatusTimeLineInfo.getInstance().onConnectTrigger();
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            if (McsLog.isLogOrHLogEnabled()) {
                String dataLog = "Current Net work is unavailable.";
                McsLog.debugLogTagged(TAG, dataLog);
            }
            return;
        }
        if (!OpushSwitch.isTaldalorEnabled()) {
            if (McsLog.isLogOrHLogEnabled()) {
                String dataLog = "1.Fail to connect when TaldaLor service disable!";
                McsLog.debugLogTagged(TAG, dataLog);
            }
            return;
        }
        String dataLog;
        // Set before the switch. Case 1 calls reset, which clears it again, so after a reset start
        // it stays false.
        mHasEnteredStartProcedure = true;
        if (McsLog.isLogOrHLogEnabled()) {
            dataLog = "hasEnteredStartProcedure is true";
            McsLog.debugLogTagged(TAG, dataLog);
        }
        switch (startFlag) {
            case 0:
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "start() for START_NORMAL";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                break;
            case 1:
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "start() with flag START_RESET will close current connector , resetException, " +
                            "delete ipinfo, reset status and connect count reset mLastConnectTime to -1";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                mConnector.close();
                mConnector.refreshIpInfo();
                // Runs after close and refreshIpInfo, so the start below uses count -2 and a fresh
                // IP.
                reset();
                break;
            case 2:
            case 4:
            case 5:
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "start(" + startFlag + ") will setExceptionCount to 0";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                mExceptionCount = 0;
                break;
            case 3:

                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "start() START_NETWORK changed .";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                if (CarrierUtil.hasStatusChanged()) {
                    if (McsLog.isLogOrHLogEnabled()) {
                        dataLog = "start(START_NETWORK) network is changed will set exceptionCount and mConnectCount to 0";
                        McsLog.debugLogTagged(TAG, dataLog);
                    }
                    mExceptionCount = 0;
                } else {
                    // An unchanged network state sets the count to 3 instead of 0. The old delay
                    // calculator then receives 3.
                    mExceptionCount = 3;
                    if (McsLog.isLogOrHLogEnabled()) {
                        dataLog = "start(START_NETWORK) network type is not changed will set exceptionCount 3";
                        McsLog.debugLogTagged(TAG, dataLog);
                    }
                }
                break;

            case 6:
                // Only flag 6 counts up. From -2, two exception reconnects in a row bring it to 0.
                mExceptionCount++;
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "start() for START_RECONNECT_FOR_EXCEPTION and will increase exception count " + "currentExceptionCount: " + mExceptionCount;
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                break;
            case 7:
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "start() START NETWORK TYPE changed .";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                mExceptionCount = 0;
                break;
        }
        // A positive value from the battery monitor wins over both strategies below. Only a
        // non-positive value lets them run.
        long nextConnectTime = ChargeStatusMonitor.getInstance().getConnectTime(mContext);
        String abutLog = "next connect time from device battary is :" + nextConnectTime;
        McsLog.debugTagged(TAG, abutLog);
        boolean isConnect = NetworkUtil.isNetworkConnected(mContext);
        // The new logic needs the cloud switch (true by default) and the device out of deep sleep.
        // Otherwise the exception-count-based calculator is used.
        if (nextConnectTime <= 0) {
            boolean isNewConnect = EnvConfigStore.getInstance().getCloudBoolean("KEY_CONNECTOR_IMMEDIATE_RECONNECT", true);
            if (isNewConnect && !DeepSleepManager.getInstance().isDeepSleepStatus(System.currentTimeMillis())) {
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "start() -- get next connect time with new logic";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                // When the selector says not to connect now, the high-frequency interval is used.
                // Otherwise the timer picks a delay from the flag and the network state.
                boolean isImmediatelyConnect = ConnectStrategySelector.getInstance().selectImmediatelyOrNot();
                if (!isImmediatelyConnect) {
                    nextConnectTime = HighFrequencyConnectTimer.getInstance().getHighFrequencyConnectTime();
                } else {
                    nextConnectTime = HighFrequencyConnectTimer.getInstance().getNextConnectTime(startFlag, isConnect);
                }
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "isNetWorkConnected :" + isConnect +
                            "time for next connect :" + nextConnectTime / 1000 + " s";
                    McsDebugger.putStatus("client", dataLog);
                }
            } else {
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "start() -- get next connect time with old logic";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                // The delay comes from the exception count, the current time and the flag
                // together.
                nextConnectTime = ConnectIntervalCalculator.getInstance().getNextConnectTime(mExceptionCount, System.currentTimeMillis(), startFlag);
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            String currentIp = "";
            IpInfo ipInfo = mConnector.getIpInfo();
            if (ipInfo == null) {
                currentIp = " current ip is been removed , will be selected in next segment .";
            } else {
                currentIp = ipInfo.toLogString();
            }
            dataLog = "time for next connect : " + nextConnectTime
                    + " currentException : " + mExceptionCount
                    + " currentIp : " + currentIp
                    + " nextHeartBeatSystemRealTime: " + mNextHeartBeatSystemRealTime
                    + " nextHeartBeatElapsedTime: " + mNextHeartBeatElapsedTime;
            McsLog.debugLogTagged(TAG, dataLog);
        }
        if (nextConnectTime <= 0) {
            // If the planned heartbeat is less than 15 s away, already past, or unset (-1), it is
            // cleared. The next setHeartBeatAlarm then cannot reuse a stale leftover interval.
            if (mNextHeartBeatSystemRealTime - System.currentTimeMillis() < 15 * 1000) {
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "time is 0 and will reset the nextHeartBeatSystemRealTime to 0";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                mNextHeartBeatSystemRealTime = -1L;
            }
            closeStartAlarm();
            if (McsLog.isLogOrHLogEnabled()) {
                dataLog = "time is 0 will call startLocal";
                McsLog.debugLogTagged(TAG, dataLog);
            }
            startLocal();
        } else {
            // A delayed connect clears the heartbeat target, so the next setHeartBeatAlarm cannot
            // reuse its gap.
            mNextHeartBeatSystemRealTime = -1L;
            long currentTime = System.currentTimeMillis();
            long startPushTime = currentTime + nextConnectTime;
            String newConnectTimeStr = TimeUtil.formatDateTime(startPushTime);
            String lastStartPushTimeStr = TimeUtil.formatDateTime(mStartPushTime);
            if (McsLog.isLogOrHLogEnabled()) {
                dataLog = "next time is not 0  --> new connector time is : " +
                        newConnectTimeStr + " mStartPushTime : " + lastStartPushTimeStr;
                McsLog.debugLogTagged(TAG, dataLog);
            }
            long lastStartPushTime = mStartPushTime;
            // Only an earlier start replaces the pending one. Example: an alarm is pending at
            // now+60 s; a new start at now+30 s cancels and replaces it, while one at now+90 s is
            // dropped.
            if (lastStartPushTime == 0 || startPushTime < lastStartPushTime) {
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "new connector time is inner alarm ----: " +
                            newConnectTimeStr + " mStartPushTime : " + lastStartPushTimeStr;
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                closeStartAlarm();
                // The last argument is true only if the network was found down at this second
                // check, after the earlier one passed.
                if (isConnect) {
                    mStartPushPendingIntent = AlarmScheduler.scheduleServiceAlarm(mContext, "com.heytap.mcs.action",
                            4097, mContext.getPackageName(),
                            261, startPushTime,
                            false);
                } else {
                    mStartPushPendingIntent = AlarmScheduler.scheduleServiceAlarm(mContext, "com.heytap.mcs.action",
                            4097, mContext.getPackageName(),
                            261, startPushTime,
                            true);
                }
                mStartPushTime = startPushTime;
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "set alarm to start push service," + "time:" + nextConnectTime / 1000 + " s";
                    McsDebugger.putStatus("client", dataLog);
                }
            } else {
                if (McsLog.isLogOrHLogEnabled()) {
                    dataLog = "no need to set alarm to start push service, earlier one already exists";
                    McsDebugger.putStatus("client", dataLog);
                }
            }
        }
    }

    public void startNormal() {
        startWithFlag(0);
    }

    /**
     * Cancels any pending start alarm first, so a delayed start cannot fire after an immediate
     * one.
     */
    public void startLocal() {
        if (McsLog.isLogOrHLogEnabled()) {
            String abutLog = "startLocal() begin";
            McsLog.debugLogTagged(TAG, abutLog);
        }
        closeStartAlarm();
        // Both frequency records are updated before the connected check, so a call that finds the
        // channel up is still counted.
        HighFrequencyConnectTimer.getInstance().setLastConnectTime(System.currentTimeMillis());
        ConnectStrategySelector.getInstance().accumulateFrequencyCount(System.currentTimeMillis());
        if (mConnector.isChannelConnected()) {
            if (McsLog.isLogOrHLogEnabled()) {
                String abutLog = "startLocal() channelConnected will return " + mConnector.isChannelConnected();
                McsLog.debugLogTagged(TAG, abutLog);
            }
            return;
        }
        // The connector gets the current exception count to choose how to connect.
        mConnector.processStart(mExceptionCount);
    }

    /**
     * Posts cleanup tasks, then tries the wakeup sync. Pending message tasks run only when that
     * sync was throttled and 24 minutes have passed since the shared notification time.
     */
    public void processTimedMessage() {
        TaskCleanupScheduler.getInstance().postStartTasks();
        long currentTime = System.currentTimeMillis();
        if (!doWakeupProcessLogic()) {
            boolean shouldFlush = false;
            synchronized (this) {
                // A stored time of 0 or less counts as never run. Example: last at T, now at T+25
                // min, so 25 > 24 and the tasks run and T moves up.
                if ((mLastNotificationTime <= 0 || currentTime - mLastNotificationTime >
                        MESSAGE_INTERVAL_MS)) {
                    mLastNotificationTime = currentTime;
                    shouldFlush = true;
                }
            }
            if (shouldFlush) {
                MessageServiceProvider.getMessageService().runPendingTask();
            }
        }
    }

    /**
     * Every state code first clears the start flag and the success window through onConnectFail.
     */
    @Override
    public void onConnectStateChanged(int stateCode) {
        onConnectFail();
        if (McsLog.isLogOrHLogEnabled()) {
            String tipsLog = "ConnectClient onConnectFailed() --  push service connected fail--code:" + stateCode;
            McsDebugger.putStatus("client", tipsLog);
        }

        switch (stateCode) {
            // Code 101 reconnects with flag 6, which adds one to the exception count before
            // picking the delay.
            case 101:
                startWithFlag(6);
                break;
            // Code 103 only sends event 11 to the client manager. No reconnect is started here.
            case 103:
                ClientManager.getInstance().dispatchEvent(11);
                if (McsLog.isLogOrHLogEnabled()) {
                    String tipsLog = "start to clear all data...";
                    McsDebugger.putStatus("client", tipsLog);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the alarm heartbeat and the modem heartbeat and records a tracker failure before
     * reconnecting, so no heartbeat fires on a dead channel. The given count is passed on as the
     * start flag.
     */
    @Override
    public void onConnectFailed(String errorMsg, String exception, int exceptionCount) {
        String dataLog = "";
        if (McsLog.isLogOrHLogEnabled()) {
            dataLog = "onDealPushConnectorAbnormalSituation";
            McsLog.debugLogTagged(TAG, dataLog);
        }
        closeHeartBeatAlarm();
        ModemHeartbeatManager.getInstance().stopHeartbeat();
        mHeartBeatManager.onHeartBeatFail();
        // The intelligent strategy is told the interval changed for the network type in use when
        // the failure happened.
        IntelligentHeartBeatStrategyManager.getInstance().notifyIntervalChanged(ConnectClient.getInstance().getNetWorkType());
        dealConnectException(errorMsg, exception, exceptionCount);
    }

    /**
     * The log text marks this callback as a heartbeat success. Each call moves the heartbeat alarm
     * forward by a full interval.
     */
    @Override
    public void onConnected() {
        int netWorkType = getNetWorkType();
        IntelligentHeartBeatStrategyManager.getInstance().notifyStepChanged(netWorkType);
        // The network type is read a second time here rather than reusing netWorkType.
        setHeartBeatAlarm(ConnectClient.getInstance().getNetWorkType());
        long currentTime = System.currentTimeMillis();
        // Counts a heartbeat only if 60 s or more have passed since the last one, but the time is
        // updated on every call. Example: calls at T, T+30 s and T+70 s count only the first,
        // because the third is just 40 s after the second.
        long gap = currentTime - mLastHeartBeatTime;
        if (gap >= 60 * 1000) {
            ConnectStatus.getInstance().increaseHeartBeatCount();
        }
        mLastHeartBeatTime = currentTime;
        if (McsLog.isLogOrHLogEnabled()) {
            String connectLog = "onHeartBeatSuccess() heartBeatSuccess and set connectTime : -1l";
            McsLog.debugLogTagged(TAG, connectLog);
        }
        // The returned value is ignored here; the call may schedule a status sync if its safe time
        // has passed.
        doWakeupProcessLogic();

        String tagKey = "";
        // -101: wifi, -102: mobile data
        if (netWorkType == -101) {
            tagKey = "heartbeat_wifi_success_count";
        } else if (netWorkType == -102) {
            tagKey = "heartbeat_data_success_count";
        }
        if (McsLog.isLogOrHLogEnabled()) {
            String tagCountLog = "connectInner() netWorkType:" + netWorkType + " key is :" + tagKey;
            McsLog.debugLogTagged(TAG, tagCountLog);
        }
        if (!TextUtils.isEmpty(tagKey)) {
            RuntimeStatusConfigMMKVManager.getInstance().incrementCount(tagKey);
        }
    }

    /**
     * Treated as the connect-success path: counters are reset, the heartbeat is armed, cached
     * packets are sent and the timed work is run.
     */
    @Override
    public void onIpSelected(ChannelHandlerContext context, IpInfo ipInfo) {
        String infoLog = "";
        if (McsLog.isLogOrHLogEnabled()) {
            infoLog = "onConnectSuccess() happened will reset exception and connectCount .";
            McsLog.debugLogTagged(TAG, infoLog);
        }
        // Runs even when ipInfo is null, so the counters are reset either way.
        reset();
        // With no IP info, the method stops after the reset: no heartbeat, no cached send and no
        // timed processing.
        if (ipInfo == null) {
            if (McsLog.isLogOrHLogEnabled()) {
                infoLog = "onConnectSuccess--getIpInfo() is " + ipInfo;
                McsLog.debugLogTagged(TAG, infoLog);
            }
        } else {
            // Starts or checks the 15-minute window that may return the exception count to 0.
            setConnectSuccessTime();
            if (McsLog.isLogOrHLogEnabled()) {
                String status = "connect success:" + ipInfo.toLogString();
                McsDebugger.putStatus("status", status);
                boolean isDataCollectionEnabled = !McsRegionUtil.checkRegionFlag(mContext) && !McsStatConfig.banOperatorName();
                boolean isDeviceInfo = !DeviceInfo2.isCnRegion(mContext) && !McsStatConfig.banImsi();
                boolean canQueryIdentity = !DeviceInfo2.isCnRegion(mContext) && !McsStatConfig.banOperatorName();

                String carrierInfo = NetworkApiService.getCarrierInfo(mContext, canQueryIdentity);
                String networkInfo = NetworkApiService.getNetworkInfo(mContext, isDataCollectionEnabled, isDeviceInfo);
                status = carrierInfo + "," + networkInfo;
                McsDebugger.putStatus("carrier", status);
            }
            // Heartbeat setup runs on the fixed pool. The cached send and timed processing below
            // run on the caller's thread and may finish first.
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsDebugger.log("onConnectSuccess--getIpInfo() is "
                                + String.valueOf(ipInfo));
                    }
                    boolean isWifiNetwork = NetworkUtil.isWifiConnected(mContext);
                    if (isWifiNetwork) {
                        if (McsLog.isLogOrHLogEnabled()) {
                            String infoLog = "onConnectSuccess--current use wifi network and will call setHeartBeatAlarm()";
                            McsLog.debugLogTagged(TAG, infoLog);
                        }

                        // This branch runs only on wifi, so the argument is always -101, and the
                        // circle timed task is cancelled because the alarm now drives heartbeats.
                        setHeartBeatAlarm(isWifiNetwork ? -101 : -102);
                        AlarmTaskManager.getInstance().cancelCircleTimedTask(mContext);
                    } else {
                        // Off wifi, the modem keeps the heartbeat when the config allows it and
                        // the platform check passes. Otherwise the alarm is set with -102.
                        boolean modemHeartBeatEnabled = HeartBeatConfigManager.getInstance().isModemHeartBeatEnabled();
                        if (modemHeartBeatEnabled && chipProxyHeartBeatAvailable()) {
                            try {
                                Socket socket = getJavaSocket(context);
                                // The callback runs when the modem reports an error, with its send
                                // and reply counts and an error code. The follow-up work is moved
                                // to the fixed pool.
                                boolean bindRet = ModemHeartbeatManager.getInstance().bindSocket(mContext, socket, (totalSendCount, successCount, errorCode) -> {
                                    ThreadUtils.executeFixed(() -> {
                                        IntLogAppender.appendAndLog(new StringBuilder("modem catch error, close connect and start connect > sendCount:")
                                                        .append(totalSendCount).append(" replyCount:")
                                                        .append(successCount).append(" errCode :"), errorCode, TAG);
                                        // After a modem error the channel is closed and the reply
                                        // count is added to the stats. A normal start follows only
                                        // while mobile data is connected.
                                        mConnector.close();
                                        RuntimeStatusConfigMMKVManager.getInstance().addCount("modem_heartbeat_data_count", successCount);
                                        if (NetworkUtil.isMobileConnected(mContext)) {
                                            startNormal();
                                        }
                                    });
                                });
                                // A failed bind falls back to the alarm heartbeat, cancels the
                                // circle task and counts the failure. A successful bind schedules
                                // the timed task instead.
                                if (!bindRet) {
                                    if (McsLog.isLogOrHLogEnabled()) {
                                        McsLog.debugLogTagged(TAG, "modem bindSocket failed, and will call setHeartBeatAlarm()");
                                    }
                                    setHeartBeatAlarm(-102);
                                    AlarmTaskManager.getInstance().cancelCircleTimedTask(mContext);
                                    RuntimeStatusConfigMMKVManager.getInstance().incrementCount("modem_heartbeat_failed_count");
                                } else {
                                    AlarmTaskManager.getInstance().scheduleAndDispatchTimedTask(true);
                                }
                            } catch (Exception e) {
                                if (McsLog.isLogOrHLogEnabled()) {
                                    ErrorLogger.logException(e, new StringBuilder("modem bindSocket exception happened :"), TAG);
                                }
                                // Any exception while getting or binding the socket falls back to
                                // the mobile alarm heartbeat.
                                setHeartBeatAlarm(-102);
                            }
                        } else {
                            setHeartBeatAlarm(-102);
                        }
                    }

                }
            });
            // Sends any packets cached while the channel was down, before the timed processing.
            sendCachedMessages();
            long curTime = System.currentTimeMillis();
            if (McsLog.isLogOrHLogEnabled()) {
                String abutLog = "onConnectSuccess() and will startProcessTimedMessage:";
                McsLog.debugLogTagged(TAG, abutLog);
            }
            processTimedMessage();
        }
    }

    /**
     * A live channel sends at once. Otherwise the packet is cached in one of three client-manager
     * slots, and a reset start is forced so sendCachedMessages can send it after the connect.
     */
    public void sendInstantPublish(String messageId, String appId, int eventType, boolean isStatistic, String statisticText, int channelId) {
        if (mConnector.isChannelConnected()) {
            if (isStatistic) {
                mMessageSender.sendInstantAckMessage((short) 1, messageId, appId, eventType, statisticText);
            } else {
                mMessageSender.sendChannelPublish((short) 1);
            }
        } else {
            // The "channelId" key is always 1, and the channelId parameter is stored under
            // "userId".
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channelId", 1);
                if (isStatistic) {
                    jsonObject.put("publishType", 3);
                    jsonObject.put("messageId", messageId);
                    jsonObject.put("pkg", appId);
                    jsonObject.put("ackType", eventType);
                    jsonObject.put("userId", channelId);
                    // Only event types 1 and 2 are stored, in the config and statistic slots. Any
                    // other type builds the object but caches nothing, and a later call of the
                    // same type overwrites its slot.
                    if (eventType == 1) {
                        ClientManager.getInstance().setConfigJson(jsonObject);
                    } else if (eventType == 2) {
                        ClientManager.getInstance().setStatisticJson(jsonObject);
                    }
                } else {
                    ClientManager.getInstance().setHeartbeatJson(jsonObject);
                }
            } catch (JSONException e) {
            }
            // Runs even if building the JSON threw, since the exception is swallowed.
            startWithFlag(1);
        }
    }

    @Override
    public void onMessage(Object object) {
        // mLastMessageTime moves only when a listener received the message.
        if (mListener != null) {
            mListener.onMessage(object);
            mLastMessageTime = System.currentTimeMillis();
        }
        // The modem heartbeat is resumed for every incoming message, listener or not.
        ModemHeartbeatManager.getInstance().resumeHeartbeat();
    }

    @Override
    public void onRetry(int retryCount) {
        if (McsLog.isLogOrHLogEnabled()) {
            String retryLog = "onCheckServerIpFailed(" + retryCount + " ) will set hasEnteredStartProcedure to false";
            McsLog.debugLogTagged(TAG, retryLog);
        }
        // The order is the same as in onConnectFailed: alarms and heartbeats are stopped before
        // dealConnectException starts a new procedure with retryCount as the flag.
        closeHeartBeatAlarm();
        ModemHeartbeatManager.getInstance().stopHeartbeat();
        mHeartBeatManager.onHeartBeatFail();
        dealConnectException("connectServerIpInvalidate", "IP check failed !", retryCount);
    }

    public void closeChannel() {
        mConnector.close();
    }

    public boolean chipProxyHeartBeatAvailable() {
        // Below API level 34 this is false and above it true. At level exactly 34 it depends on
        // the ROM version string.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true;
        }
        try {
            String romVersion = DeviceInfo2.getOplusRomVersion();
            // Plain substring test: any version string containing "15" anywhere passes, and an
            // empty or null string or an exception gives false.
            if (!TextUtils.isEmpty(romVersion) && romVersion.contains("15")) {
                return true;
            }
        } catch (Exception e) {
            if (McsLog.isLogOrHLogEnabled()) {
                String exceptionString = "Exception happened in :chipProxyHeartBeatAvailable()";
                McsLog.debugLogTagged(TAG, exceptionString);
            }
        }
        return false;
    }

    public void closeHeartBeatAlarm() {
        String dataLog = "";
        if (McsLog.isLogOrHLogEnabled()) {
            dataLog = "close heartBeat alarm :" + (mHeartBeatAlarmIntent == null ? "null " : mHeartBeatAlarmIntent);
            McsLog.debugLogTagged(TAG, dataLog);
        }
        if (mHeartBeatAlarmIntent != null) {
            AlarmScheduler.cancelAlarm(mContext, mHeartBeatAlarmIntent);
            mHeartBeatAlarmIntent = null;
        }
    }

    public void closeWakeupAlarm() {
        if (alarmIntent != null) {
            AlarmScheduler.cancelAlarm(mContext, alarmIntent);
            alarmIntent = null;
        }
    }

    /**
     * Cancelling also sets mStartPushTime to 0, so the next delayed start in startWithFlag is
     * scheduled without comparing against the old one.
     */
    public void closeStartAlarm() {
        String dataLog = "";
        if (mStartPushPendingIntent != null) {
            if (McsLog.isLogOrHLogEnabled()) {
                dataLog = "closeStartAlarm() : mStartPushPendingIntent is not null will call cancel alarm";
                McsLog.debugLogTagged(TAG, dataLog);
            }
            AlarmScheduler.cancelAlarm(mContext, mStartPushPendingIntent);
            mStartPushPendingIntent = null;
            mStartPushTime = 0;
        } else {
            if (McsLog.isLogOrHLogEnabled()) {
                dataLog = "closeStartAlarm() but mStartPushPendingIntent is null and will  return .";
                McsLog.debugLogTagged(TAG, dataLog);
            }
        }
    }

    /**
     * Each cached slot is sent with the current cached count as its message id: the heartbeat slot
     * as a PubAck, the config and statistic slots as Publish.
     */
    public void sendCachedMessages() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsDebugger.putStatus("client", "push service connected success");
        }
        JSONObject heartbeatJson = ClientManager.getInstance().getHeartbeatJson();
        if (heartbeatJson != null) {
            mMessageSender.sendPubAckMessage(MessageManager.getInstance().getCachedCount(), heartbeatJson);
        }
        JSONObject configJson = ClientManager.getInstance().getConfigJson();
        if (configJson != null) {
            mMessageSender.sendPublishMessage(MessageManager.getInstance().getCachedCount(), configJson);
        }
        JSONObject statsJson = ClientManager.getInstance().getStatisticJson();
        if (statsJson != null) {
            mMessageSender.sendPublishMessage(MessageManager.getInstance().getCachedCount(), statsJson);
        }
        // All three slots are cleared after the sends, including those that were already null.
        ClientManager.getInstance().setHeartbeatJson(null);
        ClientManager.getInstance().setConfigJson(null);
        ClientManager.getInstance().setStatisticJson(null);
    }


    /**
     * The log shows the field count, not the parameter. The parameter is used only as the flag for
     * the restart.
     */
    public void dealConnectException(String connectFailedStat, String exception, int exceptionCount) {
        String statMsg = "ConnectClient dealConnectException() connect() catch Exception:" + exception + " exception count : " +
                mExceptionCount;
        NetWorkStatusTimeLineInfo.getInstance().onDisconnect(exception);
        // Cleared before the restart so that flag 0, flag 6 and other values are not blocked by
        // the start-in-progress check. Example: onRetry(6) comes here and restarts with flag 6.
        mHasEnteredStartProcedure = false;
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, statMsg);
        }
        StatisticUtil.statisticConnectException(mContext, connectFailedStat, exception);
        startWithFlag(exceptionCount);
    }

    public void dealNotDisplayedMessage() {
        long currentTime = System.currentTimeMillis();
        McsLog.debugTagged(TAG, "dealNotPostSptNotificationMessage diffTime: " + (currentTime - mLastNotificationTime));
        synchronized (this) {
            // The initial -1 fails the >= 0 test, so the first call goes through. Later calls
            // inside defaultConnectTime of the shared timestamp return early.
            if (mLastNotificationTime >= 0 && currentTime - mLastNotificationTime < McsConstants.defaultConnectTime) {
                if (McsLog.isLogOrHLogEnabled()) {
                    String dataLog = "dealNotDisplayedMessageTimely too frequently, will return.";
                    McsLog.debugLogTagged(TAG, dataLog);
                }
                return;
            }
            mLastNotificationTime = currentTime;
        }
        // At most one not-yet-posted notification is handed to the message service per call.
        NotificationMessage2 message = NotificationSortHelper.getNextUnpostedMessage(mContext);
        if (message == null) {
            return;
        }
        MessageProcessLifeModel lifeModel = new MessageProcessLifeModel();
        lifeModel.startTime = System.currentTimeMillis();
        MessageInfoModel infoModel = new MessageInfoModel(message, message.getMessageType());
        MessageServiceProvider.getMessageService().processMessage(message, infoModel, lifeModel);
    }

    /**
     * Returns true only when it scheduled a status sync. processTimedMessage uses false to decide
     * whether to run pending tasks instead.
     */
    public boolean doWakeupProcessLogic() {
        boolean isProcess = false;
        long currentTime = System.currentTimeMillis();
        McsLog.debugTagged("com.heytap.mcs---", "doWakeupProcessLogic diffTime: " + (currentTime - mLastWakeupTime));
        // Math.abs makes the throttle hold when the clock moves back by less than the safe time,
        // and release after a larger jump either way.
        if (mLastWakeupTime >= 0 && Math.abs((currentTime - mLastWakeupTime)) < ClientManager.getSafeTime()) {

            if (McsLog.isLogOrHLogEnabled()) {
                String dataLog = "doWakeupProcessLogic will return content .";
                McsLog.debugLogTagged(TAG, dataLog);
            }
        } else {
            // The sync runs on the single-thread executor; only the timestamp is updated on the
            // caller's thread.
            ThreadUtils.executeSingle(wakeupRunnable);
            isProcess = true;
            mLastWakeupTime = currentTime;
        }
        return isProcess;
    }

    public HeartBeatTracker getHeartBeatManager() {
        return mHeartBeatManager;
    }

    public long getLastHeartBeatTime() {
        return mLastHeartBeatTime;
    }

    public IpInfo getIpInfo() {
        return mConnector.getIpInfo();
    }

    /**
     * Returns the java.net.Socket behind a Netty NIO channel, so the modem heartbeat can bind to
     * the live connection.
     */
    public Socket getJavaSocket(ChannelHandlerContext context) {
        Channel channel = context.channel();
        if (channel == null) {
            return null;
        }
        // Only NioSocketChannel is handled. A null channel, any other channel type or a
        // non-SocketChannel result gives null.
        if (channel instanceof NioSocketChannel) {
            NioSocketChannel nioSocketChannel = (NioSocketChannel) channel;
            try {
                // javaChannel is not public on NioSocketChannel, so it is looked up by reflection
                // and made accessible. Only the four listed reflection exceptions are caught; they
                // are logged and the method returns null.
                Class<?> nioChannelClass = Class.forName("io.netty.channel.socket.nio.NioSocketChannel");
                Method method = nioChannelClass.getDeclaredMethod("javaChannel");
                method.setAccessible(true);
                Object javaChannel = method.invoke(nioSocketChannel);
                if (javaChannel == null) {
                    return null;
                }
                if (javaChannel instanceof SocketChannel) {
                    SocketChannel socketChannel = (SocketChannel) javaChannel;
                    return socketChannel.socket();
                } else {
                    return null;
                }
            } catch (NoSuchMethodException | IllegalAccessException
                     | InvocationTargetException | ClassNotFoundException e) {
                if (McsLog.isLogOrHLogEnabled()) {
                    String conMsgInfo = "Error in getJavaSocketChannel() :" + e.getLocalizedMessage();
                    McsLog.debugLogTagged(TAG, conMsgInfo);
                }
            }
        }
        return null;
    }
}
