/*
 * Keeps one long-lived MQTT connection over Netty and recovers it with alarms, counters and a
 * backoff delay. startConnect runs connect on a pool thread; connect blocks until the channel
 * closes, and its finally block counts a failure. A retry then goes through startWithFlag and
 * tryStart, which either connect at once or set a reconnect alarm. The inner handler sends CONNECT
 * when the channel becomes active and passes decoded messages to the Dispatcher. close, the
 * handler callbacks and the ping counter share the started flag, exceptionCount and connectCount,
 * and the channel context guarded by lock.
 */
package com.heytap.mcs.client.push;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.cipher.McsCipher;
import com.heytap.mcs.client.BaseClient;
import com.heytap.mcs.client.ClientManager;
import com.heytap.mcs.client.http.HttpUtil;
import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.handler.ConnAckHandler;
import com.heytap.mcs.handler.PingRespHandler;
import com.heytap.mcs.handler.PubAckHandler;
import com.heytap.mcs.handler.PublishHandler;
import com.heytap.mcs.model.IpInfo;
import com.heytap.mcs.taldalor.UrlHelper;
import com.heytap.mcs.statistics.storage.PreferenceHandler;
import com.heytap.mcs.statistics.upload.UploadManager;
import com.heytap.mcs.utils.Logger;
import com.heytap.mcs.utils.ThreadPool;
import com.heytap.mcs.utils.DebugLog;
import com.heytap.mcs.utils.RandomUtil;
import com.heytap.mcs.utils.NetworkUtil;
import com.heytap.mcs.utils.StatUtil;
import com.heytap.mcs.utils.AlarmUtil;
import com.heytap.push.codec.mqtt.MqttDecoder;
import com.heytap.push.codec.mqtt.MqttEncoder;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ConnectTimeoutException;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 长连通道，用于连接、读取、发送数据的实体类
 */
public class PushClient extends BaseClient {
    /**
     * Flags passed to startWithFlag; each one decides how exceptionCount is changed before the
     * reconnect delay is computed.
     */
    public static final int FLAG_NONE = 0;
    /**
     * 标签-重试
     */
    public static final int FLAG_RECONNECT = 1;
    /**
     * 标签-次数重置
     */
    public static final int FLAG_RESET = 2;

    /**
     * Network check: a fast network clears exceptionCount, and any other network sets it to 3 so
     * the longer retry interval is used.
     */
    public static final int FLAG_NETWORK_CHECK = 3;
    /**
     * Both alarm flags clear exceptionCount, so the delay they lead to is zero and tryStart runs
     * at once.
     */
    public static final int FLAG_ALARM_RESET = 4;
    public static final int FLAG_ALARM_FAILED = 5;
    /**
     * Used instead of a screen factor of 0 read from config, so that a zero factor never makes the
     * retry delay zero.
     */
    private static final float DEFAULT_FACTOR = 1.0f;
    /**
     * Guards every read and write of channelContext, because Netty event-loop threads and pool
     * threads both touch it.
     */
    private final Object lock = new Object();
    /**
     * Start time of the 15-minute window in resetStaleFailureCount; 0 means no window is open, and
     * close and onConnectFail set it back to 0.
     */
    private long lastFailureResetTime;
    /**
     * Set while an ip-list load is being queued or running, so a second initIpList call made at
     * the same time returns early.
     */
    private boolean ipListInitialized;
    private String aesKey;
    private PendingIntent reconnectAlarm;
    /**
     * Absolute wall-clock time of the pending reconnect alarm, or 0 when none is pending;
     * startWithFlag uses it to keep the earlier of two alarms.
     */
    private long nextAlarmTime;
    private PendingIntent ipListAlarm;
    private PendingIntent heartbeatAlarm;
    private final HeartbeatManager heartbeatManager;
    private ChannelHandlerContext channelContext;
    /**
     * Number of unanswered pings counted by updatePingCount; two in a row close the channel.
     */
    private int pingCount = 0;
    private final MqttSender mqttSender = new MqttSender(this);
    private final Dispatcher dispatcher;

    /**
     * Registers the four message handlers before any channel exists, so the first CONNECT reply
     * can already be dispatched. Loading known long-live URLs runs on a pool thread and is skipped
     * when the list is null or empty.
     */
    public PushClient(Context context, String packageName) {
        super(context, packageName);
        dispatcher = new Dispatcher(context, this);
        dispatcher.register(new ConnAckHandler());
        dispatcher.register(new PublishHandler());
        dispatcher.register(new PingRespHandler());
        dispatcher.register(new PubAckHandler());
        heartbeatManager = new HeartbeatManager(context);
        ThreadPool.postAsync(new Runnable() {
            @Override
            public void run() {
                List<String> longLiveUrls = UrlHelper.getLongLiveUrls();
                if (longLiveUrls != null && longLiveUrls.size() > 0) {
                    loadIpList(longLiveUrls);
                }
            }
        });
        DebugLog.debug("pushClient--connectTimeOut:"
                + ConfigManager.getInstance().getConfig().getConnectTimeout()
                + ",maxConnectCount:" + ConfigManager.getInstance().getConfig().getMaxConnectCount() + ",pushList:" + getIpList().size());
    }

    /**
     * initIpList is posted to the main thread; the network work itself is then moved back onto a
     * pool thread inside initIpList.
     */
    @Override
    public void onInit() {
        ThreadPool.postMain(new Runnable() {
            @Override
            public void run() {
                initIpList();
            }
        });
    }

    /**
     * Also zeroes connectCount, so a FLAG_RECONNECT restart begins a fresh round of attempts
     * against the current ip.
     */
    @Override
    public void reset() {
        super.reset();
        connectCount = 0;
    }

    /**
     * Sets started and clears nextAlarmTime before the connect is queued, so a new start request
     * made meanwhile sees the client as busy and does not set a second alarm.
     */
    @Override
    public void startConnect() {
        Logger.log("client", "will start connect service....");
        final IpInfo ipInfo = getCurrentIpInfo();
        if (isStartable(ipInfo)) {
            started = true;
            nextAlarmTime = 0;
            ThreadPool.postLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no network, started is cleared and nothing is retried here, so
                        // another start request has to come from elsewhere.
                        if (HttpUtil.isNetworkConnected(context)) {
                            prepareConnect();
                            StatUtil.setConnectState(true);
                            // connect blocks until the channel closes, so start() only runs after
                            // the session has ended, to schedule the next attempt.
                            connect(ipInfo);
                            start();
                        } else {
                            started = false;
                        }
                    } catch (NumberFormatException e) {
                        started = false;
                        DebugLog.debug("startClient--NumberFormatException:" + connectCount);
                        StatUtil.recordEvent(context, "connectStartException", e.getMessage());
                        PreferenceHandler.setInt(context,
                                "connect_failed_count",
                                PreferenceHandler.getInt(context, "connect_failed_count") + 1);
                        startWithFlag(FLAG_RECONNECT);
                    } catch (ConnectTimeoutException e) {
                        started = false;
                        DebugLog.debug("startClient--ConnectTimeoutException:" + connectCount);
                        Logger.log("client", "start push service ConnectTimeoutException:" + e.getMessage());
                        StatUtil.recordEvent(context, "connectStartException", e.getMessage());
                        PreferenceHandler.setInt(context,
                                "connect_failed_count",
                                PreferenceHandler.getInt(context, "connect_failed_count") + 1);
                        startWithFlag(FLAG_RECONNECT);
                    } catch (ConnectException e) {
                        started = false;
                        DebugLog.debug("startClient--ConnectException:" + connectCount);
                        Logger.log("client", "start push service ConnectException:" + e.getMessage());
                        StatUtil.recordEvent(context, "connectStartException", e.getMessage());
                        PreferenceHandler.setInt(context,
                                "connect_failed_count",
                                PreferenceHandler.getInt(context, "connect_failed_count") + 1);
                        startWithFlag(FLAG_RECONNECT);
                    } catch (Exception e) {
                        started = false;
                        DebugLog.debug("startClient--Exception:" + e.toString());
                        Logger.log("client", "start push service Exception，will restart:" + e.getMessage());
                        StatUtil.recordEvent(context, "connectStartException", e.getMessage());
                        PreferenceHandler.setInt(context,
                                "connect_failed_count",
                                PreferenceHandler.getInt(context, "connect_failed_count") + 1);
                        startWithFlag(FLAG_RECONNECT);
                    } catch (Throwable e) {
                        started = false;
                        DebugLog.debug("startClient--Throwable:" + e.toString());
                        Logger.log("client", "start push service Throwable，will restart:" + e.getMessage());
                        StatUtil.recordEvent(context, "connectStartException", e.getMessage());
                        PreferenceHandler.setInt(context,
                                "connect_failed_count",
                                PreferenceHandler.getInt(context, "connect_failed_count") + 1);
                        startWithFlag(FLAG_RECONNECT);
                    }
                }
            });
        } else {
            Logger.log("client", "start check push service error!");
        }
    }

    /**
     * Builds a single-thread event loop, connects to the ip's host and port, then waits for the
     * channel to close. The finally block always clears started, shuts the loop down, passes the
     * ip to UrlHelper.dropLongLiveUrl and counts a failure through onConnectFail, even after a
     * normal session.
     */
    private void connect(IpInfo ipInfo) throws Throwable {
        DebugLog.debug("realStart--isStarted:" + started + ",ipInfo:" + ipInfo);
        Logger.log("client", "real connect push service...");
        Logger.log("server_ip", getCurrentIpInfo() == null ? "null" : getCurrentIpInfo().getIp());
        // Persistent count of connect attempts, raised before any network work is done, so
        // attempts that throw are counted as well.
        PreferenceHandler.setInt(context, "connect_count", PreferenceHandler.getInt(context, "connect_count") + 1);
        int time = ConfigManager.getInstance().getConfig().getConnectTimeout();
        DebugLog.debug("setConnectTimeOut:" + (time / 1000) + "s");
        NioEventLoopGroup nioEventLoopGroup = new NioEventLoopGroup(1);
        try {
            Bootstrap b = new Bootstrap();
            b.group(nioEventLoopGroup);
            b.channel(NioSocketChannel.class);
            b.option(ChannelOption.SO_KEEPALIVE, true);
            // The timeout comes from config in milliseconds; for example 30000 is logged above as
            // 30s.
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, time);
            b.handler(new ChannelInitializer() {
                protected void initChannel(Channel channel) {
                    addPipelineHandlers((SocketChannel) channel);
                }

                // The decoder comes before the handler, so PushClientHandler receives MqttMessage
                // objects, while outbound writes pass through the shared encoder.
                protected void addPipelineHandlers(SocketChannel channel) {
                    channel.pipeline().addLast(new MqttDecoder());
                    channel.pipeline().addLast(MqttEncoder.INSTANCE);
                    PushClientHandler pushClientHandler = new PushClientHandler();
                    channel.pipeline().addLast(pushClientHandler);
                }
            });
            Throwable cause = null;
            Logger.log("status", "connect:connecting:" + ipInfo.getIp());
            long startTime = System.currentTimeMillis();
            // Netty's sync() rethrows a failed connect, so connect timeouts and refusals reach the
            // catch blocks in startConnect.
            ChannelFuture channelFuture = b.connect(ipInfo.getHost(), ipInfo.getPort()).sync();
            channelFuture.awaitUninterruptibly();
            DebugLog.debug("Now we are sure the future is completed.");

            if (channelFuture.isSuccess()) {
                DebugLog.debug("channel has open success..." + ipInfo.getIp());
                Logger.log("status", "channel open success:" + ipInfo.getIp());
                Logger.log("client", "channel open success:" + ipInfo.getIp());
            } else if (channelFuture.isCancelled()) {
                DebugLog.debug("Connection attempt cancelled by user");
                Logger.log("status", "connect attempt cancelled by user");
            } else if (!channelFuture.isSuccess()) {
                DebugLog.debug("Connection fail cause--" + channelFuture.toString());
                Logger.log("status", "connect fail --" + channelFuture.toString());
                // A failure cause is kept here and thrown only after the close wait below, so the
                // finally block still runs its cleanup.
                cause = channelFuture.cause();
            }
            // Blocks this pool thread for the life of the connection; it returns once close() or a
            // remote disconnect closes the channel.
            channelFuture.channel().closeFuture().sync();
            Logger.log("status", "connect closed success:" + channelFuture.isSuccess());
            if (channelFuture.isSuccess()) {
                DebugLog.debug("channel has close success..." + ipInfo.getLabel());
            } else {
                DebugLog.debug("channel has close fail...");
            }
            DebugLog.debug("endtime--" + (System.currentTimeMillis() - startTime));
            if (cause != null) {
                throw cause;
            }
        } finally {
            started = false;
            DebugLog.debug("push service closed ,isStarted:false");
            Logger.log("client", "push service closed finally");
            Logger.log("server_ip", "closed");
            nioEventLoopGroup.shutdownGracefully();
            StatUtil.setConnectState(false);
            UrlHelper.dropLongLiveUrl(ipInfo);
            onConnectFail();
        }
    }

    /**
     * Written from every handler callback, so the stored context always belongs to the latest
     * channel event.
     */
    public void setChannelContext(ChannelHandlerContext channelContext) {
        synchronized (lock) {
            this.channelContext = channelContext;
        }
    }

    /**
     * True only when a context is stored and its channel is active; tryStart and startWithFlag use
     * it to avoid connecting twice.
     */
    public boolean isChannelConnected2() {
        synchronized (lock) {
            if (channelContext != null && channelContext.channel() != null &&
                    channelContext.channel().isActive()) {
                return true;
            }
            DebugLog.debug("channel not connected");
            return false;
        }
    }

    /**
     * Closing the stored context ends the closeFuture wait in connect, which then runs its finally
     * cleanup. The heartbeat alarm is cancelled first so no ping fires on a dead channel.
     */
    @Override
    public void close() {
        started = false;
        lastFailureResetTime = 0;
        pingCount = 0;
        cancelHeartbeatAlarm();
        synchronized (lock) {
            DebugLog.debug("close mChannelHandlerContext：" + channelContext);
            if (channelContext != null) {
                channelContext.close();
                channelContext = null;
                Logger.log("client", "push service has closed just now");
            } else {
                Logger.log("client", "push service had closed sometime");
            }
        }
    }

    /**
     * Does nothing when there is no current ip. Otherwise it stores the current ip and a snapshot
     * of the whole ip list, starts the heartbeat alarm and uploads stored records at once.
     */
    @Override
    public void onConnectSuccess() {
        if (getCurrentIpInfo() == null) {
            DebugLog.debug("onConnectSuccess--getIpInfo() is " + getCurrentIpInfo());
            return;
        }
        Logger.log("status", "connect success:" + getCurrentIpInfo().getIp());
        Logger.log("carrier", HttpUtil.getOperator(context) + "," + HttpUtil.getNetworkType(context));
        // Clears both failure counters only after 15 minutes of stable connection; see
        // resetStaleFailureCount.
        resetStaleFailureCount();
        ConfigManager.getInstance().putString("mcs_push_ip", getCurrentIpInfo().toString());
        List<String> ips = new ArrayList<>();
        List<IpInfo> ipInfos = new ArrayList<>();
        // Works on a copy of the ip list, so a concurrent change to it cannot affect the loop;
        // null entries and empty strings are skipped.
        ipInfos.addAll(getIpList());
        int size = ipInfos.size();
        for (int i = 0; i < size; i++) {
            if (ipInfos.get(i) != null) {
                String ipStr = ipInfos.get(i).toString();
                if (!TextUtils.isEmpty(ipStr)) {
                    ips.add(ipStr);
                }
            }
        }
        ConfigManager.getInstance().putStringList("dns_push_ip_address_list", ips);
        setHeartbeatAlarm();
        UploadManager.uploadAllRecordNow(context);
    }

    /**
     * Called from connect's finally block after every session, so connectCount grows toward the
     * limit checked in tryStart.
     */
    @Override
    public void onConnectFail() {
        started = false;
        lastFailureResetTime = 0;
        exceptionCount++;
        connectCount++;
        DebugLog.debug("setConnectFailTime--exceptionCount:" + exceptionCount + ",connectCount:" + connectCount);
    }

    /**
     * Returns at once if already connected. Otherwise it connects while connectCount is under the
     * configured maximum; at the limit it resets the count and calls switchToNextIp instead. For
     * example, with a maximum of 3, the fourth call after three failures moves on.
     */
    public void tryStart() {
        try {
            if (started && isChannelConnected2()) {
                Logger.log("client", "push service status OK, no need to start again");
                return;
            }
            Logger.log("client", "plan to start push service..." + connectCount + ",exceptionCount:" + exceptionCount);
            if (connectCount < ConfigManager.getInstance().getConfig().getMaxConnectCount()) {
                startConnect();
            } else {
                connectCount = 0;
                switchToNextIp();
            }
        } catch (Exception e) {
            DebugLog.error("processStart:" + e.getMessage());
        }
    }

    /**
     * Returns 0 for a count of 0 or less, which makes startWithFlag connect at once. Below 3
     * failures the delay is 10 s times the screen factor; from 3 on it is
     * HttpUtil.getRetryInterval() times the factor. For example, a factor of 1.5 and 2 failures
     * give 15000 ms.
     */
    public long getReconnectDelay(int exceptionCount) {
        if (exceptionCount <= 0) {
            return 0;
        }
        boolean isScreenOn = NetworkUtil.isScreenOn(context);
        float factor;
        if (isScreenOn) {
            factor = ConfigManager.getInstance().getConfig().getScreenOnFactor();
        } else {
            factor = ConfigManager.getInstance().getConfig().getScreenOffFactor();
        }
        long time = HttpUtil.getRetryInterval();
        if (factor == 0) {
            factor = DEFAULT_FACTOR;
        }
        long retryInterval;
        if (exceptionCount < 3) {
            retryInterval = (long) (10000.0f * factor);
        } else {
            retryInterval = (long) (time * factor);
        }
        DebugLog.debug("getConnectTimes sleep:" + retryInterval + ",time:" + time
                + ",connectExceptionCount:" + exceptionCount + ",carrier:" + HttpUtil.getCarrierDescription()
                + ",factor:" + factor + ",isScreenOn:" + isScreenOn);
        return retryInterval;
    }

    /**
     * The first call only stamps the time. A later call more than 900000 ms (15 minutes) after it
     * clears connectCount and exceptionCount and closes the window. Because close and
     * onConnectFail also zero the stamp, a drop restarts the window.
     */
    private void resetStaleFailureCount() {
        if (lastFailureResetTime == 0) {
            lastFailureResetTime = System.currentTimeMillis();
        }
        if ((System.currentTimeMillis() - lastFailureResetTime) > 900000L) {
            connectCount = 0;
            exceptionCount = 0;
            lastFailureResetTime = 0;
        }
    }

    /**
     * Cancels any earlier heartbeat alarm first, so only one repeating alarm exists; its interval
     * comes from HeartbeatManager.
     */
    public void setHeartbeatAlarm() {
        cancelHeartbeatAlarm();
        long interval = heartbeatManager.getHeartbeatInterval();
        heartbeatAlarm = AlarmUtil.scheduleAlarmRepeating(context, "com.heytap.mcs.action",
                4101, context.getPackageName(),
                259, interval);
        Logger.log("client", "push service set heartbeat alarm, next time after " + interval / 1000 + "s");
    }

    public void cancelHeartbeatAlarm() {
        if (heartbeatAlarm != null) {
            AlarmUtil.cancelAlarm(context, heartbeatAlarm);
            heartbeatAlarm = null;
        }
    }

    public HeartbeatManager getHeartbeatManager() {
        return heartbeatManager;
    }

    /**
     * Same as startWithFlag(FLAG_NONE): exceptionCount stays as it is and only picks the delay.
     */
    public void start() {
        startWithFlag(FLAG_NONE);
    }

    /**
     * Returns at once when the start mode is not 0 or the channel is already up. Otherwise the
     * flag adjusts exceptionCount, and the resulting delay either runs tryStart now or sets a
     * one-shot reconnect alarm.
     */
    public void startWithFlag(int flag) {
        DebugLog.debug("start--flag:" + flag + ",mIsStarted:" + started + ",isChannelConnected():"
                + isChannelConnected2() + ",mode:" + Logger.getStartMode());
        if (Logger.getStartMode() != 0) {
            return;
        }
        if (started && isChannelConnected2()) {
            return;
        }
        switch (flag) {
            case FLAG_RESET:
                exceptionCount = 0;
                break;
            // Closes and resets before the delay is computed; reset() zeroes connectCount, and
            // exceptionCount has just been raised, so the backoff grows with each retry.
            case FLAG_RECONNECT:
                exceptionCount++;
                close();
                prepareReconnect();
                reset();
                break;
            case FLAG_NETWORK_CHECK:
                if (HttpUtil.isFastNetwork()) {
                    exceptionCount = 0;
                } else {
                    exceptionCount = 3;
                }
                break;
            case FLAG_ALARM_RESET:
                exceptionCount = 0;
                break;
            case FLAG_ALARM_FAILED:
                exceptionCount = 0;
                break;
            case FLAG_NONE:
            default:
                break;

        }
        long delay = getReconnectDelay(exceptionCount);
        if (delay == 0) {
            tryStart();
        } else {
            // Keeps the earliest pending alarm. If an alarm is already due 10 s from now, a new 15
            // s request is dropped, while a 5 s request cancels and replaces it.
            long current = System.currentTimeMillis() + delay;
            if (nextAlarmTime != 0 && current >= nextAlarmTime) {
                Logger.log("client", "no need to set alarm to start push service, earlier one already exists");
                return;
            }
            cancelReconnectAlarm();
            reconnectAlarm = AlarmUtil.scheduleAlarm(context,
                    "com.heytap.mcs.action", 4097, context.getPackageName(),
                    261, delay);
            nextAlarmTime = current;
            Logger.log("client", "set alarm to start push service,time:" + delay / 1000 + " s");
        }
    }

    /**
     * Also clears nextAlarmTime, so the next startWithFlag call is not blocked by an alarm that no
     * longer exists.
     */
    public void cancelReconnectAlarm() {
        if (reconnectAlarm != null) {
            AlarmUtil.cancelAlarm(context, reconnectAlarm);
            reconnectAlarm = null;
            nextAlarmTime = 0;
        }
    }

    /**
     * Set in channelActive from McsCipher for each new channel; null before the first connection.
     */
    public String getAesKey() {
        return aesKey;
    }

    public MqttSender getMqttSender() {
        return mqttSender;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public ChannelHandlerContext getChannelContext() {
        synchronized (lock) {
            return channelContext;
        }
    }

    /**
     * Inbound end of the pipeline; every callback stores its context first, so getChannelContext
     * follows the current channel.
     */
    class PushClientHandler extends ChannelInboundHandlerAdapter {

        //通道有效时
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            DebugLog.debug("channelActive----send message");
            Logger.log("client", "channelActive, will send connect message to server");
            // The context and AES key are stored before CONNECT is sent, so getChannelContext and
            // getAesKey already hold this session's values when the sender asks for them.
            setChannelContext(ctx);
            aesKey = McsCipher.getAESKey(context);
            mqttSender.send(MqttMessageType.CONNECT);
        }

        //通道断开时
        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            DebugLog.debug("connect closed!!!");
            Logger.log("client", "channelInactive, long connect closed");
            // Resets the heartbeat timer and calls close, which ends the closeFuture wait in
            // connect; the reconnect is then handled there.
            setChannelContext(ctx);
            heartbeatManager.resetTimer();
            close();
        }

        //读取数据时
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            setChannelContext(ctx);
            Logger.log("client", "push service receive message from server...");
            // Only messages whose decoder result is both successful and finished are dispatched;
            // null, undecoded or partial messages are logged and dropped.
            if (msg != null) {
                MqttMessage mqttMessage = (MqttMessage) msg;
                if (mqttMessage.decoderResult() == null) {
                    Logger.log("client", "push service receive message decoderResult is null, error!");
                    return;
                }
                DebugLog.debug("channelRead----receive message--isSuccess:" + mqttMessage.decoderResult().isSuccess() +
                        ",isFinished:" + mqttMessage.decoderResult().isFinished() +
                        ",message:" + mqttMessage.decoderResult());
                if (mqttMessage.decoderResult().isSuccess() && mqttMessage.decoderResult().isFinished()) {
                    // Handler exceptions are logged and swallowed, so one bad message does not
                    // reach exceptionCaught and close the connection.
                    try {
                        dispatcher.dispatch(mqttMessage);
                    } catch (IllegalArgumentException e) {
                        DebugLog.error("channelRead--IllegalArgumentException:" + e);
                    } catch (Exception e) {
                        DebugLog.error("channelRead--Exception:" + e);
                    }
                } else {
                    DebugLog.debug("InvalidMessage:" + mqttMessage.decoderResult().toString());
                    Logger.log("client", "push service receive message fail!");
                }
            } else {
                Logger.log("client", "push service receive message is null,fail!");
            }
        }

        /**
         * Any pipeline exception is recorded as a statistic and closes the channel, which ends
         * connect's wait and leads to the reconnect.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            setChannelContext(ctx);
            Logger.log("client", "push service has exception:" + cause.getMessage());
            DebugLog.debug("exceptionCaught--cause:" + cause.toString());
            StatUtil.recordEvent(context, "connectExceptionChannelCaught", cause.toString());
            close();
        }
    }

    /**
     * 初始化ip列表
     */
    public synchronized void initIpList() {
        DebugLog.debug("initIpList--mIsInit:" + ipListInitialized);
        if (ipListInitialized) {
            return;
        }
        ipListInitialized = true;
        Logger.log("client", "start init ip list...");
        ThreadPool.postAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HttpUtil.isNetworkConnected(context)) {
                        StatUtil.recordEvent(context, "connectInitIp", "");
                        UrlHelper.init();
                        loadIpList(UrlHelper.getLongLiveUrls());
                        DebugLog.debug("initIpList------mPushClient:" + getIpList().size());
                        if (getIpList().size() == 0) {
                            scheduleIpListInit();
                        } else {
                            ClientManager.getInstance().getPushClient().tryStart();
                        }
                    } else {
                        // Clearing the flag here lets the retry alarm start a new load later.
                        ipListInitialized = false;
                        scheduleIpListInit();
                        Logger.log("client", "network has't connected, reset to get ip list");
                    }
                } catch (Exception e) {
                    DebugLog.error("initIpList-Exception:" + e.getMessage());
                    StatUtil.recordThreadException(context, "initIP", Thread.currentThread(), e.getMessage());
                }
                // Cleared after every run, success or failure, so the flag only blocks loads that
                // overlap in time.
                ipListInitialized = false;
            }
        });
    }

    /**
     * 初始化ip列表
     */
    @Deprecated
    public synchronized void initIpListLegacy() {
        DebugLog.debug("initIpList--mIsInit:" + ipListInitialized);
        if (ipListInitialized) {
            return;
        }
        ipListInitialized = true;
        Logger.log("client", "start to init ip list...");
        ThreadPool.postAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HttpUtil.isNetworkConnected(context)) {
                        StatUtil.recordEvent(context, "connectInitIp", "");
                        List<String> mDnsList = new ArrayList<>();
                        // Mode 0 reads the configured URL lists, test or normal depending on test
                        // mode. Modes 1 to 3 each add one fixed endpoint, and any other mode
                        // leaves the list empty, so the loop is skipped.
                        switch (Logger.getMode()) {
                            case 0:
                                List<String> pushUrls;
                                if (Logger.isTestMode()) {
                                    pushUrls = ConfigManager.getInstance().getConfig().getTestUrls();
                                } else {
                                    pushUrls = ConfigManager.getInstance().getConfig().getUrls();
                                }
                                if (pushUrls != null) {
                                    mDnsList.addAll(pushUrls);
                                }
                                break;
                            case 2:
                                mDnsList.add("https://172.17.160.22:8088/httpdns");
                                break;
                            case 1:
                                mDnsList.add("https://203.0.113.10:60080/httpdns");
                                break;
                            case 3:
                                mDnsList.add("https://httpdns.push.example");
                                break;
                            default:
                                break;
                        }
                        DebugLog.info("initIpList--mode:" + Logger.getMode() + ",list:" + mDnsList.size());
                        // Each failed entry is removed, so the loop runs at most once per entry.
                        // For example, with 3 entries and all failing, 3 requests are made before
                        // the loop ends.
                        while (mDnsList.size() > 0) {
                            int randomInt = RandomUtil.nextInt(mDnsList.size());
                            String dns = mDnsList.get(randomInt);
                            requestIpList(dns);
                            if (getIpList().size() != 0) {
                                break;
                            } else {
                                mDnsList.remove(randomInt);
                                DebugLog.info("initIpList--randomInt:" + randomInt + ",dns:"
                                        + dns + ",mPushSize:" + getIpList().size() + ",list:" + mDnsList);
                            }
                        }
                        // The backup or main host is tried only in mode 0 and only when every
                        // listed endpoint gave nothing.
                        if (getIpList().size() == 0 && Logger.getMode() == 0) {
                            String host;
                            if (Logger.isTestMode()) {
                                host = ConfigManager.getInstance().getConfig().getBackupHost();
                            } else {
                                host = ConfigManager.getInstance().getConfig().getHost();
                            }
                            requestIpList(host);
                        }
                        DebugLog.info("initIpList------mPushClient:" + getIpList().size());
                        if (getIpList().size() == 0) {
                            scheduleIpListInit();
                        } else {
                            ClientManager.getInstance().getPushClient().tryStart();
                        }
                    } else {
                        ipListInitialized = false;
                        scheduleIpListInit();
                        Logger.log("client", "network has't connected,reset to get ip list");
                    }
                } catch (Exception e) {
                    DebugLog.error("initIpList-Exception:" + e.getMessage());
                    StatUtil.recordThreadException(context, "initIP", Thread.currentThread(), e.getMessage());
                }
                ipListInitialized = false;
            }
        });
    }

    @Deprecated
    private void requestIpList(String dns) {
        if (!TextUtils.isEmpty(dns)) {
            List<String> list = new ArrayList<>();
            list.add(dns);
            loadIpList(list);
        }
    }

    /**
     * Retries ip-list loading by alarm, after 30 minutes in mode 0 and 5 minutes in any other
     * mode. The old alarm is cancelled first, so only one is pending.
     */
    private void scheduleIpListInit() {
        long delay;
        if (Logger.getMode() == 0) {
            delay = 1800000L;
        } else {
            delay = 300000L;
        }
        cancelIpListAlarm();

        ipListAlarm = AlarmUtil.scheduleAlarm(context, "com.heytap.mcs.action",
                4100, context.getPackageName(), 257, delay);

        Logger.log("client", "set alarm to init ip list after(" + (delay / 1000) + "s)...");
    }

    public void cancelIpListAlarm() {
        if (ipListAlarm != null) {
            AlarmUtil.cancelAlarm(context, ipListAlarm);
            ipListAlarm = null;
        }
    }

    public int getPingCount() {
        return pingCount;
    }

    /**
     * A count of 0 means a reply arrived; it clears both pingCount and exceptionCount. Any other
     * count is added, and once the total passes 1 the channel is closed. For example, two pings of
     * 1 with no reply give 2, which resets the timer and closes.
     */
    public void updatePingCount(int count) {
        if (count == 0) {
            pingCount = count;
            Logger.log("client", "reset ExceptionCount before:" + exceptionCount);
            exceptionCount = count;
            Logger.log("client", "reset ExceptionCount after:" + exceptionCount);
        } else {
            pingCount += count;
            if (pingCount > 1) {
                DebugLog.debug("setmPingCount:" + pingCount + ",has no response:");
                pingCount = 0;
                heartbeatManager.resetTimer();
                close();
            }
        }
    }
}
