/*
 * Network callback that ConnectClient registers with StatusTracker. It updates ConnectClient's
 * shared static timing fields and forwards each event to the client's RealConnection and WatchDog.
 * onLost also takes a fresh network snapshot, decides whether to report a change, and queues a
 * RestartTask. The static restoreConnection ensures the device id, refreshes the push
 * configuration and starts the message cache processing.
 */
package com.heytap.onepush.connect;

import android.content.Context;
import android.net.Network;

import app.context.AppContextHolder;
import app.deviceid.DeviceIdManager;
import app.network2.EmptyNetworkCallback;
import app.network2.NetworkInfo2;
import app.push.channel.PushConfigManager;
import app.push.dispatch.WelsariaMessageCacheManager;
import com.heytap.onepush.connect.tools.ThreadPools;
import androidx.annotation.NonNull;
import timing.MixTime;
import timing.TimeUtils;
import app.log3.Logger2;

public class NetworkListener extends EmptyNetworkCallback {

    private final ConnectClient connectClient;

    public NetworkListener(ConnectClient connectClient) {
        super(0);
        this.connectClient = connectClient;
    }

    public static void initStatics() {
        restoreConnection();
    }

    public static void restoreConnection() {
        DeviceIdManager.Holder.getInstance().ensureInitialized();
        PushConfigManager.getInstance().refresh();
        WelsariaMessageCacheManager.startProcess(AppContextHolder.getContext());
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        // Records this time so that onLost can measure how long ago the last onAvailable happened.
        ConnectClient.setNetworkValidateTime(MixTime.now());
        connectClient.realConnection.onNetworkAvailable();
        connectClient.eventLoop.onNetworkLost();
    }

    @Override
    public void onLosing(@NonNull Network network) {
        // Measured from the last onLost. onNetworkValidated is called only after more than 2000
        // ms: 2500 ms triggers it, 1500 ms does not.
        long cost = MixTime.now().elapsedRealtimeSince(ConnectClient.getNetworkStartTime());
        Logger2.debugWithTag(ConnectClient.TAG, "onValidated time: " + TimeUtils.formatDuration(cost));
        if (cost > ConnectClient.VALIDATE_TIMEOUT_MS) {
            connectClient.realConnection.onNetworkValidated();
        }
    }

    @Override
    public void onLost(@NonNull Network network) {
        if (MixTime.now().elapsedRealtimeSince(ConnectClient.getNetworkValidateTime()) >
                ConnectClient.VALIDATE_TIMEOUT_MS) {
            ConnectClient.lastNetworkChangeTime = MixTime.now();
        }

        ConnectClient.networkStartTime = MixTime.now();
        Context context = AppContextHolder.getContext();
        NetworkInfo2 curNetInfo = new NetworkInfo2(context);
        NetworkInfo2 networkInfo = connectClient.networkInfo;

        // Depends on NetworkInfo2.equals. With no earlier snapshot, changed stays false.
        boolean changed = networkInfo != null && !networkInfo.equals(curNetInfo);
        connectClient.networkInfo = curNetInfo;

        long initTimeInterval = MixTime.now().elapsedRealtimeSince(ConnectClient.initTime);

        // Not started means the change is always reported. Started, same network and 1 s after
        // load means it is skipped. The same case 3 s after load is reported with changed false.
        if (!connectClient.started || changed || initTimeInterval > ConnectClient.VALIDATE_TIMEOUT_MS) {
            connectClient.realConnection.onNetworkChanged(changed);
        }

        connectClient.eventLoop
                .onNetworkAvailable();

        // Queued on every onLost, whether or not a change was reported.
        ThreadPools.runAsync(new RestartTask(0));
    }

}
