package com.heytap.mcs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;

import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.utils.TaskExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class McsApplicationTest {

    /** The start flags are static: clear them so that each test's application starts anew. */
    @After
    public void clearStartFlags() throws Exception {
        for (String name : new String[] {"started", "pushStarted"}) {
            Field flag = McsApplication.class.getDeclaredField(name);
            flag.setAccessible(true);
            flag.setBoolean(null, false);
        }
    }

    /** Waits until the program's startup tasks have run and the main looper is idle. */
    public static void awaitStartup() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.executeOnStartup(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manifest's application starts the core and registers its receivers on an unlocked device. */
    @Test
    public void startsCoreAndReceivers() throws Exception {
        McsApplication app = (McsApplication) RuntimeEnvironment.getApplication();
        awaitStartup();
        assertTrue(McsApplication.isStarted());
        assertTrue(McsCore.getInstance().isStarted());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
    }

    /** Before the first unlock the start waits for the unlock broadcast, which then starts it. */
    @Test
    public void waitsForUnlockBeforeStarting() throws Exception {
        McsApplication app = (McsApplication) RuntimeEnvironment.getApplication();
        awaitStartup();
        clearStartFlags();
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).setUserUnlocked(false);
        app.onCreate();
        awaitStartup();
        assertFalse(McsApplication.isStarted());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(McsApplication.isStarted());
    }
}
