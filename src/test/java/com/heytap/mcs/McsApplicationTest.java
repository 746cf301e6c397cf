package com.heytap.mcs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;

import app.network2.StatusTracker;

import com.heytap.mcs.receiver.McsReceiver;
import com.heytap.mcs.utils.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.ThreadPoolExecutor;

import welsaria.WelsaRiaInitializer;

@RunWith(RobolectricTestRunner.class)
public class McsApplicationTest {

    /**
     * The host's part, which Android sets and the program only reads: a provisioned device whose
     * user finished setup, a validated network, and its sticky connectivity broadcast, which Android
     * hands each receiver registered for it.
     */
    public static void hostReady() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Readies the host, then waits until the start that the application posted to the main thread
     * and the startup tasks it hands the fixed pool have run, WelsaRia's start included, and the
     * main looper is idle. The
     * start flag is static and the sandbox outlives a test: it is cleared as a new process has it.
     */
    public static void awaitStartup() throws Exception {
        BaseApplication.initialized = false;
        hostReady();
        awaitIdle();
        for (int i = 0; i < 1200 && !WelsaRiaInitializer.isInitialized(); i++) {
            Thread.sleep(50);
        }
        // Android hands a default network callback the current network as it registers; Robolectric only hands on
        // a change. WelsaRia's network monitor registers off the start's thread, maybe after hostReady(): once it
        // has, the network is handed to it again, as Android would have. (It registers once a process, so a later
        // test of the class finds none.)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int i = 0; i < 1200 && WelsaRiaInitializer.isInitialized() && !StatusTracker.initialized.get(); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 40 && shadowOf(cm).getNetworkCallbacks().stream()
                .noneMatch(c -> c.getClass().getName().startsWith(StatusTracker.class.getName())); i++) {
            Thread.sleep(50);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cm.getNetworkCapabilities(cm.getActiveNetwork()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the fixed pool, where the program's broadcasts run their work, is quiet. */
    public static void awaitIdle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtils.getFixedPool();
        for (int i = 0, quiet = 0; i < 1200 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean mcsReceiverTakes(String action) {
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action))) {
            if (r instanceof McsReceiver) {
                return true;
            }
        }
        return false;
    }

    /** The manifest's application runs the initializer, which registers McsReceiver for its actions. */
    @Test
    public void startRunsInitializerAndRegistersReceiver() throws Exception {
        awaitStartup();
        assertTrue(BaseApplication.isInitialized());
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT,
                Intent.ACTION_POWER_CONNECTED, "oplus.intent.action.ACTION_POSTBACK_DOWNLOAD"}) {
            assertTrue(action, mcsReceiverTakes(action));
        }
    }

    /** Before the first unlock the start waits for the unlock broadcast, which then starts it. */
    @Test
    public void waitsForUnlockBeforeStarting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setUserUnlocked(false);
        awaitStartup();
        assertFalse(BaseApplication.isInitialized());
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setUserUnlocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        awaitStartup();
        assertTrue(BaseApplication.isInitialized());
    }
}
