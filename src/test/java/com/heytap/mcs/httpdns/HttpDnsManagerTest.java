package com.heytap.mcs.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.heytap.env.TestEnv;
import com.heytap.mcs.McsApplicationTest;
import com.heytap.mcs.httpdns.host.HostConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import dnsserver.DnsServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "dnsserver")
public class HttpDnsManagerTest {
    final DnsServerStub dns;

    public HttpDnsManagerTest() throws Exception {
        dns = new DnsServerStub();
        System.setProperty(TestEnv.HTTPDNS_URL, dns.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(TestEnv.HTTPDNS_URL);
        dns.close();
    }

    /** Waits until no request is in flight and the DNS server has been asked nothing for a while. */
    private void awaitQuiet() throws InterruptedException {
        // An empty answer's retry is queued with requesting already cleared: a retry is pending while the count runs.
        for (int n = -1; n != dns.requests.size() || HttpDnsManager.getInstance().requesting || HttpDnsManager.getInstance().retryCount.get() != 0; ) {
            n = dns.requests.size();
            Thread.sleep(500);
        }
    }

    /**
     * An answer that names no host is refused, the pool stays empty, and the manager asks again
     * while the network is validated, three times in all; the next request still goes out, and
     * its answer fills the pool.
     */
    @Test
    public void emptyAnswerIsRefusedAndAskedThreeTimes() throws Exception {
        McsApplicationTest.awaitStartup();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        HttpDnsManager manager = HttpDnsManager.getInstance();
        awaitQuiet();
        int before = dns.requests.size();

        manager.requestDns(false);
        awaitQuiet();
        assertEquals(before + 3, dns.requests.size());
        assertTrue(manager.ipPool.getIpList().isEmpty());

        dns.put(HostConstants.LONG_PUSH_HOST, "127.0.0.1", 8443);
        manager.requestDns(false);
        // requesting is cleared before the answer's addresses reach the pool.
        for (int i = 0; i < 1200 && manager.ipPool.getIpList().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("127.0.0.1:8443", manager.getChosenIp().toLogString());
    }
}
