/*
 * Checks that the export service's accelerate-ping command sends an MQTT PINGREQ over a live push
 * connection. The shared PushDeliveryTest harness opens the connection first. The test then
 * switches the accelerated heartbeat on through ExperimentConfigStore and uses Robolectric shadows
 * so the device reads as provisioned with an internet-capable active network. Next it starts
 * MCSExportService with the command in its intent and asks the harness for the ping. The harness
 * is torn down after every test.
 */
package com.heytap.mcs.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.heytap.mcs.PushDeliveryTest;
import com.heytap.mcs.config.ola.ExperimentConfigStore;
import com.heytap.push.codec.mqtt.MqttMessageType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class MCSExportServiceTest {
    /**
     * One harness per test instance, because JUnit creates a fresh instance of the class for each
     * test method.
     */
    final PushDeliveryTest connection = new PushDeliveryTest();

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the harness's own cleanup always runs
        // after startConnected.
        connection.tearDown();
    }

    /**
     * With the accelerated heartbeat switched on by the experiment config (no quiet interval),
     * the export service's accelerate-ping command pings the server over the live connection.
     */
    @Test
    public void acceleratePingCommandPingsServer() throws Exception {
        connection.startConnected(PushDeliveryTest.TARGET);
        // Both experiment values are written before the service is built, so they are already
        // stored when the command runs.
        ExperimentConfigStore.getInstance().setBooleanData("accelerate_heart_enable", true);
        ExperimentConfigStore.getInstance().setIntData("accelerate_heart_interval", 0);

        // The device is set up and its network reaches the internet.
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), "device_provisioned", 1);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capability object is attached to the network that this same ConnectivityManager
        // reports as active, so a capability check on the active network finds
        // NET_CAPABILITY_INTERNET.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);

        Intent command = new Intent().putExtra(MCSExportService.COMMAND_TYPE_KEY, MCSExportService.ACCELERATE_PING_COMMAND);
        // create() runs the service's onCreate first; startCommand(0, 1) then delivers the intent
        // with no flags and start id 1.
        Robolectric.buildService(MCSExportService.class, command).create().startCommand(0, 1);
        // The test passes only if the harness hands back a PINGREQ message rather than null.
        assertNotNull(connection.next(MqttMessageType.PINGREQ));
    }
}
