/*
 * Guards and starts the long connection that ConnectManager owns, and passes writes, close and the
 * connected check straight to it. processStart asks HttpDnsManager for an IP and hands the result
 * to connect. connect stops if the push switch is off or a channel is already up. Otherwise, on a
 * client thread, it checks the network, waits for the device id and only then calls
 * ConnectManager.connect. A network failure is reported to the same ConnectStateListener the
 * ConnectManager was built with.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import android.content.Context;

import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.httpdns.HttpDnsManager;
import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.push.codec.mqtt.MqttMessage;

import connect.ConnectStatus;
import app.launch.ExceptionLog;
import app.log.McsLog;
import modeswitch.McsDebugger;
import app.network2.NetworkUtil;
import app.notification.IntLogHelper;
import app.notification.LogHelper;
import pushswitch.OpushSwitch;
import push.task2.ResultListener;

/**
 * Checks the push service switch, the network and the device id before connecting through {@link ConnectManager}
 *
 */
public class ConnectManagerProxy implements MqttConnection {
    private static final String TAG = "Connect_" + ConnectManagerProxy.class.getSimpleName();
    private final ConnectManager connectManager;
    private final Context context;
    private final ConnectStateListener callback;

    /**
     * The one listener goes both to the ConnectManager and to callback, so connection events and
     * this proxy's own early failure reach the same place; errorCount is passed through unchanged.
     */
    public ConnectManagerProxy(Context context, MessageConsumer messageListener, ConnectStateListener connectStatusListener, int errorCount) {
        connectManager = new ConnectManager(context, connectStatusListener, messageListener, errorCount);
        this.context = context;
        this.callback = connectStatusListener;
    }

    @Override
    public void close() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "close happened in connect manager proxy ");
        }
        connectManager.close();
    }

    /**
     * Drops the IP that HttpDnsManager holds as current; getIpInfo below reads that manager's
     * chosen IP rather than a value kept here.
     */
    public void refreshIpInfo() {
        HttpDnsManager.getInstance().clearCurrentIp();
    }

    public IpInfo getIpInfo() {
        return HttpDnsManager.getInstance().getChosenIp();
    }

    public boolean isChannelConnected() {
        return connectManager.isChannelConnected();
    }

    @Override
    public void write(MqttMessage message, int level, WriteCallback callback) {
        connectManager.write(message, level, callback);
    }

    @Override
    public void connect(final IpInfo ipInfo) {
        // The switch is checked before the connected test, so with the service disabled nothing is
        // attempted and the listener is not told, only a log line is written.
        if (!OpushSwitch.isTaldalorEnabled()) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "4.Fail to connect when TaldaLor service disable!");
            }
            return;
        }

        // Returning when a channel is up keeps repeated processStart or connect calls from
        // starting a second connection attempt.
        boolean hasChannelConnected = isChannelConnected();
        if (hasChannelConnected) {
            if (McsLog.isLogEnabled()) {
                LogHelper.logFlag("current in start procedure and will return hasChannelConnected() :", hasChannelConnected, TAG);
            }
            return;
        }
        //async connect
        ThreadUtils.executeClient(new Runnable() {
            @Override
            public void run() {
                // The network check runs on the client thread, not the caller's; when it fails the
                // listener gets onConnectFailed with code 6 and no connect is tried.
                if (NetworkUtil.isNetworkConnected(context)) {
                    // connectManager.connect runs only from this callback, so the connection waits
                    // until the device id lookup delivers a result; the id value itself is not
                    // used here.
                    DeviceIdManager.getInstance().getDeviceIdAsync(new ResultListener<String>() {
                        @Override
                        public String getKey() {
                            return "LONG_CONNECT_WAIT_DEVICE_ID";
                        }

                        @Override
                        public void onResult(String taskResult) {
                            // The attempt is counted in the statistics just before it is handed to
                            // ConnectManager.
                            StatisticUtil.addConnect(true);
                            connectManager.connect(ipInfo);
                        }
                    });
                } else {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "connect(IpInfo ipInfo) -- but the wifi is not really available .");
                    }
                    if (callback != null) {
                        callback.onConnectFailed("connectStartException", "NetWork not real available", 6);
                    }
                }
            }
        });
    }

    @Override
    public void sendMessage(MqttMessage mqttMessage, int level) {
        // Same as write but with no WriteCallback, so the caller learns nothing about the outcome.
        write(mqttMessage, level, null);
    }

    /**
     * exceptionCount is only given to ConnectStatus.allowImmediateConnect, whose answer goes to
     * selectIp as its second argument.
     */
    public void processStart(int exceptionCount) {
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("processStart() begin exceptionCount :", exceptionCount, TAG);
        }
        //If connection is available, needn't to start again
        boolean isConnected = isChannelConnected();
        if (isConnected) {
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "push service status OK, no need to start again");
                LogHelper.logFlag("push service status OK, no need to start again : isChannelConnected :", isConnected, TAG);
            }
            return;
        }
        try {
            HttpDnsManager.getInstance().selectIp(new ResultListener<IpInfo>() {
                @Override
                public String getKey() {
                    return "LONG_CONNECT_WAIT_IP";
                }

                @Override
                public void onResult(IpInfo taskResult) {
                    // The chosen IP goes back through connect, so the switch, connected, network
                    // and device id checks all run again for it.
                    ConnectManagerProxy.this.connect(taskResult);
                }
            }, ConnectStatus.getInstance().allowImmediateConnect(exceptionCount));
            // The heartbeat count is reset as soon as selectIp returns, without waiting for its
            // callback or the connection; if selectIp throws, the reset is skipped and the
            // exception is only logged.
            ConnectStatus.getInstance().setHeartBeatCount(0);
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("processStart:"));
        }
    }

}
