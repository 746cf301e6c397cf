/*
 * Maintains one direct MQTT long connection over Netty to a push server and keeps it alive with
 * alarms. start2 turns a mode code and the inherited exception count into a connect delay. It then
 * either connects at once through processStart2 or arms a start alarm. processStart2 asks
 * HttpDnsManager for an IpInfo, onIpInfoReady waits for a device id, and realConnect2 opens the
 * socket and blocks until it closes. The inner ConnectEventListener receives the channel
 * callbacks, stores the ChannelHandlerContext under lock and sends CONNECT on activation. Failures
 * go through onConnectException back into start2 with mode 6, which closes the reconnect loop,
 * while the tasks list runs before each connect and each heartbeat arming.
 */
package com.heytap.mcs.pushchannel.longconnector.core;

import android.app.PendingIntent;
import android.content.Context;

import callback.TaskCallback;

import com.heytap.mcs.api.network.NetworkUtil;
import com.heytap.mcs.appservice.appmonitor.AppMonitorProcessor;
import com.heytap.mcs.base.executors.TaskExecutor;
import com.heytap.mcs.base.task.BaseTask;
import com.heytap.mcs.base.task.ConnectTask;
import com.heytap.mcs.cipher.McsCipher;
import com.heytap.mcs.client.ClientManager;
import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.config.local.LocalConfig;
import com.heytap.mcs.httpdns.HttpDnsManager;
import com.heytap.mcs.httpdns.IpInfo;
import com.heytap.mcs.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.log.ClientLog;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.message.parser.MessageParserOne;
import com.heytap.mcs.message.parser.MessageParserThree;
import com.heytap.mcs.message.parser.MessageParserTwo;
import com.heytap.mcs.message.processer.wakeupprocessor.WakeupProcessor;
import com.heytap.mcs.pushchannel.longconnector.PushConnector;
import com.heytap.mcs.pushchannel.longconnector.PushMessageSender;
import com.heytap.mcs.pushchannel.longconnector.manager.ConnectStrategy;
import com.heytap.mcs.pushchannel.longconnector.manager.HeartBeatStrategy;
import com.heytap.mcs.pushchannel.longconnector.manager.StartScheduler;
import com.heytap.mcs.statistics.agent.AgentManager;
import com.heytap.mcs.statistics.monitordata.impl.MonitorDataManager;
import com.heytap.mcs.statistics.storage.PreferenceHandler;
import com.heytap.mcs.statistics.util.StatisticUtil;
import com.heytap.mcs.utils.PendingIntentUtils;
import com.heytap.mcs.utils.TimeUtil;
import com.heytap.push.codec.mqtt.MqttDecoder;
import com.heytap.push.codec.mqtt.MqttEncoder;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ConnectTimeoutException;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直连长链接管理类
 */
public class PushClient extends BaseConnector {
    /**
     * Debug log tag; the inner listener declares its own TAG with the same pattern, which shadows
     * this one inside it.
     */
    private static final String TAG                  = "Debug_" + PushClient.class.getSimpleName();
    private static volatile boolean debugEnabled = true;

    /**
     * Monitor for channelContext; every read and write of channelContext in this class happens
     * inside synchronized(lock), so the close-and-null in close() cannot interleave with a
     * callback storing a new context.
     */
    private final Object lock = new Object();

    /**
     * Set by each listener callback from the active handler and nulled by close(); whether its
     * channel is active is the sole test used by isChannelConnected2.
     */
    private ChannelHandlerContext channelContext;

    /**
     * Stamped when realConnect2 passes its connected check, and set back to -1 on heartbeat
     * success and on a mode 1 start; in this class it is read only for logging.
     */
    private volatile long lastConnectTime = -1l;

    /**
     * 长链接通道心跳下一次定时器时间
     */
    private       long                    nextHeartBeatSystemTime    = -1l;
    /**
     * Elapsed-clock target derived from the same interval as nextHeartBeatSystemTime and passed to
     * the heartbeat alarm; -1 means no heartbeat has been planned yet.
     */
    private       long                    nextHeartBeatElapsedTime   = -1l;
    /**
     * 直连心跳管理器
     */
    private final HeartBeatManager        heartBeatManager;
    /**
     * 联通成功后周期执行的Task
     */
    private final ConnectTask             connectTask;
    /**
     * 长链接收发消息的handler 解析器，消息处理handler
     */
    private final PushConnector           connector;
    /**
     * Sender bound to this client; registerHeartBeatHandler gives it the heartbeat listener of
     * each newly built channel handler, replacing the previous one.
     */
    private final PushMessageSender       messageSender = new PushMessageSender(this);
    /**
     * 长链接连接结果监听
     */
    private final ConnectEventListener    eventListener;
    /**
     * 上次执行联通后Task的系统时间
     */
    private       long                    lastSuccessTime            = -1;
    /**
     * 心跳及建联前需要执行的Task
     */
    private List<BaseTask> tasks                            = new ArrayList<>();
    /**
     * 认证key
     */
    private String aesKey;
    /**
     * 最大帧数
     */
    private int                           maxFrameSize               = 1024 * 1024;
    /**
     * 启动间隙设置的定时器解锁时间
     */
    private long                          startAlarmTime;
    /**
     * 心跳、启动与重连的定时器
     */
    private PendingIntent heartBeatAlarm;
    /**
     * startAlarm is paired with startAlarmTime; cancelStartAlarm clears both so start2 can tell
     * that no start alarm is pending.
     */
    private PendingIntent startAlarm;
    /**
     * Each alarm field is null when not armed, and every cancel method nulls its field after
     * cancelling, so repeated cancels do nothing.
     */
    private PendingIntent reconnectAlarm;
    /**
     * 异常次数重置的时间，15分钟重置一次
     */
    private long                          exceptionResetTime;
    /**
     * 24 * 60 * 1000 = 1,440,000 ms, or 24 minutes; onConnectSuccess2 uses it as the least gap
     * between two runs of connectTask.
     */
    private static final long RESET_INTERVAL_MILLIS    = 24 * 60 * 1000l;

    /**
     * Builds the connector, heartbeat manager and the single shared event listener, then starts an
     * IP prefetch and fills the pre-connect task list; no connection is opened here.
     */
    public PushClient(final Context context) {
        super(context);

        connector = new PushConnector(context, this);
        // Parsers are added in this order; how PushConnector picks among them is decided inside
        // the connector.
        connector.addParser(new MessageParserOne());
        connector.addParser(new MessageParserTwo());
        connector.addParser(new MessageParserThree());

        heartBeatManager = new HeartBeatManager(context);
        eventListener = new ConnectEventListener();

        //预分配Ip
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpDnsManager.getInstance().prefetch();
            }
        });

        //长链接拉起上报的Task
        tasks.add(new WakeupProcessor(this.context));

        //appMonitor监控模块
        tasks.add(new AppMonitorProcessor(this.context));

        connectTask = new ConnectTask(this.context, false);
    }

    /**
     * 真正连接线程
     */
    final void realConnect2(final IpInfo ipInfo) throws Throwable {
        // Returning here keeps a second socket from being opened while an active channel already
        // exists.
        if (isChannelConnected2()) {
            return;
        }

        lastConnectTime = System.currentTimeMillis();

        if (Logger.isDebug()) {
            Logger.info("realStart--isStarted:" + isStarted + ",ipInfo:" + ipInfo + " lastConnectTime :" + lastConnectTime);
            String ip;
            if (getIpInfo() == null){
                ip = "null";
            } else {
                ip = getIpInfo().getAddress();
            }
            ClientLog.log("client", "real connect push service..." + ip + " mexceotionCount:" + exceptionCount);
            Logger.debug(TAG, "real connect push service..." + ip + " mExceptionCount:" + exceptionCount);
            ClientLog.log("server_ip", ip);
        }

        // Counts every attempt that passes the connected check, including ones that later fail;
        // failures are counted separately under connect_failed_count in onConnectException.
        PreferenceHandler.setInt(context, "connect_count", PreferenceHandler.getInt(context, "connect_count") + 1);

        // Configured value is in milliseconds and is passed straight to CONNECT_TIMEOUT_MILLIS;
        // the log divides by 1000 only for display.
        int connectTimeOut = ConfigManager.getInstance().getConfig().getConnectTimeout();
        if (Logger.isDebug()) {
            Logger.info("setConnectTimeOut:" + connectTimeOut / 1000L + "s");
        }

        // A new single-thread event loop group is made per attempt, and the finally block shuts it
        // down on every exit path.
        NioEventLoopGroup eventLoopGroup = new NioEventLoopGroup(1);
        ChannelFuture future = null;
        Throwable throwable = null;
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup).channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeOut);
            //init handler
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel socketChannel) throws Exception {
                    if (Logger.isDebug()) {
                        Logger.debug(TAG, "bootstrap init channel start.");
                    }
                    socketChannel.pipeline().addLast(MqttDecoder.class.getSimpleName(), new MqttDecoder(maxFrameSize));
                    socketChannel.pipeline().addLast(MqttEncoder.class.getSimpleName(), MqttEncoder.INSTANCE);
                    //构造handler
                    HeartBeatLongConnectHandler channelHandler = new HeartBeatLongConnectHandler();
                    channelHandler.setStatusListener(eventListener);
                    channelHandler.setHeartBeatListener(eventListener);
                    socketChannel.pipeline().addLast(HeartBeatLongConnectHandler.class.getSimpleName(), channelHandler);
                    //注册handler
                    registerHeartBeatHandler(channelHandler);
                }
            });
            if (Logger.isDebug()) {
                ClientLog.log("status", "connect:connecting:" + ipInfo.getAddress());
            }
            long start = System.currentTimeMillis();
            // Netty's sync() rethrows the failure cause of a failed connect, so such a failure
            // leaves through the catch block; for a completed future awaitUninterruptibly returns
            // at once.
            future = bootstrap.connect(ipInfo.getIp(), ipInfo.getPort()).sync(); //同步阻塞
            future.awaitUninterruptibly();
            if (Logger.isDebug()) {
                Logger.info("Now we are sure the future is completed.");
            }
            if (future.isSuccess()) {
                if (Logger.isDebug()) {
                    Logger.info("channel has open success..." + ipInfo.getAddress());
                    ClientLog.log("status", "channel open success:" + ipInfo.getAddress());
                    ClientLog.log("client", "channel open success:" + ipInfo.getAddress());
                }
            } else if (future.isCancelled()) {
                if (Logger.isDebug()) {
                    Logger.info("Connection attempt cancelled by user");
                    ClientLog.log("status", "connect attempt cancelled by user");
                }
            } else if (!future.isSuccess()) {
                if (Logger.isDebug()) {
                    Logger.info("Connection fail cause--" + future.toString());
                    ClientLog.log("status", "connect fail --" + future.toString());
                }
                throwable = future.cause();
            }
            // Wait until the connection is closed.
            future.channel().closeFuture().sync();
            if (Logger.isDebug()) {
                ClientLog.log("status", "connect closed success:" + future.isSuccess());
            }
            if (future.isSuccess()) {
                if (Logger.isDebug()) {
                    Logger.info("channel has close success..." + ipInfo.getCsvString());
                }
            } else {
                if (Logger.isDebug()) {
                    Logger.info("channel has close fail...");
                }
            }
            long endtime = System.currentTimeMillis();
            if (Logger.isDebug()) {
                Logger.info("endtime--" + (endtime - start));
            }
            // throwable is set only in the not-success branch; the fail hook and statistics run
            // first, then the rethrow lets the caller's catch call onConnectException with mode 6.
            if (throwable != null) {
                eventLoopGroup.shutdownGracefully();
                onConnectFail();
                StatisticUtil.addConnect(false);
                throw throwable;
            }
        } catch (Throwable throwable1) {
            throw throwable1;
        } finally {
            // future stays null when connect or sync threw before assignment, in which case there
            // is no channel to close.
            if (future != null) {
                closeChannel(future.channel());
            }
            eventLoopGroup.shutdownGracefully();

            if (Logger.isDebug()) {
                Logger.debug(TAG, "realConnect() connect ip finally clause happened .");
            }
        }
    }

    /**
     * Checks for the handler first because Netty's pipeline.remove(String) throws
     * NoSuchElementException when no handler has that name.
     */
    private void removeChannelHandler(Channel channel, String key) {
        if (channel.pipeline().get(key) != null) {
            channel.pipeline().remove(key);
            if (Logger.isDebug()) {
                Logger.debug(TAG, "removeChannelHandler name :" + key);
            }
        }
    }

    /**
     * Runs only from onConnectSuccess2. The first call stamps the window start, and a later call
     * more than 900,000 ms (15 min) after the stamp zeroes exceptionCount and the stamp, starting
     * a new window. Example: stamp at T and a success at T+16 min clears the count; onConnectFail
     * and close also zero the stamp.
     */
    private void resetExceptionCountIfExpired() {
        if (exceptionResetTime == 0l) {
            exceptionResetTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - exceptionResetTime > 900000L) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "setConnectSuccessTime() will reset exception count ");
            }
            exceptionCount = 0;
            exceptionResetTime = 0l;
        }
    }

    /**
     * 注册心跳超时监听
     */
    private void registerHeartBeatHandler(PushMessageSender.HeartBeatListener listener) {

        // A null listener leaves the previously registered listener in place.
        if (listener != null) {
            messageSender.setHeartBeatListener(listener);
        }
    }

    /**
     * Strips the three named handlers, closes the channel and shuts down its event loop. Any
     * exception is only logged, so the finally block in realConnect2 can still shut down its
     * group.
     */
    private void closeChannel(Channel channel) {
        if (null != channel) {
            try {
                if (null != channel.pipeline()) {
                    removeChannelHandler(channel, MqttDecoder.class.getSimpleName());
                    removeChannelHandler(channel, MqttEncoder.class.getSimpleName());
                    removeChannelHandler(channel, HeartBeatLongConnectHandler.class.getSimpleName());
                }
                channel.close();
                if (null != channel.eventLoop()) {
                    channel.eventLoop().shutdownGracefully();
                }
            } catch (Exception e) {
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "closeChannel exception : " + e.getLocalizedMessage());
                }
            }
        }
    }

    public String getAesKey() {
        return aesKey;
    }

    /**
     * Reads under lock so callers see the latest context stored by a callback or the null set by
     * close().
     */
    public ChannelHandlerContext getChannelContext() {
        synchronized (lock) {
            return channelContext;
        }
    }

    public HeartBeatManager getHeartBeatManager() {
        return heartBeatManager;
    }

    public PushConnector getConnector() {
        return connector;
    }

    public PushMessageSender getMessageSender() {
        return messageSender;
    }

    /**
     * 判断长链接通道是否建联完成
     */
    public boolean isChannelConnected2() {
        synchronized (lock) {
            if (null != channelContext && null != channelContext.channel() && channelContext.channel().isActive()) {
                if (Logger.isDebug()) {
                    Logger.info("channel has connected");
                }
                return true;
            }
            if (Logger.isDebug()) {
                Logger.info("channel not connected");
            }
            return false;
        }
    }

    /**
     * Cancels any pending start alarm first so it cannot trigger a second attempt, then returns if
     * an attempt is running or a channel is up. Otherwise it asks for an IP with a timeout that
     * ConnectStrategy derives from the exception count.
     */
    public void processStart2() {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "processStart() begin");
        }
        cancelStartAlarm();
        if (isStarted || isChannelConnected2()) {
            if (Logger.isDebug()) {
                ClientLog.log("client", "push service status OK, no need to start again");
                Logger.debug(TAG, "push service status OK, no need to start again : mIsStarted : " + isStarted);
            }
            return;
        }

        try {
            HttpDnsManager.getInstance().requestIpInfo(new TaskCallback<IpInfo>() {
                @Override
                public String getTaskName() {
                    return "LONG_CONNECT_WAIT_IP";
                }

                @Override
                public void onDeviceIdReady(final IpInfo ipInfo) {
                    // The IpInfo callback is delivered through a method named onDeviceIdReady and
                    // handed to onIpInfoReady, which starts the device id wait and the socket
                    // connect.
                    onIpInfoReady(ipInfo);
                }
            }, ConnectStrategy.getInstance().getIpTimeout(exceptionCount));
            // The scheduler is notified right after the IP request is placed, without waiting for
            // the IP callback.
            StartScheduler.getInstance().notifyStart(0);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.error("processStart:" + e.getMessage());
            }
        }
    }

    /**
     * Called by every listener callback, so the stored context always belongs to the channel that
     * reported last.
     */
    public void setChannelContext(ChannelHandlerContext channelHandlerContext) {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "setChannelHandlerContext begin :");
        }
        synchronized (lock) {
            channelContext = channelHandlerContext;
        }
    }

    public void setHeartBeatAlarm2() {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "setHeartBeatAlarm() begin , and current time is :" + System.currentTimeMillis());
        }
        cancelHeartBeatAlarm();
        // The planned time is kept only when more than 15,000 ms remain and the remainder does not
        // exceed HEART_BEAT_MAX_MILLIS; otherwise a new interval is computed. Example:
        // nextHeartBeatSystemTime of -1 gives a large negative remainder and forces a recompute.
        // With 20,000 ms left and a larger maximum, both planned times are reused as they are.
        long time = nextHeartBeatSystemTime - System.currentTimeMillis();
        if (Logger.isDebug()) {
            Logger.debug(TAG, "setHeartBeatAlarm() The nextHeartBeatSystemRealTime - System.currentTimeMillis() :" + time);
        }
        //处理下异常数据的情况
        if (time <= 15000l || time > LocalConfig.HEART_BEAT_MAX_MILLIS) {
            //非自适应时使用固定心跳
            if (!HeartBeatStrategy.getInstance().isAdaptive()) {
                // A fixed interval from heartBeatManager applies when the strategy is not
                // adaptive; otherwise the strategy derives the interval from the manager.
                time = heartBeatManager.getInterval();
            } else {
                //策略自适应心跳
                time = HeartBeatStrategy.getInstance().getAdaptiveInterval(heartBeatManager);
            }
            // Both clocks are set from the same interval, so the wall-clock value used in the
            // checks above and the elapsed value used by the alarm describe the same moment.
            nextHeartBeatSystemTime = System.currentTimeMillis() + time;
            nextHeartBeatElapsedTime = TimeUtil.toElapsedTime(time);


            if (Logger.isDebug()) {
                Logger.debug(TAG, "setHeartBeatAlarm() time inner smaller than heart beat trigger time millis :" + time + " nextHeartBeatSystemRealTime :" + nextHeartBeatSystemTime + " nextHeartBeatElapsedTime:" + nextHeartBeatElapsedTime);
            }
        }

       // The alarm is armed on the elapsed clock with nextHeartBeatElapsedTime, even when the
       // remainder check reused an earlier plan.
       heartBeatAlarm = PendingIntentUtils.getElapsedAlarmIntent(context, "com.heytap.mcs.action", 4101, context.getPackageName(), 259, nextHeartBeatElapsedTime);

        if (Logger.isDebug()) {
            Logger.debug(TAG, "setHeartBeatAlarm() final heart beat time :" + time + " nextHeartBeatSystemRealTime :" + nextHeartBeatSystemTime + " nextHeartBeatElapsedTime:" + nextHeartBeatElapsedTime);
        }
        // The pre-connect tasks also run each time a heartbeat alarm is armed.
        runHeartBeatTasks();
        if (Logger.isDebug()) {
            ClientLog.log("client", "push service set heartbeat alarm, next time after " + time / 1000 + "s with absolutely elapsed time :"+nextHeartBeatElapsedTime);
        }
    }

    public void startNormal() {
        start2(0);
    }

    /**
     * Runs only when ClientLog.getMode() is 0. Mode 1 bypasses the started/connected check and
     * fully resets state. Modes 2, 4 and 5 zero the exception count, mode 6 increments it, and
     * mode 3 zeroes it only if the network changed. The resulting count and mode decide between
     * connecting now and arming a start alarm.
     */
    public void start2(int mode) {
        if (Logger.isDebug()) {
            Logger.info("start--flag:" + mode + ",mIsStarted:" + isStarted + ",isChannelConnected():" + isChannelConnected2() + ",mode:" + ClientLog.getMode());
        }
        if (ClientLog.getMode() != 0) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "start(flag) but current mode not MODE_PUSH and return .");
            }
            return;
        }
        // Every mode except 1 stops here while an attempt is running or a channel is up, so
        // repeated starts do not stack.
        if (mode != 1 &&
                (isStarted || isChannelConnected2())) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "start not reset and current is connected success, will return ");
            }
            return;
        }
        switch (mode) {
            case 0:
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "start() for START_NORMAL");
                }
                break;
            case 1:
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "start() with flag START_RESET will close current connector , resetException, delete ipinfo, reset status and connect count reset mLastConnectTime to -1");
                }
                // close() runs before the IP info is deleted and the counters reset, so the old
                // channel is closed before any new attempt starts from processStart2.
                close();  //会清除所有状态
                deleteIpInfo();
                reset();
                resetConnectCount();
                lastConnectTime = -1l;
                break;
            case 2:
            case 4:
            case 5:
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "start(" + mode + ") will setExceptionCount to 0");
                }
                exceptionCount = 0;
                break;
            case 6:
                exceptionCount++;
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "start() for START_RECONNECT_FOR_EXCEPTION and will increase exception count currentExceptionCount: " + exceptionCount);
                }
                break;
            case 3:
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "start() START_NETWORK changed .");
                }
                if (NetworkUtil.isNetworkChanged()) {
                    if (Logger.isDebug()) {
                        Logger.debug(TAG, "start(START_NETWORK) network is changed will set exceptionCount and mConnectCount to 0");
                    }
                    exceptionCount = 0;
                } else {
                    // An unchanged network sets the count to 3 instead of zeroing it, so the delay
                    // below is computed from 3 rather than 0.
                    exceptionCount = 3;
                    if (Logger.isDebug()) {
                        Logger.debug(TAG, "start(START_NETWORK) network type is not changed will set exceptionCount 3");
                    }
                }
                break;
            default:
                break;
        }

        // A snapshot of the count so the delay computation and its log use the same value even if
        // a callback changes exceptionCount meanwhile.
        final int mExceptionCount = exceptionCount;
        long time = ConnectStrategy.getInstance().getNextConnectDelay(mExceptionCount, System.currentTimeMillis(), mode);

        if (Logger.isDebug()) {
            IpInfo currentIp = getIpInfo();
            String ip = " current ip is been removed , will be selected in next segment .";
            if (null != currentIp) {
                ip = currentIp.getAddress();
            }
            Logger.debug(TAG, "time for next connect : " + time + " currentException : " + mExceptionCount + " currentIp : " + ip);
        }
        // A zero delay connects at once. A planned heartbeat less than 15 s away, including the
        // unset -1, is cleared so setHeartBeatAlarm2 recomputes it after the connect. Example: a
        // plan at now+10,000 ms gives 10,000 < 15,000 and becomes -1.
        if (time == 0l) {
            if (nextHeartBeatSystemTime - System.currentTimeMillis() < 15 * 1000l) {
                nextHeartBeatSystemTime = -1l;
            }
            processStart2();
        } else {
            // A delayed start always clears the planned heartbeat, since the old channel's timing
            // no longer applies.
            nextHeartBeatSystemTime = -1l;
            long currentTimeMillis = System.currentTimeMillis();
            long newAlarmTime = currentTimeMillis + time;
            if (Logger.isDebug()) {
                Logger.debug(TAG, "new connector time is : " + newAlarmTime + " mStartPushTime : " + startAlarmTime);
            }
            // An existing earlier alarm is kept. Example: alarm at T+60 s with a new target of
            // T+90 s keeps the old one; a new target of T+30 s replaces it. startAlarmTime of 0
            // means no alarm is pending.
            if (startAlarmTime != 0l && newAlarmTime >= startAlarmTime) {
                //不需要重复设置定时器，当前存在合适的定时器
                if (Logger.isDebug()) {
                    ClientLog.log("client", "no need to set alarm to start push service, earlier one already exists");
                }
            } else {
                //需要重新设置定时器,cancel当前的定时器
                cancelStartAlarm();
                // This alarm uses absolute wall-clock time newAlarmTime, unlike the heartbeat
                // alarm which uses the elapsed clock.
                startAlarm = PendingIntentUtils.getSystemAlarmIntent(context, "com.heytap.mcs.action", 4097, context.getPackageName(), 261, newAlarmTime);
                startAlarmTime = newAlarmTime;
                if (Logger.isDebug()) {
                    ClientLog.log("client", "set alarm to start push service,time:" + time / 1000 + " s");
                }
            }
        }
    }

    /**
     * Runs every task of the shared list one after another on a single TaskExecutor runnable,
     * skipping null entries; the caller does not wait for them.
     */
    public void runHeartBeatTasks() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (BaseTask task : tasks) {
                    if (task != null) {
                        task.run();
                    }
                }
            }
        });
    }

    @Override
    public void onConnectSuccess2() {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "onConnectSuccess() happened will reset exception and connectCount .");
        }
        resetConnectCount();
        reset();
        if (getIpInfo() == null) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "onConnectSuccess--getIpInfo() is " + getIpInfo());
            }
            return;
        }
        if (Logger.isDebug()) {
            ClientLog.log("status", "connect success:" + getIpInfo().getAddress());
            ClientLog.log("carrier", NetworkUtil.getOperator(context) + "," + NetworkUtil.getNetworkType(context));
        }
        //连接成功后周期性重置异常次数
        resetExceptionCountIfExpired();

        // DNS refresh, heartbeat arming and the agent upload run off the calling thread, in that
        // order, inside one runnable.
        TaskExecutor.executeAsync(new Runnable() {
            @Override
            public void run() {
                HttpDnsManager.getInstance().refreshAfterConnect();

                //设置心跳定时器
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "onConnectSuccess() and will call setHeartBeatAlarm()");
                }
                setHeartBeatAlarm2();
                AgentManager.getInstance().upload(context, 0L, "allAgent");
            }
        });

        //非首次联通，需超过间隔时间才再次执行
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastSuccessTime;
        if (lastSuccessTime <= 0 || duration >= RESET_INTERVAL_MILLIS) {
            lastSuccessTime = currentTime;
            TaskExecutor.executeAsync(connectTask);
        }
    }

    @Override
    public void onConnectFail() {
        isStarted = false;
        exceptionResetTime = 0l;
        if (Logger.isDebug()) {
            Logger.debug(TAG, "onConnectFail--exceptionCount:" + exceptionCount);
        }
    }

    @Override
    public void onIpInfoReady(final IpInfo info) {
        if (isStarted) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "current in start procedure and will return");
            }
            return;
        }

        //联通前先执行Task
        runHeartBeatTasks();
        TaskExecutor.executeParallel(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    isStarted = true;
                    DeviceIdManager.getInstance().requestDeviceId(new TaskCallback<String>() {
                        @Override
                        public String getTaskName() {
                            return "LONG_CONNECT_WAIT_DEVICE_ID";
                        }

                        @Override
                        public void onDeviceIdReady(String s) {
                            // Every exception type takes the same route to onConnectException with
                            // mode 6. A normal return, after the channel closed, triggers nothing
                            // here because the closure is reported through onChannelInactive.
                            try {
                                StatisticUtil.addConnect(true);
                                realConnect2(info);
                            } catch (NumberFormatException e) {
                                onConnectException("connectStartException", e.getLocalizedMessage(), 6);
                            } catch (ConnectTimeoutException e) {
                                onConnectException("connectStartException", e.getLocalizedMessage(), 6);
                            } catch (ConnectException e) {
                                onConnectException("connectStartException", e.getLocalizedMessage(), 6);
                            } catch (Exception e) {
                                onConnectException("connectStartException", e.getLocalizedMessage(), 6);
                            } catch (Throwable e) {
                                onConnectException("connectStartException", e.getLocalizedMessage(), 6);
                            }

                        }
                    });
                } else {
                    isStarted = false;
                }
            }
        });
    }


    @Override
    public void reset() {
        super.resetException();
    }

    @Override
    public void close() {
        isStarted = false;
        exceptionResetTime = 0l;
        cancelHeartBeatAlarm();
        synchronized (lock) {
            if (Logger.isDebug()) {
                Logger.info("close mChannelHandlerContext：" + channelContext);
            }
            if (null != channelContext) {
                channelContext.close();
                channelContext = null;
                if (Logger.isDebug()) {
                    ClientLog.log("client", "push service has closed just now");
                }
            } else {
                if (Logger.isDebug()) {
                    ClientLog.log("client", "push service had closed sometime");
                }
            }
        }
    }

    /**
     * A single instance, built in the constructor, is set as both status and heartbeat listener on
     * every new channel handler, so its callbacks can come from any channel this client opened.
     */
    private class ConnectEventListener implements ConnectStatusListener, ConnectStatusListener.HeartBeatCallback {
        private final String TAG = "Debug_" + ConnectEventListener.class.getSimpleName();

        /**
         * 长连接通道断开的回调
         *
         * @param channelHandlerContext 长链接通道上下文
         */
        @Override
        public void onChannelInactive(ChannelHandlerContext channelHandlerContext) {
            if (Logger.isDebug()) {
                Logger.info("connect closed!!!");
                ClientLog.log("client", "channelInactive, long connect closed");
            }
            // The context is stored first so that close() inside handleConnectFailure closes and
            // nulls this very channel's context.
            setChannelContext(channelHandlerContext);
            handleConnectFailure("close", "channel inactive", 6);
            MonitorDataManager.getInstance().record("push_connect_channel_close");
        }

        /**
         * 长連接通道读取消息的回调
         *
         * @param channelHandlerContext 长链接通道上下文
         * @param msg                   消息内容
         */
        @Override
        public void onChannelRead(ChannelHandlerContext channelHandlerContext, Object msg, boolean isHeartBeatResp, long timestamp) {
            setChannelContext(channelHandlerContext);
            if (Logger.isDebug()) {
                ClientLog.log("client", "push service receive message from server...");
            }
            if (null != msg) {
                // The cast relies on the pipeline's MqttDecoder producing MqttMessage objects
                // ahead of this handler.
                MqttMessage message = (MqttMessage) msg;
                if (message.decoderResult() == null) {
                    if (Logger.isDebug()) {
                        ClientLog.log("client", "push service receive message decoderResult is null, error!");
                    }
                    return;
                }
                if (Logger.isDebug()) {
                    Logger.info("channelRead----receive message--isSuccess:" + message.decoderResult().isSuccess() + ",isFinished:" + message.decoderResult().isFinished() + ",message:" + message.decoderResult());
                }
                // Only fully and successfully decoded messages reach the connector; exceptions
                // from handleMessage are logged and the connection stays open.
                if (message.decoderResult().isSuccess() && message.decoderResult().isFinished()) {
                    try {
                        connector.handleMessage(message);
                    } catch (IllegalArgumentException e) {
                        if (Logger.isDebug()) {
                            Logger.error("channelRead--IllegalArgumentException:" + e);
                        }
                    } catch (Exception e) {
                        if (Logger.isDebug()) {
                            Logger.error("channelRead--Exception:" + e);
                        }
                    }
                } else {
                    //mqtt解析错误
                    if (Logger.isDebug()) {
                        Logger.info("InvalidMessage:" + (message.decoderResult().toString()));
                        ClientLog.log("client", "push service receive message fail!");
                    }
                }

            } else {
                if (Logger.isDebug()) {
                    ClientLog.log("client", "push service receive message is null,fail!");
                }
            }
        }

        /**
         * 心跳超时的回调
         *
         * @param timestamp     发送心跳的时间戳
         * @param reconstructed 是否需要重建心跳
         */
        @Override
        public void onHeartBeatSendFailed(long timestamp, boolean reconstructed) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "onHeartBeatSendFailed time :" + timestamp + " need heartBeat ：" + reconstructed);
            }
            // When reconstructed is true a new PINGREQ is sent over the same channel; otherwise
            // the heartbeat failure is handled like a channel fault, closing and rescheduling with
            // mode 6.
            if (reconstructed) {
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "will reconstruct heartBeat action .");
                }
                getMessageSender().sendMessage2(MqttMessageType.PINGREQ);
            } else {
                handleConnectFailure("connectExceptionChannelCaught", "heartBeat time out for three times", 6);
                MonitorDataManager.getInstance().record("push_heart_beat_fail");
            }
        }
        
        /**
         * 长链接通道异常的回调，关闭连接并重连
         *
         * @param channelHandlerContext 长链接通道上下文
         * @param cause                 通道异常类型
         */
        @Override
        public void onExceptionCaught(ChannelHandlerContext channelHandlerContext, Throwable cause) {
            setChannelContext(channelHandlerContext);
            if (Logger.isDebug()) {
                ClientLog.log("client", "push service has exception:" + cause.getMessage());
                Logger.info("exceptionCaught--cause:" + cause.toString());
            }
            StatisticUtil.statisticConnectException(context, "connectExceptionChannelCaught", cause.toString());
            handleConnectFailure("connectExceptionChannelCaught", cause.getLocalizedMessage(), 6);
            MonitorDataManager.getInstance().record("push_connect_channel_exception");
        }

        /**
         * 联通后发送连接请求给长连接通道的回调
         * 获取AES key，发送CONNECT消息给服务器
         *
         * @param channelHandlerContext 长链接通道上下文
         */
        @Override
        public void onChannelActive2(ChannelHandlerContext channelHandlerContext) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "channelActive----send message");
                ClientLog.log("client", "channelActive, will send connect message to server");
            }
            setChannelContext(channelHandlerContext);
            // The AES key is loaded again on each activation, before the CONNECT message is sent
            // on the new channel.
            aesKey = McsCipher.getAESKey(context);
            if (Logger.isDebug()) {
                Logger.debug(TAG, "onChannelActive() : aesKey is ready :" + (aesKey != null));
            }
            messageSender.sendMessage2(MqttMessageType.CONNECT);
            MonitorDataManager.getInstance().record("push_connect_channel_active");
        }


        @Override
        public void onHeartBeatSuccess2(long timestamp, boolean shouldNotifySuccess) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "onHeartBeatSuccess time :" + timestamp);
            }
            // A successful heartbeat clears the connect timestamp; the strategy is notified only
            // when the handler asks for it.
            lastConnectTime = -1l;
            if (Logger.isDebug()) {
                Logger.debug(TAG, "onHeartBeatSuccess() heartBeatSuccess and set connectTime : -1l");
            }
            if (shouldNotifySuccess) {
                HeartBeatStrategy.getInstance().onHeartBeatSuccess();
            }
            MonitorDataManager.getInstance().record("push_heart_beat_success");
        }


        /**
         * The order matters: close() drops the channel and heartbeat alarm, the heartbeat manager
         * stops, then onConnectException records the failure and calls start2 with the given mode.
         */
        public void handleConnectFailure(String tag, String localizedMessage, int mode) {
            close();
            heartBeatManager.stop();
            onConnectException(tag, localizedMessage, mode);
        }
    }

    /**
     * With a live channel the publish or simple ack goes straight through the connector on channel
     * 1. Otherwise a JSON payload with channelId 1 is handed to ClientManager, and start2(1)
     * forces a full reset and reconnect. A received message sends an ack for appConfirm 1, an ack
     * reply for 2, and nothing for other values. The other path sends only the channelId through
     * sendNotify.
     */
    public void sendPublishOrAck(String msgId, String pkgName, int appConfirm, boolean isServiceReceived){
        boolean isConnect = isChannelConnected2();
        if (isConnect) {
            if (isServiceReceived) {
                connector.sendPublish((short) 1, msgId, pkgName, appConfirm);
            } else {
                connector.sendSimple((short) 1);
            }
        } else {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channelId", 1);
                if (isServiceReceived) {
                    jsonObject.put("publishType", 3);
                    jsonObject.put("messageId", msgId);
                    jsonObject.put("pkg", pkgName);
                    jsonObject.put("ackType", appConfirm);
                    if (appConfirm == 1) {
                        ClientManager.getInstance().sendAck(jsonObject);
                    } else if (appConfirm == 2) {
                        ClientManager.getInstance().sendAckReply(jsonObject);
                    }
                    start2(1);
                    return;
                }
            } catch (JSONException e) {
            }

            ClientManager.getInstance().sendNotify(jsonObject);
            start2(1);
        }

    }

    /**
     * Cancelling when nothing is armed does nothing; nulling the field lets the next cancel return
     * early.
     */
    public void cancelHeartBeatAlarm() {
        if (null != heartBeatAlarm) {
            PendingIntentUtils.cancelIntent(context, heartBeatAlarm);
            heartBeatAlarm = null;
        }
    }

    public void cancelReconnectAlarm() {
        if (null != reconnectAlarm) {
            PendingIntentUtils.cancelIntent(context, reconnectAlarm);
            reconnectAlarm = null;
        }
    }

    /**
     * Also zeroes startAlarmTime, which start2 reads as meaning no start alarm is pending.
     */
    public void cancelStartAlarm() {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "closeStartAlarm() ");
        }
        if (null != startAlarm) {
            PendingIntentUtils.cancelIntent(context, startAlarm);
            startAlarm = null;
            startAlarmTime = 0l;
        }
    }

    /**
     * Clears isStarted, cancels the heartbeat alarm, resets the heartbeat strategy, records the
     * failure and bumps connect_failed_count before restarting. With mode 6, start2 increments
     * exceptionCount, so each failure feeds a larger count into ConnectStrategy's delay.
     */
    public void onConnectException(String tag, String localizedMessage, int mode) {
        isStarted = false;
        cancelHeartBeatAlarm();
        HeartBeatStrategy.getInstance().reset();
        if (Logger.isDebug()) {
            Logger.debug(TAG, "connect() catch NumberFormatException:" + localizedMessage + " exception count : " + exceptionCount);
        }
        StatisticUtil.statisticConnectException(context, tag, localizedMessage);
        PreferenceHandler.setInt(context, "connect_failed_count", PreferenceHandler.getInt(context, "connect_failed_count") + 1);
        start2(mode);
    }


}
