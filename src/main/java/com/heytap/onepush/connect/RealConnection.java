/*
 * Keeps one long-lived push connection over Netty TCP and drives its whole life cycle. A reconnect
 * task picks an address through RouteSelector2 and connects on the network pool. Each channel's
 * pipeline holds an MQTT codec, an idle-state handler, a HeartbeatHandler and a ConnectHandler,
 * whose callbacks come back to the listeners built in the constructor. Once the channel is active,
 * a connect request with fresh SecurityParams is sent and an ack timeout runs. A successful ack
 * starts the heartbeat cycle, while failure codes report to the route selector and close. Every
 * close goes through closeChannel, which uses the channelActive flag so that it runs once and then
 * schedules the next reconnect.
 */
package com.heytap.onepush.connect;

import android.os.SystemClock;
import android.text.TextUtils;

import com.heytap.codec.omtt.MqttDecoder;
import com.heytap.codec.omtt.MqttEncoder;
import com.heytap.onepush.connect.heartbeat.CustomIdleStateHandler;
import com.heytap.welsaria.connect.heartbeat.HeartbeatController;
import com.heytap.onepush.connect.proto.OnePushConnect;
import com.heytap.onepush.connect.tools.ChannelUtils;
import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.onepush.connect.tools.Sender;
import com.heytap.onepush.connect.tools.ThreadPools;
import com.heytap.welsaria.devices.DeviceInfo;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.NonNull;

import ip.source.UnitManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

import action.runtime.ActionTask;
import app.config6.ConnectConfig;
import app.config6.HeartbeatConfig;
import app.connection.Address2;
import app.connection.ApiParams;
import app.connection.ByteMessage;
import app.connection.CallEventListener;
import app.connection.ConnectAckPayload;
import app.connection.Connection2;
import app.connection.ConnectionHandler;
import app.connection.MetaMessage;
import app.connection.NettyMessage;
import app.connection.Request2;
import app.connection.SecurityParams;
import app.context.AppContextHolder;
import app.deviceid.DeviceIdManager;
import app.event2.EventDispatcher;
import app.iplist.IpManager;
import app.log3.Logger2;
import app.network2.NetworkUtil;
import app.network2.StatusTracker;
import app.power.PowerState;
import app.power.WakeLockHolder;
import app.push.ConsoleLog;
import app.push.PushConfigProvider;
import app.push.channel.ChannelManager;
import app.push.channel.PushTaskConfigCollector;
import app.thread.DelayedTaskScheduler;
import app.util2.MathUtils;
import connect.profile.ConnectProfile;
import connect.profile.GlobalProfile;
import connectconfig.ReconnectDelayConfig;
import frequencylimit.FrequencyLimiter;
import welsaria.PushServiceFacade;
import timing.TimeUtils;
import util.functional.Consumer2;

/**
 * Besides the ConnectionHandler overrides, asConnection hands this same object to the event
 * listener as a Connection2.
 */
public class RealConnection implements ConnectionHandler {

    public static final String TAG = "RealConnection";

    /**
     * The largest payload the MqttDecoder accepts: 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int MAX_PAYLOAD_SIZE = 1 * 1024 * 1024;
    /**
     * Pipeline names let the idle handler and heartbeat handler be found, removed and replaced
     * whenever the heartbeat phase switches.
     */
    public static final String IDLE_EVENT_NAME = "idle_event";
    public static final String HEARTBEAT_NAME = "heartbeat";

    /**
     * Counts reader-idle events in a row while a heartbeat response is awaited. It is set back to
     * 0 on any response or message, or when the connection is dropped for timeout.
     */
    public int heartbeatTimeouts;
    /**
     * True from setupHeartbeatPipeline until a heartbeat response or any inbound message arrives.
     * While it is set, any received message restores the normal heartbeat interval.
     */
    public volatile boolean waitingHeartbeat;
    /**
     * Static, so it is shared by every instance. It is cleared when createDefaultParams sees a
     * non-empty region or when a peer device id first arrives, and after that no sink is
     * registered.
     */
    public volatile static boolean needPeerDeviceId = true;
    /**
     * Replaced on each channel activation, so the AES key used for sending and for decoding
     * received messages belongs to the current connection.
     */
    public SecurityParams connectParams;
    /**
     * Written only under lock, and set to null when the channel closes or goes inactive. Senders
     * read it directly, so it may be null between connections.
     */
    public volatile ChannelHandlerContext channelContext;
    public final RouteSelector2 connectionPolicy;
    public final CallEventListener eventListener;
    public final EventDispatcher<NettyMessage> messageListener;
    public final Consumer2<String> peerDeviceIdCallback;
    public final Sender.SenderListener senderListener;
    /**
     * Flipped to true when the channel becomes active and back to false by the compareAndSet in
     * closeChannel. This makes the close work run once per connection.
     */
    public final AtomicBoolean channelActive;
    /**
     * Set by the compareAndSet in connectWith so that only one attempt runs at a time. It is
     * cleared when the channel becomes active, on failure, on close, and when connectChannel
     * finishes.
     */
    public final AtomicBoolean connecting;
    /**
     * Guards reads and writes of channelContext so a close cannot null it while another thread
     * checks it or hands it work.
     */
    public final Object lock;
    public final ConnectProfile requestHolder;
    /**
     * Newest wins: scheduleReconnectWithDelay cancels a pending task before storing its
     * replacement.
     */
    public volatile ReconnectTask reconnectTask;
    /**
     * First wins: scheduleWakeup leaves a pending wakeup in place and drops the newer request.
     */
    public volatile ReconnectTask wakeupTask;
    /**
     * Ack-timeout action for the current connect request. It is cancelled when the ack arrives or
     * the channel goes inactive.
     */
    public volatile ActionTask connectAckTask;
    /**
     * Set by connectChannel and cleared by cancelConnectTimer once the channel is active or the
     * attempt throws.
     */
    public volatile ScheduledFuture<?> connectTimeoutFuture;
    public final HeartbeatHandler.HeartbeatListener heartbeatListener;
    public final HeartbeatController heartbeatManager;
    public final ConnectEventHandler connectListener;

    /**
     * Delayed action that carries the session which caused it and, when it fires, moves the
     * connect attempt onto the network pool.
     */
    public class ReconnectTask extends ActionTask {
        public final ConnectSession session;

        /**
         * Builds a type-1 action, the kind scheduleReconnectWithDelay stores in reconnectTask.
         * Callers pass a delay here.
         */
        public ReconnectTask(ConnectSession session, long triggerTime) {
            super(1, triggerTime);
            this.session = session;
        }

        /**
         * Lets the caller choose the action type; scheduleWakeup uses type 4.
         */
        public ReconnectTask(int type, ConnectSession session, long delay) {
            super(type, delay);
            this.session = session;
        }

        @Override
        public void execute() {
            final ConnectSession session = this.session;
            runTask(session);
        }

        /**
         * Connecting blocks for the whole life of the channel (connectChannel waits on the close
         * future), so this work goes to the network pool rather than the scheduler's thread.
         */
        public final void runTask(final @NonNull ConnectSession session) {
            ThreadPools.executeNetwork(new Runnable() {
                @Override
                public void run() {
                    doReconnect(session);
                }
            });
        }

        /**
         * Checks checkConnectAllowed first, which may itself schedule an offline recheck or a
         * wakeup. It then asks the route selector for an address and connects. If there is no
         * address, it schedules a periodic retry when config allows.
         */
        public final void doReconnect(ConnectSession session) {
            eventListener.onReConnectCallStart(asConnection(), session);
            if (!checkConnectAllowed(session)) {
                return;
            }
            // Only logged: the time between now and the action's triggerTime field.
            long diff = SystemClock.elapsedRealtime() - triggerTime;
            ConsoleLog.logInfo("To connect with details: " + session + ", diff: " + TimeUtils.formatDuration(diff));
            Address2 address = connectionPolicy.selectAddress(session);
            if (address != null) {
                connectWith(address, session);
            } else {
                eventListener.onReConnectOnEmptyAddress(asConnection(), session);
                ConsoleLog.logWarn("Address is empty!");
                // Without this retry, an empty address list would stop reconnecting until some
                // other event calls priorityOf or reconnect.
                if (ConnectConfig.isConnectAllowed()) {
                    long addressEmptyDelay = ReconnectDelayConfig.getDefaultEmptyAddressCheckInterval();
                    scheduleReconnectWithDelay(new ConnectSession("address_empty_periodic"), addressEmptyDelay);
                }
            }
        }
    }

    /**
     * Builds the listener objects first, and each one routes its callbacks to this instance's
     * methods. Nothing connects until a reconnect is scheduled.
     */
    public RealConnection(RouteSelector2 connectionPolicy, EventDispatcher<NettyMessage> messageListener,
            CallEventListener eventListener) {
        heartbeatManager = new HeartbeatController();
        channelActive = new AtomicBoolean();
        connecting = new AtomicBoolean(false);
        waitingHeartbeat = false;
        heartbeatTimeouts = 0;
        lock = new Object();
        requestHolder = new ConnectProfile();
        reconnectTask = null;
        wakeupTask = null;
        connectAckTask = null;
        connectTimeoutFuture = null;
        // Registered with the push config provider by waitPeerDeviceIdReady, and passes the id on
        // to onPeerDeviceIdReady.
        peerDeviceIdCallback = new Consumer2<String>() {
            @Override
            public void accept(String deviceId) {
                onPeerDeviceIdReady(deviceId);
            }
        };
        senderListener = new Sender.SenderListener() {
            @Override
            public void onFailure(ChannelHandlerContext ctx, ConnectSession session, Throwable cause) {
                // Any failed write closes the channel. That close in turn schedules a reconnect
                // through closeChannel.
                closeChannel(ctx, new ConnectSession("channel_write_exception", cause));
            }

            @Override
            public SecretKey getSecretKey() {
                // Returns null until the first channel activation has built connectParams.
                return RealConnection.this.connectParams == null ? null : RealConnection.this.connectParams.getAesKey();
            }

            @Override
            public void onSuccess(ChannelHandlerContext ctx, ConnectSession session, String taskName) {
                ConsoleLog.logInfo(taskName + " operationComplete");
                // Each completed send advances the request holder's id, and the new id is reported
                // with the completion event.
                long connectId = requestHolder.nextId();
                eventListener.onSendMessageComplete(asConnection(), session, taskName, connectId);
            }
        };
        heartbeatListener = new HeartbeatHandler.HeartbeatListener() {
            @Override
            public void onAllIdle(ChannelHandlerContext ctx, ConnectSession session) {
                ConsoleLog.logInfo("userEventTriggered onAllIdle");
                Sender.sendHeartbeat(ctx, session, senderListener);
                heartbeatManager.updateCounters();
                heartbeatManager.markRequestSent();
                setupHeartbeatPipeline(ctx, session);
            }


            @Override
            public void onReaderIdle(ChannelHandlerContext ctx, ConnectSession session) {
                ++heartbeatTimeouts;
                ConsoleLog.logInfo("userEventTriggered onReadIdle, Timeouts: " + heartbeatTimeouts);
                // With a maximum of 2, the first and second timeouts resend. The third makes
                // heartbeatTimeouts 3 > 2, resets it and closes with heartbeat_timeout.
                if (heartbeatTimeouts > HeartbeatConfig.getMaxContinuousSentRetryTimes()) {
                    heartbeatTimeouts = 0;
                    heartbeatManager.onHeartResult(false, true);
                    ConsoleLog.logInfo("Connection lost!");
                    closeChannelWithReason(ctx, "heartbeat_timeout");
                } else {
                    Sender.sendHeartbeat(ctx, session, senderListener);
                }

            }

            @Override
            public void onWriterIdle(ChannelHandlerContext ctx, ConnectSession session) {
                ConsoleLog.logInfo("userEventTriggered onWriterIdle");
            }
        };
        connectListener = new ConnectEventHandler() {
            @Override
            public void onConnect(ChannelHandlerContext ctx, ConnectSession session) throws Exception {
                ConsoleLog.logInfo("ChannelInactive");
                ThreadPools.cancelAction(connectAckTask);
                closeChannelWithReason(ctx, "channel_inactive");
                RealConnection.this.setChannelContext(null);
            }

            @Override
            public void onFlush(ChannelHandlerContext ctx, ConnectSession session) throws Exception {
                ConsoleLog.logInfo("ChannelActive");
                RealConnection.this.setChannelContext(ctx);
                connecting.set(false);
                channelActive.set(true);
                cancelConnectTimer();
                // Network and long-link permission are checked again here, because they may have
                // changed while the TCP connect was in progress.
                if (!LongLinkManager.isNetworkAllowed()) {
                    Logger2.errorWithTagPlain(TAG, "WelsaRia channelActive but service disabled!");
                    closeChannelWithReason(ctx, "connect_not_allow");
                    return;
                }
                // Builds new security params with a freshly generated AES key, then sends the
                // connect request with them.
                connectParams = createDefaultParams();
                Sender.sendConnect(ctx, session, senderListener, connectParams);
                ThreadPools.cancelAction(connectAckTask);
                // If no ack arrives within ConnectConfig.getConnectAckTimeout, this action runs on
                // the async pool. It closes the channel with connect_ack_timeout and reports a
                // failure to the route selector.
                connectAckTask = new ActionTask(3, ConnectConfig.getConnectAckTimeout()) {
                    @Override
                    public void execute() {
                        ThreadPools.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                // This check only logs; the close below runs either way, and
                                // closeChannel returns early if the channel is already closed.
                                if (isChannelActive()) {
                                    ConsoleLog.logVerbose("Channel should close with reason: connect_ack_timeout");
                                }
                                FrequencyLimiter.checkLimit("ack_timeout", session.getConnectId());
                                RealConnection.this.setUnitNumber("connect_ack_timeout");
                                connectionPolicy.onFailureReported(session, "connect_ack_timeout");
                            }
                        });
                    }
                };
                ThreadPools.cancelActionAsync(connectAckTask);
                // Registers for a peer device id only while the static flag still asks for one.
                RealConnection.this.waitPeerDeviceIdReady();
            }

            // Maps a negative ack code to a recovery step, and every branch closes the channel. -3
            // switches unit, -5 adds redirect IPs, -4 is server busy, -6 disables the device, -7
            // blacklists it and -8 resets the channel id to 0.
            public final void handleConnectFailure(ChannelHandlerContext ctx, ConnectSession session, int success, ConnectAckPayload payload) {
                // The unit and IP redirections need the payload. If it is null, the code falls
                // through to the generic ack-error branch.
                if (success == -3 && payload != null) {
                    String unitNumber = payload.getUnitNumber();
                    IpManager.Holder.getInstance().updateUnit(unitNumber);
                    connectionPolicy.onUnitChange();
                    FrequencyLimiter.checkLimit("bad_unit", session.getConnectId());
                    connectionPolicy.onFailureReported(session, "redirection" + '$' + unitNumber);
                    closeChannelWithReason(ctx, "redirection$" + success);
                } else if (success == -5 && payload != null) {
                    List<String> redirectIpList = payload.getRedirectIpList();
                    IpManager.Holder.getInstance().insertHighPriorityIps(redirectIpList);
                    connectionPolicy.onIpRedirection();
                    FrequencyLimiter.checkLimit("redirect_ip", session.getConnectId());
                    closeChannelWithReason(ctx, "redirection$" + success);
                } else if (success == -4) {
                    FrequencyLimiter.checkLimit("server_busy", session.getConnectId());
                    connectionPolicy.onFailureReported(session, "server_busy");
                    closeChannelWithReason(ctx, "server_busy");
                } else if (success == -6) {
                    FrequencyLimiter.checkLimit("device_disable", session.getConnectId());
                    connectionPolicy.onFailureReported(session, "device_disable");
                    closeChannelWithReason(ctx, "device_disable");
                    PushTaskConfigCollector.getInstance().onDeviceDisabled();
                } else if (success == -7) {
                    connectionPolicy.onFailureReported(session, "device_blacklisted");
                    closeChannelWithReason(ctx, "device_blacklisted");
                    PushTaskConfigCollector.getInstance().onDeviceBlacklisted();
                } else if (success == -8) {
                    connectionPolicy.onFailureReported(session, "wrong_channel_selected");
                    closeChannelWithReason(ctx, "wrong_channel_selected");
                    ChannelManager.InstanceHolder.getInstance().setChannelId(0);
                } else {
                    FrequencyLimiter.checkLimit("ack_error", session.getConnectId());
                    connectionPolicy.onFailureReported(session, "connect_ack_error" + '$' + success);
                    closeChannelWithReason(ctx, "connect_ack_error" + '$' + success);
                }

            }

            @Override
            public void onPublish(ChannelHandlerContext ctx, ConnectSession session, boolean ok, int code, ConnectAckPayload payload) {
                ConsoleLog.logInfo("OnConnectResponse: success: " + ok + ", code:" + code + ", payload:" + payload);
                ThreadPools.cancelAction(connectAckTask);
                connectAckTask = null;
                if (!ok) {
                    handleConnectFailure(ctx, session, code, payload);
                } else {
                    // On success the payload is dereferenced, so a successful ack must carry one.
                    // An empty unit number leaves the current unit unchanged.
                    String unitNumber = payload.getUnitNumber();
                    if (!TextUtils.isEmpty(unitNumber)) {
                        UnitManager.updateUnit(unitNumber);
                    }
                    connectionPolicy.onConnectSuccess();
                    eventListener.onConnectSuccess(asConnection(), session);
                    heartbeatManager.reset();
                    Sender.PostConnect.send(ctx, session, senderListener);
                }
            }

            @Override
            public void onDisconnect(ChannelHandlerContext ctx, ConnectSession session) {
                ConsoleLog.logInfo("OnHeartbeatResponse with retries: " + heartbeatTimeouts);
                eventListener.onHeartbeatResponse(asConnection(), session);
                connectionPolicy.onHeartbeatResponse();
                waitingHeartbeat = false;
                heartbeatTimeouts = 0;
                heartbeatManager.onHeartResult(true, false);
                resetHeartbeatHandler(ctx, session);
            }

            // Runs on the CPU pool. It reads the AES key from connectParams at the moment of
            // handling, then reports and dispatches the message.
            public final void handleMessage(NettyMessage nettyMessage, ConnectSession session) {
                nettyMessage.setSecretKey(RealConnection.this.connectParams.getAesKey());
                eventListener.onHandleMessage(asConnection(), session, nettyMessage);
                ConsoleLog.logVerbose("handle: " + nettyMessage);
                messageListener.dispatch(nettyMessage);
            }

            @Override
            public void onMessageReceived(ChannelHandlerContext ctx, ConnectSession session, final NettyMessage nettyMessage) {
                // Decoding and dispatch leave the channel thread, so the onMessageReceived event
                // below may be reported before the message is handled.
                ThreadPools.executeCpu(new Runnable() {
                    @Override
                    public void run() {
                        handleMessage(nettyMessage, session);
                    }
                });

                eventListener.onMessageReceived(asConnection(), session);
                // Any inbound message while waiting counts as proof the link is alive, so the
                // response-wait timer is replaced by the normal interval.
                if (waitingHeartbeat) {
                    ConsoleLog.logInfo("onMessageReceive when waiting for heartbeat response.");
                    waitingHeartbeat = false;
                    heartbeatTimeouts = 0;
                    resetHeartbeatHandler(ctx, session);
                }
            }


            @Override
            public void onConnectFailed(ChannelHandlerContext ctx, ConnectSession session, Throwable cause) throws Exception {
                ConsoleLog.logError("ExceptionCaught", cause);
                // Only errors other than IOException count toward the protocol_error limit.
                if (!(cause instanceof IOException)) {
                    FrequencyLimiter.checkLimit("protocol_error", session.getConnectId());
                }
                closeChannel(ctx, new ConnectSession("channel_exception", cause));
            }
        };

        this.connectionPolicy = connectionPolicy;
        this.messageListener = messageListener;
        this.eventListener = eventListener;
    }

    /**
     * Builds connect credentials from the cached API params and the push config provider. The
     * region becomes the seq value, the version becomes the sleep value, and the device id comes
     * from DeviceIdManager.
     */
    public static SecurityParams createDefaultParams() throws Exception {
        ApiParams apiParams = ConnectClient.getIpCache();
        PushConfigProvider pushConfigProvider = PushServiceFacade.InstanceHolder.getInstance().getConnector();
        // Without a provider, seq is empty and the sleep value is 0.
        String seq = pushConfigProvider != null ? pushConfigProvider.getRegion() : "";
        int sleepVersion = pushConfigProvider != null ? pushConfigProvider.getVersion() : 0;
        byte[] metaData = buildMetaData(seq, sleepVersion);
        SecurityParams.Builder builder = new SecurityParams.Builder();
        builder.deviceId = DeviceIdManager.Holder.getInstance().getDeviceIdString();
        builder.apiKey = apiParams.getApiKey();
        builder.apiSecret = apiParams.getApiSecret();
        // A new AES key per connect, which senderListener later hands out for encryption.
        builder.aesKey = CryptoUtils.generateAesKey();
        builder.publicKey = CryptoUtils.loadPublicKey(AppContextHolder.getContext(), apiParams.getPublicKeyFileName());
        builder.metaData = metaData;
        SecurityParams.Builder unitBuilder = builder.setUnitId(UnitManager.getCurrentUnit());
        // A non-empty seq clears the static flag, so waitPeerDeviceIdReady will not register a
        // sink for later connects.
        if (!TextUtils.isEmpty(seq)) {
            RealConnection.needPeerDeviceId = false;
        }
        return unitBuilder.build();
    }

    /**
     * Serializes device info and network type into ConnectionMetaData protobuf bytes. It returns
     * null when no device info is loaded or when building throws; the error is logged.
     */
    public static byte[] buildMetaData(String seq, int sleepStatusSignal) {
        Logger2.debugWithTag(TAG, "TaldaLor DeviceId: " + seq + ", sleepStatusSignal: " + sleepStatusSignal);
        DeviceInfo deviceInfo = DeviceIdManager.Holder.getInstance().loadDeviceInfo();
        // Without device info, metaData stays null in the params.
        if (deviceInfo == null) {
            return null;
        }
        byte[] metaDataBytes = null;
        try {
            metaDataBytes = OnePushConnect.ConnectionMetaData.newBuilder()
                    .setNetworkType(NetworkUtil.getNetworkType(AppContextHolder.getContext()).id)
                    .setMcsVersion(deviceInfo.getMcsVersion())
                    .setOsVersion(deviceInfo.getOsVersion())
                    .setModel(deviceInfo.getModel())
                    .setUserId(deviceInfo.getUserId())
                    .setDuid(deviceInfo.getDuid())
                    .setOuid(deviceInfo.getOuid())
                    .setClientId(deviceInfo.getClientId())
                    .setGuid(deviceInfo.getGuid())
                    .setBrand(deviceInfo.getBrand())
                    .setAndroidVersion(deviceInfo.getAndroidVersion())
                    .setRegionCode(deviceInfo.getRegionCode())
                    .setRegionMark(deviceInfo.getRegionMark())
                    .setType("0")
                    .setTaldalorDeviceId(seq)
                    .setTimezoneCode(deviceInfo.getTimezoneCode())
                    .setSleep(sleepStatusSignal)
                    .build().toByteArray();
        } catch (Throwable e) {
            Logger2.errorWithTagAndCausePlain(TAG, "buildMetaData", e);
        }
        return metaDataBytes;
    }

    /**
     * Sends over whatever context is current, using the current request's session details. Before
     * connecting, or after a close, the context is null.
     */
    public void sendMessage(MetaMessage message) {
        ConnectSession session = request().getDetails();
        Sender.sendMeta(channelContext, session, senderListener, message);
    }

    /**
     * Goes through the same path as lost-connection reconnects but does not check
     * ConnectConfig.isConnectAllowed.
     */
    public void reconnectWithReason(@NonNull String reason) {
        scheduleReconnect(new ConnectSession(reason));
    }

    /**
     * Closes on the default pool so the caller does not wait for the close and reconnect
     * bookkeeping.
     */
    public void closeAsync(final String reason) {
        ThreadPools.executeDefault(new Runnable() {
            @Override
            public void run() {
                setUnitNumber(reason);
            }

        });
    }

    public final void setChannelContext(ChannelHandlerContext ctx) {
        synchronized (lock) {
            channelContext = ctx;
        }
    }

    /**
     * The heartbeat controller decides the interval; this only logs it.
     */
    public final long getNextHeartbeatInterval() {
        long interval = this.heartbeatManager.nextHeart();
        ConsoleLog.logInfo("getNextHeartbeatInterval: " + TimeUtils.formatDuration(interval));
        return interval;
    }

    /**
     * After a random delay, sends a heartbeat probe only if GlobalProfile still reports a
     * heartbeat timeout against the read-idle interval plus that delay. The probe then waits for a
     * response like a normal heartbeat.
     */
    public final void scheduleHeartbeatDetection(String reason, final long readIndex) {
        // The random delay of 0 to 4000 ms spreads probes out when several triggers arrive at
        // once.
        long randomNumber = MathUtils.randomLongBetween(0, 4000);
        ConsoleLog.logInfo("Active reason: " + reason + ", readIdle interval: " + TimeUtils.formatDuration(readIndex) + ", detect delay: " + TimeUtils.formatDuration(randomNumber));
        final long delay = randomNumber;
        ThreadPools.cancelActionAsync(new ActionTask(2, randomNumber) {
            @Override
            public void execute() {
                // For example, with readIndex 60000 and a delay of 1500, the check uses 61500.
                if (GlobalProfile.isHeartbeatTimeout(readIndex + delay)) {
                    // The heartbeat is sent and the pipeline swapped on the channel's own
                    // executor, and only while the channel is active.
                    executeOnChannel(new Runnable() {
                        @Override
                        public void run() {
                            ConsoleLog.logInfo("Heartbeat detection with reason: " + reason);
                            heartbeatManager.markRequestSent();
                            ConnectSession connectSession = request().getDetails();
                            Sender.sendHeartbeat(channelContext, connectSession, senderListener);
                            setupHeartbeatPipeline(channelContext, connectSession);
                        }
                    });
                }
            }
        });
    }

    public final void closeChannelWithReason(ChannelHandlerContext ctx, @NonNull String reason) {
        closeChannel(ctx, new ConnectSession(reason));
    }

    public void disconnect(String reason) {
        setUnitNumber(reason);
    }

    @Override
    public void setUnitNumber(@NonNull String reason) {
        closeChannelWithReason(this.channelContext, reason);
    }

    public ConnectProfile getRequestHolder() {
        return requestHolder;
    }

    @Override
    public boolean isConnecting() {
        return connecting.get();
    }

    /**
     * Called after each activation. It registers peerDeviceIdCallback with the provider while the
     * flag is set and a provider exists.
     */
    public final void waitPeerDeviceIdReady() {
        if (RealConnection.needPeerDeviceId) {
            PushServiceFacade pushServiceFacade = PushServiceFacade.InstanceHolder.getInstance();
            PushConfigProvider pushConfigProvider = pushServiceFacade.getConnector();
            if (pushConfigProvider != null) {
                Logger2.debugWithTag(TAG, "waitPeerDeviceId start!");
                pushConfigProvider.setSink(this.peerDeviceIdCallback);
            }
        }
    }

    /**
     * Passes false to cancel, so a timeout callback already running is not interrupted.
     */
    public final void cancelConnectTimer() {
        if (connectTimeoutFuture != null) {
            connectTimeoutFuture.cancel(false);
            connectTimeoutFuture = null;
        }
    }

    /**
     * The single close path. It clears connecting, closes the context, reports to the route
     * selector and heartbeat controller, resets the request holder, reports the close, then
     * schedules a reconnect.
     */
    public final void closeChannel(ChannelHandlerContext ctx, ConnectSession session) {
        connecting.set(false);
        String reason = session.getMessage();
        // Only the first close of an active channel gets past this. Repeats, such as the inactive
        // callback that follows a local close, return here, and a repeat with reason
        // channel_inactive is not logged.
        if (!channelActive.compareAndSet(true, false)) {
            if (!"channel_inactive".equals(reason)) {
                ConsoleLog.logInfo("Channel has closed! current reason: " + reason);
            }
            return;
        }
        closeContext(ctx);
        // The session details are read before requestHolder is reset below, and the closing
        // session is attached as their parent.
        ConnectSession syncSession = request().getDetails();
        syncSession.setParentSession(session);
        // The route selector is told of a failure only when the channel went inactive on its own.
        // Closes with other reasons have already reported themselves.
        if ("channel_inactive".equals(reason)) {
            this.connectionPolicy.onFailure(session, reason);
        }
        requestHolder.reset();
        heartbeatManager.onDisconnect(session.isConnectionReset() || session.isLocalDisconnect(), session.isConnectionAborted());
        syncSession.setHeartbeatState(heartbeatManager.copyCurrent());
        eventListener.onConnectClose(asConnection(), syncSession);
        ConsoleLog.logInfo("Channel close with details: " + session);
        // For example, reason heartbeat_timeout becomes the reconnect reason
        // reconnect#heartbeat_timeout.
        reconnectOnLost("reconnect#" + session.getMessage());
    }

    /**
     * Exceptions from ctx.close are only logged, so the field is cleared under the lock in every
     * case.
     */
    public final void closeContext(ChannelHandlerContext ctx) {
        synchronized (lock) {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception e) {
                    ConsoleLog.logWarn(TAG, "Channel close e:" + e);
                }
            }
            channelContext = null;
        }
    }

    /**
     * Reads the field without the lock first as a quick null check, then checks the channel under
     * the lock.
     */
    public boolean isChannelActive() {
        if (channelContext != null) {
            synchronized (lock) {
                return ChannelUtils.isChannelActive(channelContext);
            }
        } else {
            return false;
        }
    }

    /**
     * Switches to the response-wait phase: the idle handler now uses the heartbeat response
     * timeout as its first argument, and a new HeartbeatHandler carries the session.
     */
    public final void setupHeartbeatPipeline(final ChannelHandlerContext ctx, final ConnectSession connectSession) {
        if (ChannelUtils.hasPipeline(ctx)) {
            long waitForResponse = HeartbeatConfig.getHeartbeatResponseTimeout();
            ConsoleLog.logInfo("WaitHeartbeatResponse waitTime: " + TimeUtils.formatDuration(waitForResponse));
            waitingHeartbeat = true;
            ChannelPipeline pipeline = ctx.channel().pipeline();
            // Netty pipelines reject duplicate names, so the old handler must be removed before a
            // new one is added under the same name.
            if (pipeline.get(IDLE_EVENT_NAME) != null) {
                pipeline.remove(IDLE_EVENT_NAME);
            }
            pipeline.addFirst(IDLE_EVENT_NAME, new CustomIdleStateHandler(
                    waitForResponse, 0L, 0L, TimeUnit.MILLISECONDS));
            if (pipeline.get(HEARTBEAT_NAME) != null) {
                pipeline.remove(HEARTBEAT_NAME);
            }
            pipeline.addLast(HEARTBEAT_NAME, new HeartbeatHandler(heartbeatListener, connectSession));
        }
    }

    /**
     * Returns to the interval phase. The idle handler is rebuilt from the controller's next
     * heartbeat interval, and the HeartbeatHandler is replaced.
     */
    public final void resetHeartbeatHandler(ChannelHandlerContext ctx, final ConnectSession connectSession) {
        if (ChannelUtils.hasPipeline(ctx)) {
            ChannelPipeline pipeline = ctx.channel().pipeline();
            if (pipeline.get(IDLE_EVENT_NAME) != null) {
                pipeline.remove(IDLE_EVENT_NAME);
            }
            pipeline.addFirst(IDLE_EVENT_NAME, createIdleStateHandler());
            if (pipeline.get(HEARTBEAT_NAME) != null) {
                pipeline.remove(HEARTBEAT_NAME);
            }
            pipeline.addLast(HEARTBEAT_NAME, new HeartbeatHandler(heartbeatListener, connectSession));
        }
    }

    /**
     * Puts the heartbeat interval in the third, all-idle argument, so onAllIdle fires when the
     * channel has been quiet in both directions.
     */
    public final ChannelHandler createIdleStateHandler() {
        long nextHeartbeat = getNextHeartbeatInterval();
        return new CustomIdleStateHandler(0L, 0L,
                nextHeartbeat, TimeUnit.MILLISECONDS);
    }

    /**
     * Configures one TCP client: the connect timeout comes from config, with keep-alive and no
     * Nagle delay. Each new channel gets a pipeline wired to this instance's listeners and the
     * given session.
     */
    public final Bootstrap createBootstrap(EventLoopGroup eventLoopGroup, final ConnectSession connectSession) {
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup).channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ConnectConfig.getConnectTimeout());
        bootstrap.option(ChannelOption.SO_KEEPALIVE, Boolean.TRUE);
        bootstrap.option(ChannelOption.TCP_NODELAY, Boolean.TRUE);
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                // The resulting order is: idle handler (added first), MQTT decoder, MQTT encoder,
                // heartbeat handler, connect handler.
                ch.pipeline().addLast(new MqttDecoder(MAX_PAYLOAD_SIZE));
                ch.pipeline().addLast(MqttEncoder.INSTANCE);
                ChannelHandler channelHandler = createIdleStateHandler();
                ch.pipeline().addFirst(IDLE_EVENT_NAME, channelHandler);
                ch.pipeline().addLast(HEARTBEAT_NAME, new HeartbeatHandler(heartbeatListener, connectSession));
                ch.pipeline().addLast(new ConnectHandler(connectListener, connectSession));
            }
        });
        return bootstrap;
    }

    /**
     * Connects and then blocks until the channel closes. It owns a wake lock while connecting and
     * shuts the event loop group down when done.
     */
    public final void connectChannel(@NonNull Address2 address, @NonNull final ConnectSession connectSession) throws InterruptedException {
        String remote;
        // A new event loop group per attempt, released in the finally block.
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {
            String host = address.getHost();
            int iPort = address.getPort();
            remote = host + ":" + iPort;
            WakeLockHolder.acquireWakeLockDefault(AppContextHolder.getContext(), "Connect#" + remote);
            final String finalRemote = remote;
            // Fires 500 ms after the TCP connect timeout (10000 gives 10500) and only logs and
            // releases the wake lock. The activation handler or the catch block cancels it.
            connectTimeoutFuture = DelayedTaskScheduler.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    onConnectTimeout(finalRemote);
                }
            }, ConnectConfig.getConnectTimeout() + 500, TimeUnit.MILLISECONDS);
            ConsoleLog.logVerbose("Start connect >>> " + remote + "[" + address.getProtocol() + "]");
            // Netty's sync rethrows the cause of a failed connect, so most failures go to the
            // catch block rather than the branches below.
            ChannelFuture channelFuture = createBootstrap(group, connectSession).connect(host, iPort).sync();
            if (channelFuture.isSuccess()) {
                eventListener.onConnectTcpSuccess(this, connectSession);
                ConsoleLog.logInfo("Channel has open success...");
            } else if (channelFuture.isCancelled()) {
                eventListener.onConnectTcpCancel(this, connectSession);
                ConsoleLog.logInfo("Connection attempt cancelled by user..");
            } else if (!channelFuture.isSuccess()) {
                connectionPolicy.onException(connectSession, channelFuture.cause());
                ConsoleLog.logWarn("Connection fail cause: " + channelFuture.cause());
            }
            channelFuture.awaitUninterruptibly();
            WakeLockHolder.releaseWakeLock();
            // Holds this network-pool thread until the channel closes, which is why the group
            // shutdown waits in finally.
            channelFuture.channel().closeFuture().sync();
        } catch (Exception e) {
            cancelConnectTimer();
            WakeLockHolder.releaseWakeLock();
            connectionPolicy.onException(connectSession, e);
            connecting.set(false);
            reconnectWhenLost(new ConnectSession("connect_when_error", e));
            ConsoleLog.logError("Connection Exception message", e);
        } finally {
            connecting.set(false);
            ConsoleLog.logVerbose("Connection shutdownGracefully!");
            eventListener.onShutdownGracefully(this, connectSession);
            group.shutdownGracefully().sync();
        }
    }

    @VisibleForTesting
    public String getHeartbeatTag() {
        return heartbeatManager.getHistoryDump();
    }

    public final boolean isConnectingOrConnected() {
        return isConnecting() || isConnected();
    }

    /**
     * Checks run in this order: already connecting or connected, long link disabled, no internet,
     * and fault limit reached. Only when all pass does it return true. The offline and fault cases
     * schedule their own retry before returning false.
     */
    public final boolean checkConnectAllowed(ConnectSession connectSession) {
        if (isConnectingOrConnected()) {
            eventListener.onReConnectCallCancel(this, connectSession);
            ConsoleLog.logVerbose("Cancel connect with details: " + connectSession + " when " + ChannelUtils.describeConnection(this));
            return false;
        }
        if (!LongLinkManager.isNetworkAllowed()) {
            eventListener.onReConnectCallCancel(this, connectSession);
            ConsoleLog.logWarn((!LongLinkManager.isLongLinkEnabled() ? "Service disabled!" : "Device blacklisted!") + " cancel connect with details: " + connectSession + " when " + ChannelUtils.describeConnection(this));
            return false;
        }
        if (!NetworkUtil.hasInternetCapability(AppContextHolder.getContext())) {
            eventListener.onReConnectCallCancelWhenOffline(this, connectSession);
            ConsoleLog.logVerbose("Network offline, cancel with isAvailable: " + StatusTracker.isAvailable(null) + ", details: " + connectSession);
            // The offline recheck is scheduled only when config allows reconnecting; otherwise
            // nothing retries until an outside event.
            if (ConnectConfig.isConnectAllowed()) {
                long offlineCheckInterval = ReconnectDelayConfig.getDefaultOfflineCheckInterval();
                scheduleReconnectWithDelay(new ConnectSession("offline_periodic"), offlineCheckInterval);
            }
            return false;
        }
        // When the fault limit is hit, a wakeup task is used instead of a reconnect task, so a
        // pending wakeup is kept rather than replaced.
        if (!FrequencyLimiter.isAllowed("fault", connectSession.getConnectId())) {
            ConsoleLog.logWarn("Connect has many fault, cancel.");
            eventListener.onReConnectWhenFaultLimit(this, connectSession);
            scheduleWakeup(connectSession, ReconnectDelayConfig.getRandomNetworkCheckDelay());
            return false;
        }
        return true;
    }

    public final Connection2 asConnection() {
        return this;
    }

    /**
     * Checks the connect frequency limit and permission, then claims the connecting flag and
     * starts the blocking connect on the caller's thread.
     */
    public final void connectWith(@NonNull Address2 address, @NonNull final ConnectSession connectSession) {
        if (!FrequencyLimiter.isAllowed("connect", connectSession.getConnectId())) {
            ConsoleLog.logWarn("Connect too frequent, cancel with details: " + connectSession);
            eventListener.onConnectFrequentLimit(this, connectSession, address);
            scheduleWakeup(connectSession, ReconnectDelayConfig.getRandomNetworkCheckDelay());
            return;
        }
        if (!LongLinkManager.isNetworkAllowed()) {
            eventListener.onConnectCancel(this, connectSession, address);
            ConsoleLog.logWarn(TAG, (!LongLinkManager.isLongLinkEnabled() ? "Service disabled!" : "Device blacklisted!") + " cancel with details: " + connectSession);
            return;
        }
        this.waitingHeartbeat = false;
        // Only one caller can move connecting from false to true; a concurrent attempt is
        // cancelled here.
        if (!connecting.compareAndSet(false, true)) {
            eventListener.onConnectCancel(this, connectSession, address);
            ConsoleLog.logWarn("Connecting, cancel with details: " + connectSession);
            return;
        }
        // Records the address and session before connecting, so request() reflects this attempt.
        requestHolder.init(address, connectSession);
        eventListener.onConnectStart(this, connectSession, address);
        buildClientConnect(address, connectSession);
    }

    /**
     * Catches what connectChannel throws, such as an interruption while waiting, and schedules a
     * reconnect with reason connect_when_interrupt.
     */
    public final void buildClientConnect(@NonNull Address2 address, @NonNull ConnectSession connectSession) {
        try {
            connectChannel(address, connectSession);
        } catch (Exception e) {
            ConsoleLog.logError("buildClientConnect details: " + connectSession, e);
            connecting.set(false);
            connectionPolicy.onException(connectSession, e);
            reconnectWhenLost(new ConnectSession("connect_when_interrupt", e));
        }
    }

    /**
     * Does not close anything: it only logs and releases the wake lock taken for the connect.
     */
    public static void onConnectTimeout(String remote) {
        ConsoleLog.logWarn("Connect " + remote + " tcp timeout!");
        WakeLockHolder.releaseWakeLock();
    }

    @Override
    public void send(final ByteMessage byteMessage) {
        ConnectSession connectSession = request().getDetails();
        Sender.sendBytes(channelContext, connectSession, senderListener, byteMessage);
    }

    @Override
    public boolean isConnected() {
        return isChannelActive();
    }

    @Override
    public Request2 request() {
        return this.requestHolder.getConnectState();
    }

    public final void reconnectOnLost(String reason) {
        reconnectWhenLost(new ConnectSession(reason));
    }

    /**
     * Reconnects after a loss only when ConnectConfig allows it; otherwise the request is only
     * logged.
     */
    public final void reconnectWhenLost(ConnectSession connectSession) {
        if (!ConnectConfig.isConnectAllowed()) {
            ConsoleLog.logWarn("Disable reConnect when lost, details: " + connectSession);
            return;
        }
        scheduleReconnect(connectSession);
    }

    /**
     * Runs the task on the channel's event loop, and only if the channel is active and still has a
     * context and executor under the lock.
     */
    public final void executeOnChannel(Runnable runnable) {
        if (isChannelActive()) {
            synchronized (this.lock) {
                if (channelContext != null && channelContext.executor() != null) {
                    channelContext.executor().execute(runnable);
                }
            }
        }
    }

    /**
     * Acts only on the first non-empty id while the flag is set. It closes the channel so that
     * closeChannel schedules a reconnect; if no channel is active, that close returns early.
     */
    public final void onPeerDeviceIdReady(String deviceId) {
        Logger2.debugWithTag(TAG, "onPeerDeviceIdReady s: " + deviceId);
        if (!TextUtils.isEmpty(deviceId)) {
            if (needPeerDeviceId) {
                RealConnection.needPeerDeviceId = false;
                setUnitNumber("peer_deviceId_ready");
            }

        }
    }

    /**
     * Computing the delay and scheduling happen on the default pool, not on the caller's thread.
     */
    public final void scheduleReconnect(final ConnectSession connectSession) {
        ThreadPools.executeDefault(new Runnable() {
            @Override
            public void run() {
                reconnectWithDelay(connectSession);
            }
        });

    }

    /**
     * The delay comes from ReconnectDelayConfig, based on the route selector's state and the
     * session.
     */
    public final void reconnectWithDelay(ConnectSession connectSession) {
        long reconnectDelay = ReconnectDelayConfig.getReconnectDelay(connectionPolicy, connectSession);
        scheduleReconnectWithDelay(connectSession, reconnectDelay);
    }

    /**
     * Records the delay in the session's track state and reports the start even when the checks
     * below cancel. The newest request then replaces any pending reconnect task.
     */
    public final void scheduleReconnectWithDelay(ConnectSession connectSession, long delayTime) {
        connectSession.getTrackState().reconnectTime = delayTime;
        eventListener.onReConnectTaskStart(this, connectSession, delayTime);
        if (isConnectingOrConnected()) {
            eventListener.onReConnectTaskCancel(this, connectSession);
            ConsoleLog.logVerbose("Cancel reConnect with details:" + connectSession + " when " + ChannelUtils.describeConnection(this));
            return;
        }
        if (!LongLinkManager.isNetworkAllowed()) {
            eventListener.onReConnectTaskCancel(this, connectSession);
            ConsoleLog.logWarn((!LongLinkManager.isLongLinkEnabled() ? "Service disabled!" : "Device blacklisted!") + " cancel reConnect with details: " + connectSession + " when " + ChannelUtils.describeConnection(this));
            return;
        }
        // The replaced task's remaining time is reported before it is cancelled.
        if (reconnectTask != null && !reconnectTask.isDone()) {
            long remain = reconnectTask.getTriggerTime() - SystemClock.elapsedRealtime();
            eventListener.onReConnectTaskReplace(this, connectSession, delayTime, reconnectTask.session, remain);
            ConsoleLog.logInfo("Cancel last reconnect task which reason: " + reconnectTask.session.getMessage() + ", remain time: " + TimeUtils.formatDuration(remain));
            ThreadPools.cancelAction(reconnectTask);
        }
        reconnectTask = new ReconnectTask(connectSession, delayTime);
        ThreadPools.cancelActionAsync(reconnectTask);
        ConsoleLog.logVerbose("reConnect details:" + connectSession + ", delayTime:" + TimeUtils.formatDuration(delayTime));
    }

    /**
     * Unlike scheduleReconnectWithDelay, this keeps an existing pending wakeup and drops the new
     * request. It also skips the connected and permission checks, which the task runs later in
     * doReconnect.
     */
    public final void scheduleWakeup(ConnectSession connectSession, long delayTime) {
        eventListener.onReConnectTaskStart(this, connectSession, delayTime);
        if (this.wakeupTask != null && !wakeupTask.isDone()) {
            eventListener.onReConnectTaskCancel(this, connectSession);
            long remain = wakeupTask.getTriggerTime() - SystemClock.elapsedRealtime();
            ConsoleLog.logInfo("Wakeup task details: " + wakeupTask.session + ", remain time: " + TimeUtils.formatDuration(remain));
            return;
        }
        ReconnectTask newWakeupTask = new ReconnectTask(4, connectSession, delayTime);
        wakeupTask = newWakeupTask;
        ThreadPools.cancelActionAsync(newWakeupTask);
        ConsoleLog.logWarn("reConnect wakeup details:" + connectSession + ", delayTime:" + TimeUtils.formatDuration(delayTime));
    }

    /**
     * Triggers the activity check only when the device has internet.
     */
    public void onDeviceActivated() {
        if (NetworkUtil.hasInternetCapability(AppContextHolder.getContext())) {
            priorityOf("device_activation");
        }

    }

    public void onNetworkAvailable() {
    }

    /**
     * A change that updates the unit first tells the route selector and records active time.
     * Either way, the activity check follows with reason network_changed or network_available.
     */
    public void onNetworkChanged(boolean updateUnit) {
        if (updateUnit) {
            connectionPolicy.onNetworkChanged();
            PowerState.updateActiveTime(true);
        }
        priorityOf(updateUnit ? "network_changed" : "network_available");
    }

    public void onNetworkValidated() {
        priorityOf("network_validated");
    }

    /**
     * Returns -4 without internet; otherwise it returns the code from priorityOf.
     */
    public int pingAccelerate() {
        if (NetworkUtil.hasInternetCapability(AppContextHolder.getContext())) {
            return priorityOf("ping_accelerate");
        }
        return -4;
    }

    @Override
    public int priorityOf(String reason) {
        if (!LongLinkManager.isNetworkAllowed()) {
            ConsoleLog.logWarn("Active reason: " + reason + " but " + (!LongLinkManager.isLongLinkEnabled() ? "Service disabled!" : "Device blacklisted!"));
            return -5;
        }
        if (!isChannelActive()) {
            reconnectOnLost(reason);
            return -2;
        }
        // network_validated uses its own detection interval; every other reason uses the active
        // detection interval.
        long readIdleInterval = "network_validated".equals(reason) ? HeartbeatConfig.getValidatedDetectionInterval() : HeartbeatConfig.getActiveDetectionInterval();
        if (GlobalProfile.isHeartbeatTimeout(readIdleInterval)) {
            scheduleHeartbeatDetection(reason, readIdleInterval);
            return -1;
        }
        return -3;
    }

}
