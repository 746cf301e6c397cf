package com.heytap.mcs.biz.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MessageProcessManagerTest {

    /** A VoIP cancel that comes while the message process is unbound is queued and reaches it once it connects. */
    @Test
    public void queuedVoipCancelReachesTheServiceOnConnect() throws Exception {
        final CountDownLatch delivered = new CountDownLatch(1);
        final AtomicReference<VOIPCancelMessageModel> received = new AtomicReference<>();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageDealService.class),
                new MessageDealService.MessageProcessBinder(null) {
                    @Override
                    public void handleVoipCancel(VOIPCancelMessageModel model) {
                        received.set(model);
                        delivered.countDown();
                    }
                });
        VOIPCancelMessageModel cancel = new VOIPCancelMessageModel();
        cancel.globalId = "g-voip-cancel";
        cancel.packageName = "com.example.app";

        MessageProcessManager.getInstance().handleVoipCancel(cancel);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(delivered.await(10, TimeUnit.SECONDS));
        assertEquals("g-voip-cancel", received.get().globalId);
    }
}
