package app.push.channel;

import com.heytap.onepush.connect.tools.ThreadPools;

import app.context.AppContextHolder;
import app.log3.Logger2;

/**
 * Acts on the connect replies that turn the device away: a disabled device asks the server whether
 * this version may still connect, a blacklisted one blocks the running version at once.
 */
public class PushTaskConfigCollector {

    public static final String TAG = "PushTaskConfig";

    public static class InstanceHolder {
        public static final PushTaskConfigCollector INSTANCE = new PushTaskConfigCollector();
    }

    public static PushTaskConfigCollector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void onDeviceDisabled() {
        Logger2.fatalWithTag(TAG, "onDeviceDisabled");
        // The check blocks on its request, so it leaves the caller's thread.
        ThreadPools.runAsync(() -> DeviceChecker.checkDeviceEnabled(AppContextHolder.getContext(), "device_disable"));
    }

    public void onDeviceBlacklisted() {
        Logger2.fatalWithTag(TAG, "onDeviceBlacklisted");
        PushConfigManager.getInstance().blacklistCurrentVersion();
    }
}
