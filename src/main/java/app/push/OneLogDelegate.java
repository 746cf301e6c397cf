/*
 * Logcat printer that also forwards every message to HLog. init configures HLog once per process,
 * using device identifiers from getDeviceInfo. getDeviceInfo prefers DeviceIdManager and falls
 * back to the PushConfig that is passed in.
 */
package app.push;

import android.content.Context;

import com.heytap.log.HLog;
import com.heytap.log.Settings;
import com.heytap.welsaria.devices.DeviceInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import app.data.CodecUtil;
import welsaria.PushConfig;
import app.deviceid.DeviceIdManager;
import app.deviceid.DeviceInfoProvider;
import app.log3.LogcatPrinter;

public class OneLogDelegate extends LogcatPrinter {

    public static final String TAG = "OneLogDelegateWithHLog";

    public static final String APP_NAME = "WelsaRia";

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String APP_SECRET = "ZUWclBhsRb32hCSoWQB7D7q5BQXJRgJPs8x6ROhaZcK=";

    /**
     * Static and shared by all instances, so only the first completed init call configures HLog.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public OneLogDelegate() {}

    public OneLogDelegate(final int ignored) {}

    /**
     * Any exception from DeviceIdManager makes the provider's own device info the answer.
     */
    public static DeviceInfo getDeviceInfo(final DeviceInfoProvider provider) {
        try {
            return DeviceIdManager.getInstance().loadDeviceInfo();
        } catch (final Exception e) {
            return provider.getDeviceInfo();
        }
    }

    public static String getClientId(final PushConfig pushConfig) {
        return getDeviceInfo(pushConfig).getClientId();
    }

    /**
     * Always true, so every level reaches printWithCause; logcat output is filtered there against
     * getLevel(), while HLog receives everything.
     */
    @Override
    public boolean isLoggable(final int level) {
        return true;
    }

    @Override
    public void printMessage(final int level, final String tag, final String message) {
        printWithCause(level, tag, message, null);
    }

    @Override
    public void printWithCause(final int level, final String tag, final String message, final Throwable throwable) {
        if (level >= getLevel()) {
            super.printWithCause(level, tag, message, throwable);
        }
        // Levels 2 to 5 map to verbose, debug, info and warn; any other value, including 6 or
        // anything below 2, goes to error.
        switch (level) {
            case 2:
                HLog.v(tag, formatWithCause(message, throwable));
                break;
            case 3:
                HLog.d(tag, formatWithCause(message, throwable));
                break;
            case 4:
                HLog.i(tag, formatWithCause(message, throwable));
                break;
            case 5:
                HLog.w(tag, formatWithCause(message, throwable));
                break;
            default:
                HLog.e(tag, formatWithCause(message, throwable));
        }
    }

    public void init(final Context context, final PushConfig pushConfig, final String logDirName) {
        if (initialized.get()) {
            return;
        }
        // These providers look up device info on each call instead of capturing it now, so
        // identifiers that become available later are picked up.
        final Settings.IOpenIdProvider openIdProvider = new Settings.IOpenIdProvider() {
            @Override
            public String getDuid() {
                return getDeviceInfo(pushConfig).getDuid();
            }

            @Override
            public String getGuid() {
                return getDeviceInfo(pushConfig).getGuid();
            }

            @Override
            public String getOuid() {
                return getDeviceInfo(pushConfig).getOuid();
            }
        };
        final Settings.ICustomIDProvider idProvider = () -> getClientId(pushConfig);
        // The secret constant is decoded with CodecUtil and turned into a String with the platform
        // default charset. Console output is limited to level 6, while files take everything from
        // level 1.
        final Settings setting = new Settings.Builder(context,
                APP_NAME, APP_ID,
                new String(CodecUtil.decode(APP_SECRET)),
                idProvider,
                openIdProvider)
                .setEnv(0)
                .consoleLogLevel(6)
                .fileLogLevel(1)
                .logNamePrefix(logDirName)
                .build();
        HLog.initHLog(context, setting);
        HLog.setDebug(false);
        // Set only after HLog has been initialised, so if setup throws, a later call tries again.
        initialized.set(true);
    }
}
