/*
 * Initializes the WelsaRia library once per process with this app's device info, registration,
 * cipher and message transmit providers.
 */
package app.welsaria;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import app.log.McsLog;
import app.push.dispatch.MessageTransmitProxy;

import welsaria.WelsaRiaInitializer;

public class WelsaRiaWrapper {
    public static final String TAG = "WelsaRiaWrapper";

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The synchronized static method serializes callers, so two threads cannot both pass the
     * check. The flag is set only after initWelsaRia returns, so if it throws, the next call tries
     * again.
     */
    public synchronized static void initWelsaRia(Context context) {
        if (initialized.get()) {
            return;
        }

        WelsaRiaInitializer.initWelsaRia(context, new LegacyDeviceInfoProvider(context), new AppRegisterProvider(),
                new AesMessageParser(), new MessageTransmitProxy());

        initialized.set(true);
        McsLog.debugTagged(TAG, "WelsaRiaWrapper init");
    }
}
