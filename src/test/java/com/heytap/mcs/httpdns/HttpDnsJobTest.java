package com.heytap.mcs.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import app.util.DeviceIdStore;
import com.heytap.env.TestEnv;
import com.heytap.mcs.McsApplicationTest;
import com.heytap.mcs.cipher.SHA256Tools;
import com.heytap.mcs.httpdns.host.HostConstants;
import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.mcs.service.McsService;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dnsserver.DnsServerStub;
import pushserver.PushServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"pushserver", "dnsserver"})
public class HttpDnsJobTest {
    final PushServerStub push = new PushServerStub(PushServerStub.Protocol.MQTT);
    final DnsServerStub dns;

    public HttpDnsJobTest() throws Exception {
        dns = new DnsServerStub();
        System.setProperty(TestEnv.HTTPDNS_URL, dns.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.HTTPDNS_URL);
        dns.close();
        push.close();
    }

    /**
     * The push service's start asks the DNS server (the device id hashed); the address it names
     * for the long-connection host becomes the chosen address, and the long connection goes there;
     * the short connection's address becomes that of the short HTTP calls.
     */
    @Test
    public void dnsAnswerLeadsTheLongConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host reports no battery level, which counts as low and holds the connection back.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        DeviceIdStore.saveDeviceId(app, "device-0123456789abcdef01");
        int port = push.start();
        // The device's region lies outside China: the hosts of the overseas servers. The short
        // connection's server isn't called here.
        dns.put(HostConstants.LONG_PUSH_HOST, "127.0.0.1", port);
        dns.put(HostConstants.SHORT_PUSH_HOST, "127.0.0.1", 8443);
        McsApplicationTest.awaitStartup();
        Robolectric.buildService(McsService.class).create();

        IpInfo chosen = null;
        for (int i = 0; i < 1200 && chosen == null; i++) {
            Thread.sleep(50);
            chosen = HttpDnsManager.getInstance().ipPool.getCurrentIp();
        }
        assertNotNull(chosen);
        assertEquals("127.0.0.1:" + port, chosen.toLogString());
        Map<String, String> query = dns.requests.get(dns.requests.size() - 1);
        assertEquals(SHA256Tools.calcSHA256("device-0123456789abcdef01"), query.get("deviceId"));
        assertEquals("https://127.0.0.1:8443", HttpDnsCache.getFormattedHttpUrl());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        for (Object o; (o = push.next(60)) != null; ) {
            if (((MqttMessage) o).fixedHeader().messageType() == MqttMessageType.CONNECT) {
                return;
            }
        }
        throw new AssertionError("no CONNECT at the address the DNS server named");
    }

    /** Each host of one DNS answer keeps only its own addresses in memory. */
    @Test
    public void cacheIpMapKeepsEachHostsOwnAddresses() {
        Map<String, List<IpInfo>> map = new HashMap<>();
        map.put("a.example", Collections.singletonList(IpInfo.parse("10.0.0.1,80,3600,1,x")));
        map.put("b.example", Collections.singletonList(IpInfo.parse("10.0.0.2,80,3600,1,x")));
        HttpDnsCache.cacheIpMap(RuntimeEnvironment.getApplication(), map);
        assertEquals("[10.0.0.1,80,3600,1,x]", HttpDnsCache.memoryCache.get("a.example").toString());
        assertEquals("[10.0.0.2,80,3600,1,x]", HttpDnsCache.memoryCache.get("b.example").toString());
    }
}
