package welsaria;

import android.content.Context;

import com.heytap.onepush.connect.ConnectClient;
import com.heytap.onepush.connect.LongLinkManager;
import com.heytap.onepush.connect.track.EventTracker;
import com.heytap.onepush.connect.tools.ThreadPools;
import com.heytap.onepush.message.parser.StringCipher;

import androidx.annotation.WorkerThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.AppContextHolder;

import app.deviceid.DeviceIdManager;

import app.freeze.WelsaRiaFatalHelper;

import app.log3.Logger2;

import app.monitor.DeviceMonitorSetup;

import app.push.PushConfigProvider;
import app.push.PushMessageHandler;
import app.push.OneLogDelegate;

import app.push.channel.ChannelManager;
import app.push.channel.PushConfigManager;

import app.push.dispatch.MessageManager;

import app.push.handler.HandlerManager;
import app.push.handler.MessageHandlers;


import frequencylimit.CrashLimitHandler;
import frequencylimit.StartupLimiter;

import evbetra.MemoryWatcher;
import evbetra.MemoryWatcherSwitch;

import tangram.cloudconfig.BatchJsonHelper;
import tangram.cloudconfig.ChannelNotifier;

import timing.TimeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the initialization logic for the WelsaRia push service.
 */
public class WelsaRiaInitializer {

    public static final String TAG = "WelsaRiaInit";

    /**
     * An atomic boolean to ensure that the lazy part of initialization is performed
     * only once.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    // region Early Startup Path

    /**
     * Starts the initialization process, checking if the long link can be reconnected.
     *
     * @param context The application context.
     */
    public static void startInit(Context context, boolean wait) {
        // With reconnect disabled, lazy init is postponed until the restore callback. That
        // callback also checks isNetworkAllowed.
        if (!LongLinkManager.canReconnect()) {
            Logger2.errorWithTagPlain(TAG, "WelsaRia Long link is disabled!");
            LongLinkManager.restoreConnection(() -> restoreLongLink(context));
            return;
        }
        doLazyInit(context, wait);
    }

    /**
     * Initializes the core WelsaRia components.
     */
    public synchronized static void initWelsaRia(@NonNull Context context, @NonNull PushConfig config,
                                                @Nullable PushConfigProvider connector,
                                                @Nullable StringCipher stringParser,
                                                @NonNull PushMessageHandler messageHandler) {
        // The flag is set only at the end of doLazyInit, so this returns early only after the lazy
        // part has finished.
        if (initialized.get()) {
            return;
        }
        // Context, facade and handler are set up synchronously before initCore is queued, so the
        // background steps can rely on them.
        AppContextHolder.init(context);
        PushServiceFacade.InstanceHolder.getInstance().setup(connector, stringParser);
        HandlerManager.Holder.getInstance().setMessageHandler(messageHandler);

        ThreadPools.executeDefault(() -> initCore(context, config));
    }

    /**
     * Applies the configured log level and initializes logging asynchronously.
     */
    public static void initDeferred(Context context, PushConfig config) {
        // The level is applied at once so the rest of init logs at it. The printer is swapped in
        // later, off this thread.
        Logger2.setMinimumLoggingLevel(Logger2.resolveLevel(config.getPriority()));
        ThreadPools.runAsync(() -> initLogging(context, config));
    }

    /**
     * Starts the memory watcher if it is enabled.
     */
    public static void runPendingTask(Context context) {
        if (MemoryWatcherSwitch.isEnabled()) {
            new MemoryWatcher(context).start();
        }
    }

    /**
     * Checks if the push service has been initialized.
     *
     * @return True if the service is initialized, false otherwise.
     */
    public static boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Attempts to restore the long-polling connection.
     */
    public static void restoreLongLink(Context context) {
        if (!LongLinkManager.isNetworkAllowed()) {
            Logger2.errorWithTagPlain(TAG, "WelsaRia Long link restore but service disabled!");
            return;
        }
        doLazyInit(context, false);
    }

    // endregion

    // region Core Initialization Steps

    /**
     * Contains the core logic for initializing all push components.
     */
    public static void initCore(Context context, PushConfig config) {
        final long startTime = System.currentTimeMillis();

        // Device id, channel and config load before initComponents, which reaches doLazyInit and
        // starts the connection. The channel notification comes after that.
        initDeferred(context, config);
        DeviceIdManager.Holder.getInstance().init(config);
        ChannelManager.InstanceHolder.getInstance().init(config);
        PushConfigManager.getInstance().loadConfig();
        EventTracker.getInstance().scheduleNetworkCallback();
        initComponents(context);
        ChannelNotifier.notifyChannel(context, false);

        final long totalCost = System.currentTimeMillis() - startTime;
        Logger2.fatalWithTag(TAG, "WelsaRia init total cost: " + TimeUtils.formatDuration(totalCost));
    }

    /**
     * Initializes the logging system.
     */
    public static void initLogging(Context context, PushConfig config) {
        final boolean enableHLog = PushConfigManager.getInstance().getBoolean("enable_hlog_init", false);
        Logger2.warnWithTag(TAG, "HLog Init enabled: " + enableHLog);
        if (enableHLog) {
            final OneLogDelegate printer = new OneLogDelegate(0);
            printer.init(context, config, TAG);
            Logger2.setPrinter(printer);
        }

        // The method reference reads the priority again each time the switch is checked.
        Logger2.observeLogSwitch(context, config::getPriority);
        Logger2.fatalWithTag(TAG, "WelsaRia git hash: " + BuildConfig.GIT_HASH + ", built on " + BuildConfig.BUILD_TIME);
    }

    /**
     * Starts the process of establishing a connection to the push server.
     */
    @WorkerThread
    public static void lazyInit(Context context) {
        doLazyInit(context, false);
    }

    /**
     * Performs the single, lazy initialization of core push components.
     */
    public synchronized static void doLazyInit(Context context, boolean wait) {
        // Already initialised: only reconnect. Because the flag is set last, an exception in the
        // steps below leaves it false, and the next call runs every step again.
        if (initialized.get()) {
            ConnectClient.getInstance().startConnect(context, wait);
            return;
        }

        // Init message manager
        MessageManager.getInstance().init();

        // Connect to the push server
        ConnectClient.getInstance().startConnect(context, wait);

        // Device Monitors
        DeviceMonitorSetup.registerDeviceMonitorAsync(context);
        WelsaRiaFatalHelper.SingletonHolder.INSTANCE.registerListener();

        // Other component initializers
        MessageHandlers.init();

        runPendingTask(context);

        BatchJsonHelper.process(context, false);

        Logger2.fatalWithTag(TAG, "WelsaRia lazyInit done!");
        initialized.set(true);
    }

    /**
     * Initializes various supporting components.
     */
    public static void initComponents(Context context) {
        CrashLimitHandler.init(context);
        StartupLimiter.init(context);
        // Passes wait=true; lazyInit and restoreLongLink pass false.
        startInit(context, true);
    }

    // endregion
}
