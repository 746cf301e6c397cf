/*
 * Manages one MQTT-over-TCP push connection built on Netty. connect checks the target address and
 * may wait one second after a carrier change; connectInner then opens the socket and blocks its
 * calling thread until the channel closes. Once the channel is active, the pipeline callbacks send
 * an MQTT 3.1.1 CONNECT, pings and acknowledgements through write, which sends any failed flush to
 * writeMessage. A main-looper Handler carries two messages, a TCP connect timeout and the delayed
 * connect. close tears down the event loop group and the stored channel context under a shared
 * lock, and every exit from connectInner ends with close and, when a listener is set, an
 * onConnectFailed report.
 */
package com.heytap.mcs.biz.pushchannel.connector.core;

import app.config7.ConfigManager;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.util.WakeupUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.cipher.McsCipher;
import com.heytap.mcs.config.runtime.NetWorkStatusTimeLineInfo;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.push.codec.mqtt.MqttDecoder;
import com.heytap.push.codec.mqtt.MqttEncoder;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttVersion;

import connect2.MqttMessageFactory;
import connect2.PushConstants;

import network.NetworkApiService;
import app.network2.CarrierUtil;
import pushswitch.OpushSwitch;
import modeswitch.McsDebugger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ConnectTimeoutException;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.ConnectException;

/**
 * Serves both as the outward connection API and as the receiver of channel events: the constructor
 * passes this object to ConnectStatusHandler, which calls back into the on* methods below.
 */
public class ConnectManager implements MqttConnection, ConnectorEventHandler {
    public static final String TAG = "Connect_".concat(ConnectManager.class.getSimpleName());
    /**
     * In this class it is only read by the log output in connect().
     */
    public int exceptionCount;
    public EventLoopGroup eventLoopGroup;
    /**
     * Assigned in onChannelActive and read by write, close, onConnectSuccess and the timeout
     * callback; it is not cleared here, so after close it still refers to the previous channel
     * until the next activation.
     */
    public ChannelHandlerContext channelHandlerContext;
    /**
     * Set at the start of every connectInner call and handed to the listener by onConnectSuccess.
     */
    public IpInfo ipInfo;
    /**
     * Guards write and the teardown in close, so a flush cannot run on a context while close is
     * shutting that context down.
     */
    public final Object lock = new Object();
    public final int connectTimeoutMillis;
    public final Context context;
    public final ConnectStatusHandler channelController;
    public final PushChannelInitializer channelInitializer;
    public final ConnectChannelFutureListener channelFutureListener;
    public final ConnectStateListener listener;
    public final Handler handler;
    /**
     * Replaced on every channel activation and embedded in the CONNECT message.
     */
    public String aesKey = "";
    /**
     * Captured at construction; postDelayConnectOrNot compares against it and updates it.
     */
    public String lastCarrier = CarrierUtil.getCarrierStatus();

    public ConnectManager(Context context, ConnectStateListener listener,
                          MessageConsumer consumer, int connectTimeoutMillis) {
        this.context = context;
        // Instance field initializers run before the constructor body, so connectTimeoutCallback
        // is already set here even though it is declared further down; the handler must exist
        // before the controller, which receives it.
        this.handler = new Handler(Looper.getMainLooper(), connectTimeoutCallback);
        this.listener = listener;
        this.channelController = new ConnectStatusHandler(context, consumer, this, handler);
        this.connectTimeoutMillis = connectTimeoutMillis;
        // The same controller object serves both as the connect-status listener and as the
        // heartbeat response listener.
        this.channelInitializer = new PushChannelInitializer(channelController, channelController);
        this.channelFutureListener = new ConnectChannelFutureListener(this);
    }

    /**
     * Message 1 is the 6-second TCP connect timeout posted by connectInner; message 2 is the
     * one-second delayed connect posted by postDelayConnectOrNot with the IpInfo as obj.
     */
    public final Handler.Callback connectTimeoutCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "mConnectTimeoutCallback -- handleMessage -- connect tcp timeout has been detected");
                    }
                    // Reports the timeout through the stored context, which may be null or belong
                    // to an earlier channel if no activation happened for this attempt, then tears
                    // the connection down and drops the wake lock.
                    if (channelController != null) {
                        channelController.onExceptionCaught(channelHandlerContext,
                                new Throwable("Establish TCP Connector Failed."));
                    }
                    close();
                    WakeupUtil.releaseWakeLock();
                    break;
                case 2:
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "mConnectTimeoutCallback -- handleMessage -- delayed connect, executing connectInner");
                    }
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof IpInfo) {
                        final IpInfo info = (IpInfo) obj;
                        // connectInner blocks until the channel closes, so it runs on a client
                        // thread rather than the main looper; the wake lock released first is the
                        // one postDelayConnectOrNot took, and connectInner acquires its own.
                        ThreadUtils.executeClient(new Runnable() {
                            @Override
                            public void run() {
                                WakeupUtil.releaseWakeLock();
                                if (McsLog.isLogOrHLogEnabled()) {
                                    McsLog.debugLogTagged(TAG, "mConnectTimeoutCallback -- released external wake lock before connectInner");
                                }
                                connectInner(info);
                            }
                        });
                    } else {
                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.debugLogTagged(TAG, "mConnectTimeoutCallback -- delayed connect, ipInfo is null, skip");
                        }
                        // A delayed connect without an address is reported like a failed address
                        // check in connect(), with retry code 6.
                        if (listener != null) {
                            listener.onRetry(6);
                        }
                        WakeupUtil.releaseWakeLock();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, per the
            // Handler.Callback contract.
            return false;
        }
    };

    @Override
    public void write(MqttMessage message, final int requestType, WriteCallback callback) {
        synchronized (this.lock) {
            // With no context or a disconnected controller, nothing is written and the failure
            // path runs directly with error code 0.
            if (channelHandlerContext == null || !this.isChannelConnected()) {
                writeMessage(requestType, 0, callback);
                return;
            }
            try {
                final ChannelFuture flushDataToServerFuture = channelHandlerContext.writeAndFlush(message);
                // Heartbeats (type 1) get no completion listener; the heartbeat handler is told
                // the send time instead. All other types share one listener instance whose error
                // code is overwritten on each write, so when two writes overlap it holds the later
                // type.
                if (requestType != 1) {
                    // 如果不是心跳，则添加监听器
                    channelFutureListener.setErrorCode(requestType);
                    flushDataToServerFuture.addListener(channelFutureListener);
                } else {
                    channelInitializer.sendHeartBeat(channelHandlerContext);
                }
            } catch (Exception e) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.errorLogTagged(TAG, "Exception Happened In flush data to server :" + e.getMessage());
                }
                writeMessage(requestType, 0, callback);
            }
        }
    }

    @Override
    public void onStateChanged(int errorCode) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onConnectFailed() errCode:" + errorCode);
        }
        if (listener != null) {
            listener.onConnectStateChanged(errorCode);
        }
    }

    @Override
    public void writeMessage(int requestType, int errorCode, WriteCallback callback) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onFlushDataToServerFailed() begin .");
        }
        close();
        if (callback != null) {
            callback.onResult(requestType, errorCode);
        }
        if (listener == null) {
            return;
        }
        final String errorMessage;
        switch (requestType) {
            case 0:
                errorMessage = "Write biz connect message to Server exception .";
                listener.onConnectFailed("connectExceptionChannelCaught",
                        errorMessage,
                        6);
                break;
            case 1:
                errorMessage = "Write ping request message to Server exception .";
                listener.onConnectFailed("connectExceptionChannelCaught",
                        errorMessage,
                        6);
                break;
            case 2:
                break;
            case 3:
            case 4:
                errorMessage = "Write PUSH ACK message to Server exception .";
                listener.onConnectFailed("connectExceptionChannelCaught",
                        errorMessage,
                        6);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChannelActive(ChannelHandlerContext ctx) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onEstablishBizChannel() begin");
        }
        if (ctx == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "onEstablishBizChannel but channelHandlerContext is null .");
            }
            return;
        }
        channelHandlerContext = ctx;
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "onEstablishBizChannel() : mChannelHandlerContext :" + channelHandlerContext);
        }
        // A key is fetched for every new channel and carried in the CONNECT message built below.
        aesKey = McsCipher.getAESKey(context);
        // Sent as request type 0, so a failed flush reports the business-connect failure text from
        // writeMessage.
        sendMessage(MqttMessageFactory.createConnectMessage(MqttVersion.MQTT_3_1_1, aesKey), 0);
    }

    @Override
    public void onChannelInactive(ChannelHandlerContext ctx) {
        McsLog.debugTagged(TAG, "onReHeartBeatTriggered() begin");
        // ctx is only null-checked; the ping goes through write, which uses the stored
        // channelHandlerContext and not this argument.
        if (ctx == null) {
            McsLog.debugTagged(TAG, "onReHeartBeatTriggered() but channelHandlerContext is null will return .");
            return;
        }
        MqttMessage heartBeatMessage = MqttMessageFactory.createPingReqMessage();
        // Type 1 makes write skip the future listener and notify the heartbeat handler.
        sendMessage(heartBeatMessage, 1);
    }

    @Override
    public void onHeartBeatSuccess() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onHeartBeatSuccess()");
        }
        if (listener != null) {
            // A heartbeat success is reported to the listener as connected; onConnectSuccess
            // reports the selected address instead.
            listener.onConnected();
        }
        NetWorkStatusTimeLineInfo.getInstance().onHeartBeatSuccess();
    }

    @Override
    public void onConnectSuccess() {
        McsLog.debugTagged(TAG, "onConnectSuccess() begin");
        if (listener != null) {
            McsLog.debugTagged(TAG, "onConnectSuccess() will call push listener connect success.");
            // Reports the context of the latest activation and the address from the latest
            // connectInner call.
            listener.onIpSelected(channelHandlerContext, ipInfo);
        } else {
            McsLog.debugTagged(TAG, "onConnectSuccess() will but push listener is null .");
        }
        NetWorkStatusTimeLineInfo.getInstance().onConnectSuccess();
    }

    @Override
    public void close() {
        // The controller's channel is closed outside the lock before the group and context are
        // torn down inside it.
        channelController.closeChannel();
        synchronized (this.lock) {
            if (this.eventLoopGroup != null) {
                this.eventLoopGroup.shutdownGracefully();
                // Nulling the field makes a second close skip the group; createBootstrap makes a
                // fresh group for each attempt.
                this.eventLoopGroup = null;
            }
            // The context is not cleared, so closing again reaches closeChannel on the same
            // channel; removeChannelHandler skips handlers that are already gone.
            if (channelHandlerContext != null) {
                final Channel channel = channelHandlerContext.channel();
                if (channel != null) {
                    closeChannel(channel);
                }
            } else if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "close() but mChannelHandlerContext is null will return .");
            }
        }
    }

    @Override
    public void onConnectException(ChannelHandlerContext ctx, String requestId, String reason, int code) {
        // Only tears down. When connectInner is blocked on the close future, closing the channel
        // lets it return and report the failure from its finally block.
        close();
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onChannelAbnormalSituationHappened() begin and will do"
                    + " close action , exceptionID :" + requestId + " exception :" + reason);
        }
    }

    /**
     * Builds the pipeline for each new socket channel; the handler names used here are the keys
     * that closeChannel removes.
     */
    public static class PushChannelInitializer extends ChannelInitializer<SocketChannel> {
        public final NettyEventListener.ResponseListener heartBeatListener;
        public final NettyEventListener pushListener;
        public HeartBeatLongConnectHandler heartBeatHandler;

        public PushChannelInitializer(NettyEventListener pushListener,
                                      NettyEventListener.ResponseListener heartBeatListener) {
            this.pushListener = pushListener;
            this.heartBeatListener = heartBeatListener;
        }

        @Override
        public void initChannel(SocketChannel ch) throws Exception {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "PushChannelInitializer will init channel :initChannel(SocketChannel)");
            }
            // 用于解析mqtt协议
            ch.pipeline().addLast("MqttDecoder", new MqttDecoder(1024 * 1024));
            ch.pipeline().addLast("MqttEncoder", MqttEncoder.INSTANCE);
            // A new heartbeat handler is made per channel; the field keeps only the latest one,
            // which is the one sendHeartBeat uses.
            heartBeatHandler = new HeartBeatLongConnectHandler();
            heartBeatHandler.setHeartBeatCallback(heartBeatListener);
            heartBeatHandler.setConnectStatusListener(pushListener);
            ch.pipeline().addLast("HeartBeatLongConnectHandler", heartBeatHandler);
        }

        /**
         * Needs initChannel to have run at least once, or heartBeatHandler is still null; the
         * current nanoTime is passed as the ping send time.
         */
        public void sendHeartBeat(ChannelHandlerContext ctx) {
            heartBeatHandler.onHeartBeat(ctx, System.nanoTime());
        }
    }

    @Override
    public void connect(IpInfo ipInfo) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder("connect() ipInfo :"),
                    ipInfo == null
                            ? " null"
                            : ipInfo.toLogString(),
                    TAG);
        }
        if (!OpushSwitch.isTaldalorEnabled()) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "2.Fail to connect when TaldaLor service disable!");
            }
            return;
        }

        if (this.channelController.isChannelConnected()) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "connect() :"
                        + (ipInfo != null
                        ? ipInfo.toLogString()
                        : " null") + " but channel has connected .");
            }
            return;
        }
        @PushConstants.ErrorLevel
        int checkResult = checkIpInfo(ipInfo);
        // Any nonzero check code stops here with retry code 6; the specific code only shows up in
        // the log.
        if (checkResult != 0) {
            if (listener != null) {
                listener.onRetry(6);
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "connect() ipInfo :"
                        + (ipInfo != null
                        ? ipInfo.toLogString()
                        : " null")
                        + " checked failed .");
            }
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            final String ipStr =
                    ipInfo == null ? "null" : ipInfo.toLogString();
            String msg = "real connect push service..." + ipStr
                    + " mexceotionCount:" + exceptionCount;
            McsDebugger.putStatus("client",msg);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "real connect push service..." + ipStr
                        + " mExceptionCount:" + exceptionCount);
                McsDebugger.putStatus("server_ip",ipStr);
            }
        }

        // A persistent counter, raised once for each attempt that passed the checks, before the
        // connection is made.
        OplusConfigStore.getInstance().putInt("connect_count",
                (OplusConfigStore.InstanceHolder.INSTANCE.getInt("connect_count",0)+1));
        if (McsLog.isLogOrHLogEnabled()) {
            // Integer division of milliseconds: 15000 logs "15s" and 1500 logs "1s".
            final int timeout = ConfigManager.getInstance().getMcsConfig().getConnectionTimeout();
            McsLog.debugLogTagged(TAG, "setConnectTimeOut:" + timeout / 1000L + "s");
        }
        postDelayConnectOrNot(ipInfo);
    }

    public boolean isChannelConnected() {
        return this.channelController.isChannelConnected();
    }

    @Override
    public void sendMessage(MqttMessage message, int requestType) {
        // No callback is passed, so a failed write only reaches the listener through writeMessage.
        write(message, requestType, null);
    }

    /**
     * Connects at once unless the carrier status differs from the last one seen, in which case the
     * connect is deferred by one second through handler message 2.
     */
    public final void postDelayConnectOrNot(IpInfo ipInfo) {
        String carrier = CarrierUtil.getCarrierStatus();
        if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder()
                    .append("postDelayConnectOrNot -- currentCarrier:")
                    .append(carrier)
                    .append(" lastCarrier:"), lastCarrier, TAG);
        }
        // 判断运营商是否有切换，只有有切换才需要延迟1S
        if (!TextUtils.equals(carrier, lastCarrier)) {
            // Keeps the device awake through the one-second wait; the message 2 handler releases
            // this lock before calling connectInner.
            WakeupUtil.acquireWakeLock(context);
            lastCarrier = carrier;
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "connect() acquired wake lock, will delay 1 second before connectInner");
            }
            Message message = handler.obtainMessage(2);
            message.obj = ipInfo;
            handler.sendMessageDelayed(message, 1000);
        } else {
            connectInner(ipInfo);
        }
    }

    @PushConstants.ErrorLevel
    public final int checkIpInfo(IpInfo ipInfo) {
        if (ipInfo == null) {
            return 1;
        }
        String ip = ipInfo.getIp();
        if (TextUtils.isEmpty(ip)) {
            return 2;
        }
        if (ip.contains(" ")) {
            return 4;
        }
        if (ipInfo.getPort() <= 0) {
            return 3;
        }
        return 0;
    }

    /**
     * Blocking: returns only after the channel has closed or the connect failed, which is why the
     * delayed path runs it on a client thread.
     */
    public final void connectInner(IpInfo ipInfo) {
        // Stored before connecting so onConnectSuccess can report which address was used.
        this.ipInfo = ipInfo;
        // Each attempt builds a new bootstrap with a new event loop group and overwrites the
        // eventLoopGroup field.
        Bootstrap bootstrap = createBootstrap();
        ChannelFuture future = null;
        // Held through the TCP handshake and released once the connect future has completed
        // successfully.
        WakeupUtil.acquireWakeLock(context);
        try {
            int netWorkType = NetworkApiService.getNetWorkType(context);
            String key = "";
            // Type -101 counts toward the wifi key and -102 toward the data key; any other type
            // leaves the key empty and counts nothing.
            if (-101 == netWorkType) {
                key = "connect_wifi_count";
            } else if (-102 == netWorkType) {
                key = "connect_data_count";
            }
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "connectInner() netWorkType:" + netWorkType + " key is :" + key);
            }
            if (!TextUtils.isEmpty(key)) {
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount(key);
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e,
                        new StringBuilder("Error Happened in connectInner due to get netWorkType :"), TAG);
            }
        }
        String exceptionMessage = "";
        try {
            if (McsLog.isLogOrHLogEnabled()) {
                McsDebugger.putStatus("status", "connect:connecting:" + ipInfo.toLogString());
                McsLog.debugLogTagged(TAG, "connectInner :" + ipInfo.toLogString());
            }

            final long starttime = System.currentTimeMillis();
            // Start the client.
            NetWorkStatusTimeLineInfo.getInstance().onConnectReal();
            // 设定超时时间为6s
            handler.sendEmptyMessageDelayed(1, 6000);
            // sync() rethrows a connect failure, so a refused or timed-out connect jumps straight
            // to the catch clauses below.
            future = bootstrap.connect(ipInfo.getIp(), ipInfo.getPort()).sync();

            // The future is already complete after sync(), so this returns at once and the cause
            // is null on the success path.
            future.awaitUninterruptibly();
            // Failure cause is rethrown after the channel has been closed
            Throwable cause = future.isSuccess() ? null : future.cause();
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Now we are sure the future is completed.");
                if (future.isSuccess()) {
                    McsLog.debugTagged(TAG, "channel has open success..." + ipInfo.toLogString());
                    McsDebugger.putStatus("status", "channel open success:" + ipInfo.toLogString());
                    String msg = "channel open success:" + ipInfo.toLogString();
                    McsDebugger.putStatus("client",msg);
                } else if (future.isCancelled()) {

                    McsLog.debugTagged(TAG, "Connection attempt cancelled by user");
                    McsDebugger.putStatus("status", "connect attempt cancelled by user");
                } else if (!future.isSuccess()) {
                    McsLog.debugTagged(TAG, "Connection fail cause--" + future.toString());
                    McsDebugger.putStatus("status", "connect fail --" + future.toString());
                }
            }
            WakeupUtil.releaseWakeLock();
            // Blocks this thread for the whole session, until the channel is closed by close(), by
            // the peer or by the timeout callback.
            future.channel().closeFuture().sync();
            if (McsLog.isLogOrHLogEnabled()) {
                McsDebugger.putStatus("status", "connect closed success:" + future.isSuccess());
                if (future.isSuccess()) {
                    McsLog.debugLogTagged(TAG, "channel has close success..." + ipInfo.toSplitString());
                } else {
                    McsLog.debugLogTagged(TAG, "channel has close fail...");
                }
                long endtime = System.currentTimeMillis();
                McsLog.debugLogTagged(TAG, "endtime--" + (endtime - starttime));
            }
            // A failure cause is rethrown only after the close wait and is first counted as a
            // failed connect in the statistics.
            if (cause != null) {
                StatisticUtil.addConnect(false);
                throw cause;
            }
        } catch (NumberFormatException e) {
            exceptionMessage = e.getLocalizedMessage();
        } catch (ConnectTimeoutException e) {
            exceptionMessage = e.getLocalizedMessage();
        } catch (ConnectException e) {
            exceptionMessage = e.getLocalizedMessage();
        } catch (Exception e) {
            exceptionMessage = e.getLocalizedMessage();
        } catch (Throwable throwable) {
            // Throwable uses toString so the class name is kept along with the message.
            exceptionMessage = throwable.toString();
        } finally {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "connectInner finaly happened will call close() and closeChannel method .");
            }
            close();
            closeChannelByFuture(future);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "connectInner() connect ip finally clause happened , error info : "
                        + exceptionMessage);
                McsDebugger.putStatus(TAG, "connectInner() connect ip finally clause happened , error info : " + exceptionMessage);
            }
            if (listener != null) {
                listener.onConnectFailed("connectStartException",
                        exceptionMessage, 6);
            }
        }
    }

    /**
     * The group has a single event loop thread. SO_KEEPALIVE is on, the socket connect timeout
     * comes from the constructor, and the shared initializer builds each channel's pipeline.
     */
    public final Bootstrap createBootstrap() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "initConnector() and create new bootstrap .");
        }
        // 初始化bootstrap
        Bootstrap bootstrap = new Bootstrap();
        eventLoopGroup = new NioEventLoopGroup(1);
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class);

        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutMillis);
        bootstrap.handler(channelInitializer);
        return bootstrap;
    }

    /**
     * Removes the three named handlers, closes the channel, then shuts down its event loop unless
     * it is already shut down; exceptions are only logged.
     */
    public final void closeChannel(Channel channel) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "closeChannel() begin .");
        }
        if (channel == null) {
            return;
        }
        ChannelPipeline channelPipeline = channel.pipeline();
        if (channelPipeline == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "closeChannel() and channelPipeline() is null and will return .");
            }
            return;
        }
        try {
            removeChannelHandler(channelPipeline, "MqttDecoder");
            removeChannelHandler(channelPipeline, "MqttEncoder");
            removeChannelHandler(channelPipeline, "HeartBeatLongConnectHandler");
            channel.close();
            if (channel.eventLoop() != null && !channel.eventLoop().isShutdown()) {
                channel.eventLoop().shutdownGracefully();
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "closeChannel exception : " + e.getLocalizedMessage());
            }
        }
    }

    public final void removeChannelHandler(ChannelPipeline channelPipeline, String channelName) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "removeChannelHandler() begin .");
        }
        // ChannelPipeline.remove(String) throws NoSuchElementException for an absent name, so
        // checking with get first makes repeated removal harmless.
        if (channelPipeline.get(channelName) != null) {
            channelPipeline.remove(channelName);
            if (McsLog.logEnabled) {
                StringLogHelper.logConcatenated("removeChannelHandler name :",
                        channelName, TAG);
            }
        }
    }

    public void closeChannelByFuture(ChannelFuture future) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "closeChannel with channelFuture .");
        }
        // The future is null when bootstrap.connect or sync threw before the assignment in
        // connectInner.
        if (future == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "closeChannel with channelFuture but channelFuture is null will return .");
            }
            return;
        }
        closeChannel(future.channel());
    }

    /**
     * Receives the channel context and a System.nanoTime send timestamp for each ping, as
     * sendHeartBeat passes them.
     */
    public interface HeartBeatTrigger {
        void onHeartBeat(ChannelHandlerContext ctx, long nanoTime);
    }

}
