/*
 * Builds and owns the long-connection client and exposes it as a process-wide singleton. The
 * constructor wires the parts in order: an address provider that turns IpManager's list for the
 * current network into Address2 values, a route selector that draws from it, a dispatcher that
 * passes received NettyMessage objects to MessageManager, the RealConnection that uses all of
 * these, and a NetworkListener registered with StatusTracker. Static MixTime fields hold
 * network-event times that NetworkListener reads and writes. Connecting starts only when
 * startConnect sets started and asks RealConnection to reconnect. The @VisibleForTesting hooks
 * write static configuration fields directly.
 */
package com.heytap.onepush.connect;

import android.content.Context;

import app.config6.ConnectConfig;
import app.config6.HeartbeatConfig;
import app.connection.AddressProvider;
import app.connection.Address2;
import app.connection.ApiParams;
import app.connection.ByteMessage;
import app.connection.CallEventListener;
import app.connection.Connection2;
import app.connection.MetaMessage;
import app.connection.NettyMessage;
import app.context.AppContextHolder;
import app.event2.EventDispatcher;
import app.freeze.WelsaRiaFatalHelper;
import app.iplist.IpManager;
import app.log3.Logger2;
import app.network2.NetworkCallback;
import app.network2.NetworkInfo2;
import app.network2.NetworkUtil;
import app.network2.StatusTracker;
import app.push.ConsoleLog;
import app.push.dispatch.MessageManager;
import app.watchdog.WatchDog;
import com.heytap.onepush.connect.track.TrackConfig;
import com.heytap.onepush.connect.tools.ThreadPools;
import com.heytap.welsaria.ip.model.IPItem;
import androidx.annotation.VisibleForTesting;
import welsaria.WelsaRiaInitializer;
import timing.MixTime;
import timing.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描    述: 长链接客户端
 */
public class ConnectClient {

    public static final String TAG = "ConnectClient";
    public static final long RETRY_DELAY_MS = 1000L;
    /**
     * Threshold of 2000 ms that NetworkListener compares elapsed times against, in onLosing and
     * twice in onLost.
     */
    public static final long VALIDATE_TIMEOUT_MS = 2000L;
    public static ApiParams ipCache = new ApiParams();
    /**
     * Captured once when the class loads. NetworkListener.onLost skips onNetworkChanged during the
     * first 2000 ms after that, but only if the client is started and the network is unchanged.
     */
    public static final MixTime initTime = MixTime.now();
    /**
     * Written by NetworkListener.onLost, and only when more than VALIDATE_TIMEOUT_MS has passed
     * since networkValidateTime.
     */
    public static MixTime lastNetworkChangeTime = MixTime.now();
    /**
     * Reset on every NetworkListener.onLost. onLosing measures its delay from this time.
     */
    public static MixTime networkStartTime = MixTime.now();
    /**
     * Set by NetworkListener.onAvailable. onLost checks it before it updates
     * lastNetworkChangeTime.
     */
    public static MixTime networkValidateTime = MixTime.now();

    /** 连接实例 */
    public final RealConnection realConnection;
    /**
     * Chooses addresses from the address provider below. getLocalConnectResult and
     * getTestConnectResult query it directly.
     */
    public final RouteSelector2 connectionHandler;
    public final NetworkCallback networkCallback;
    /**
     * MessageManager is added as its listener in the constructor, before the dispatcher is handed
     * to RealConnection.
     */
    public final EventDispatcher<NettyMessage> eventSubject = new EventDispatcher<>();
    public final WatchDog eventLoop;
    /**
     * One CallEventListener, built on the WatchDog, is shared by both the route selector and the
     * RealConnection.
     */
    public final CallEventListener heartbeatConfig;

    /** 保存当前网络信息 */
    public NetworkInfo2 networkInfo = null;
    /** 是否启动连接 */
    public volatile boolean started = false;

    /**
     * 参数类构造
     */
    public ConnectClient(ConnectParams params) {
        // The params argument is not read, so construction is the same as with the no-arg
        // constructor.
        this();
    }

    public ConnectClient() {
        // Records every reported outcome, success or failure, in IpManager under the address's
        // source and connection.
        AddressProvider addressProvider = new AddressProvider() {
            @Override
            public void onAddressFailure(Address2 address, ConnectResult
                    result) {
                ConsoleLog.logInfo("onAddressStateChanged address: " + address + ", success: " +
                        result.isSuccess());

                IpManager.Holder.getInstance().recordIp(address.getSource(), address
                        .getConnection(), result);
            }

            // Takes a fresh NetworkInfo2 snapshot and asks IpManager for that network's IP list.
            // Each IPItem is wrapped in an Address2 in the same order, and the count and elapsed
            // time are logged. An empty IP list gives an empty result.
            @Override
            public List<Address2> resolveAddresses(ConnectSession session) {
                long startTime = System.currentTimeMillis();
                Context context = AppContextHolder.getContext();
                NetworkInfo2 networkInfo = new NetworkInfo2(context);
                List<IPItem> ipList = IpManager.Holder.getInstance().getIpList(networkInfo);
                List<Address2> result = new ArrayList<>(ipList.size());
                for (IPItem item : ipList) {
                    Address2 address = new Address2(item);
                    result.add(address);
                }

                long cost = System.currentTimeMillis() - startTime;
                ConsoleLog.logInfo("reGet ipList size: " + result.size() + ", net: " + networkInfo
                        .id + ", cost: " + TimeUtils.formatDuration(cost));
                return result;
            }
        };

        // Construction order matters. The WatchDog must exist before the CallEventListener, and
        // that listener must exist before the selector and the connection that take it. The
        // network callback is registered only after realConnection is assigned, because
        // NetworkListener dereferences it on every callback.
        eventLoop = WatchDog.getInstance();
        heartbeatConfig = new CallEventListener(eventLoop);
        connectionHandler = new RouteSelector2(addressProvider, heartbeatConfig);
        eventSubject.addListener(MessageManager.getInstance());
        realConnection = new RealConnection(connectionHandler, eventSubject, heartbeatConfig);
        networkCallback = new NetworkListener(this);
        StatusTracker.register(networkCallback);

        eventLoop.onStartup();
    }

    /**
     * 单例类
     */
    public static class SingletonHolder {

        /**
         * Created when SingletonHolder is first initialized, which the JVM does exactly once even
         * if several threads call getInstance at the same time.
         */
        public static final ConnectClient INSTANCE = new ConnectClient();

        public static ConnectClient getInstance() {
            return INSTANCE;
        }
    }

    @VisibleForTesting
    public void startLocalTest() {
        // When WelsaRia is already initialized, this reconnects with the "local_test" reason,
        // which ConnectSession.isStartReason accepts. Otherwise it only starts lazy
        // initialization, and this call makes no reconnect.
        Context context = AppContextHolder.getContext();
        if (WelsaRiaInitializer.isInitialized()) {
            realConnection.reconnectWithReason("local_test");
        } else {
            WelsaRiaInitializer.doLazyInit(context, false);
        }
    }

    /**
     * 设置心跳开关
     */
    @VisibleForTesting
    public void setHeartbeatEnabled(boolean enabled) {
        // These hooks write static fields shared across the process. A change therefore reaches
        // every reader of HeartbeatConfig or ConnectConfig, not just this instance.
        HeartbeatConfig.outerFixedEnabled = enabled;
    }

    /**
     * 设置心跳开关
     */
    @VisibleForTesting
    public void setDebugEnabled(boolean enabled) {
        HeartbeatConfig.debugEnabled = enabled;
    }

    /**
     * 设置心跳开关
     */
    @VisibleForTesting
    public void setHeartbeatBackground(boolean enabled) {
        ConnectConfig.debugMode = enabled;
    }

    /**
     * 设置心跳类型
     */
    @VisibleForTesting
    public void setHeartbeatType(byte type) {
        ConnectConfig.stateFlags = type;
    }

    /**
     * 设置心跳参数
     */
    @VisibleForTesting
    public void setHeartbeatParams(long interval, long timeout, int retry) {
        // The interval is stored unconditionally, but timeout and retry are kept only when
        // positive. Zero or a negative value leaves the previous setting in place. For example,
        // (240, 10, 3) logs an interval of 240 s, a response timeout of 10 s + 500 ms = 10.5 s,
        // and 3 probes.
        HeartbeatConfig.fixedPingIntervalSeconds = interval;
        if (timeout > 0) {
            HeartbeatConfig.responseTimeoutSeconds = timeout;
        }

        if (retry > 0) {
            HeartbeatConfig.sentRetryTimes = retry;
        }

        ConsoleLog.logInfo(String.format(Locale.US, "Heartbeat outset interval: %s, response timeout: %s, probes:%d.", TimeUtils.formatDuration(HeartbeatConfig
                .fixedPingIntervalSeconds * 1000L), TimeUtils.formatDuration((HeartbeatConfig
                .responseTimeoutSeconds) * 1000L + 500L), HeartbeatConfig
                .sentRetryTimes));
    }

    /**
     * 设置心跳参数
     */
    @VisibleForTesting
    public void setHeartbeatFlagD(boolean enabled) {
        ConnectConfig.forceConnect = enabled;
    }

    /**
     * 设置心跳参数
     */
    @VisibleForTesting
    public void setHeartbeatFlagC(boolean enabled) {
        ConnectConfig.connectEnabled = enabled;
    }

    /**
     * 设置心跳参数
     */
    @VisibleForTesting
    public void setTrackUnionParams(int count, int interval) {
        // Values that are not positive are ignored. The interval is given in seconds and converted
        // to milliseconds in long arithmetic, so 60 becomes 60000 with no int overflow.
        if (count > 0) {
            TrackConfig.RECONNECT_INTERVAL_SECONDS = count;
        }

        if (interval > 0) {
            TrackConfig.TRACK_WINDOW_MILLIS = interval * 1000L;
        }

        Logger2.debugWithTag(TAG, String.format(Locale.US, "Track union count: %s, period: %s.", TrackConfig
                .RECONNECT_INTERVAL_SECONDS, TimeUtils.formatDuration(TrackConfig.TRACK_WINDOW_MILLIS)));
    }

    /**
     * 长链开关
     */
    @VisibleForTesting
    public void setLongLinkEnabled(boolean enabled) {
        HeartbeatConfig.stableMode = enabled;
    }

    /**
     * 禁用应用
     */
    public void disableService() {
        // Disconnects first, then makes the same keepAlive("service_prohibited") call that
        // LongLinkManager.restoreConnection makes.
        realConnection.disconnect("service_disable");
        WelsaRiaFatalHelper.SingletonHolder.INSTANCE.keepAlive("service_prohibited");
    }

    /**
     * 本地断开连接
     */
    @VisibleForTesting
    public void disconnectLocal() {
        // The reason string matches the prefix that ConnectSession.isLocalDisconnect tests for.
        realConnection.closeAsync("local_disconnect");
    }

    public static RealConnection getRealConnection(ConnectClient instance) {
        return instance.realConnection;
    }

    public static NetworkInfo2 getNetworkInfo(ConnectClient instance) {
        return instance.networkInfo;
    }

    public static boolean isStarted(ConnectClient instance) {
        return instance.started;
    }

    public static WatchDog getEventLoop(ConnectClient instance) {
        return instance.eventLoop;
    }

    /**
     * These timing accessors are static and shared by all instances. NetworkListener reads and
     * sets them through here.
     */
    public static MixTime getNetworkStartTime() {
        return networkStartTime;
    }

    public static MixTime getNetworkValidateTime() {
        return networkValidateTime;
    }

    public static void setNetworkInfo(ConnectClient instance, NetworkInfo2 networkInfo) {
        instance.networkInfo = networkInfo;
    }

    public static void setNetworkStartTime(MixTime networkStartTime) {
        ConnectClient.networkStartTime = networkStartTime;
    }

    public static void setNetworkValidateTime(MixTime networkValidateTime) {
        ConnectClient.networkValidateTime = networkValidateTime;
    }

    /**
     * 获取连接实例
     */
    public Connection2 getRealConnectionHandle() {
        return realConnection;
    }

    public static ApiParams getIpCache() {
        return ipCache;
    }

    public static void setIpCache(ApiParams ipCache) {
        ConnectClient.ipCache = ipCache;
    }

    public static ConnectClient getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 调用此方法，获取长链连接结果
     */
    @VisibleForTesting
    public Address2 getLocalConnectResult() {
        return connectionHandler.getCurrentAddress();
    }

    /**
     * 调用此方法，获取测试地址信息
     */
    @VisibleForTesting
    public Address2 getTestConnectResult() {
        // Each call builds a new ConnectSession with the "local_test" reason and its own generated
        // id, then asks the selector for its next address.
        return connectionHandler.nextAddress(new ConnectSession(("local_test")));
    }

    /**
     * 获得设备id
     *
     * @return 设备id
     */
    @VisibleForTesting
    public String getDeviceId() {
        return realConnection.getHeartbeatTag();
    }

    /**
     * 深睡模式切换
     */
    public final void onDeepSleepChanged() {
        realConnection.disconnect("deep_sleep_changed");
    }

    /**
     * 深睡监听
     */
    public void startOnDeepSleep() {
        // Runs the deep-sleep disconnect on the default pool rather than on the caller's thread.
        ThreadPools.executeDefault(this::onDeepSleepChanged);
    }

    public void onLocalDisconnect() {
        realConnection.onDeviceActivated();
    }

    public int getChannelCount() {
        return realConnection.pingAccelerate();
    }

    /**
     * 向服务端发消息
     *
     * @param byteMessage 待发送的消息
     */
    public void sendPacket(ByteMessage byteMessage) {
        realConnection.send(byteMessage);
    }

    public void sendMessage(MetaMessage byteMessage) {
        realConnection.sendMessage(byteMessage);
    }

    /**
     * 启动连接
     */
    public void startConnect(Context context, boolean isStart) {
        // Does nothing when the network lacks internet capability, and started keeps its old value
        // in that case. Otherwise started is set before the reconnect is requested, using
        // "process_start" or "lazy_start", both of which ConnectSession.isStartReason recognises.
        if (NetworkUtil.hasInternetCapability(context)) {
            Logger2.debugWithTag(TAG, "Start connect, processStart: " + isStart);
            started = true;
            realConnection.reconnectWithReason(isStart ? "process_start" : "lazy_start");
        }
    }
}
