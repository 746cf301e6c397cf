package com.heytap.mcs.init.receiver;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.heytap.mcs.McsApplicationTest;
import com.heytap.mcs.PushDeliveryTest;
import com.heytap.push.codec.mqtt.MqttMessageType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (the instrumented packages set it apart), so that the connection's
// singletons start here.
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = {"pushserver", "statserver"})
public class NetReceiverTest {
    final PushDeliveryTest delivery = new PushDeliveryTest();

    @After
    public void tearDown() {
        delivery.tearDown();
    }

    /**
     * The network drops, and the connection with it, and comes back, each time with the
     * connectivity broadcast that Android sends: the long connection is built anew to the push
     * server and its heartbeat armed again, with no alarm fired.
     */
    @Test
    public void networkBackRebuildsConnection() throws Exception {
        delivery.startConnected(PushDeliveryTest.TARGET);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkInfo info = cm.getActiveNetworkInfo();
        NetworkCapabilities validated = cm.getNetworkCapabilities(network);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance());
        delivery.server.client.close().sync();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        McsApplicationTest.awaitIdle();
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkCapabilities(network, validated);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(delivery.next(MqttMessageType.CONNECT));
        assertNotNull(PushDeliveryTest.heartbeatAlarm());
    }
}
