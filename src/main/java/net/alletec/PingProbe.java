/*
 * Tests whether a host answers InetAddress.isReachable within 3 seconds and reports a Boolean
 * under the source "Ping". An empty host, a failed name lookup or any other error gives false with
 * rtt 0. A zero rtt therefore does not tell these cases apart.
 */
package net.alletec;

import android.os.SystemClock;
import android.text.TextUtils;

import app.log3.Logger2;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingProbe implements Probe<String, ProbeResult<Boolean>> {

    public static boolean ping(InetAddress address) {
        try {
            // Any exception from isReachable counts as unreachable.
            boolean reachable = address.isReachable(3000);
            Logger2.verboseWithTag(TAG, "ping " + address + " result: " + (reachable ? "success" : "failed"));
            return reachable;
        } catch (Throwable ignore) {
            return false;
        }
    }

    public final ProbeResult<Boolean> pingHost(@Nullable String host) throws UnknownHostException {
        // A null or empty host returns at once, with no lookup.
        if (TextUtils.isEmpty(host)) {
            return ProbeResult.create("Ping", host, Boolean.FALSE, 0);
        }
        long startTime = SystemClock.elapsedRealtime();
        // An UnknownHostException propagates to probe, which turns it into false with rtt 0. On
        // success the rtt includes both the lookup and the ping.
        InetAddress address = InetAddress.getByName(host);
        boolean reachable = ping(address);
        long endTime = SystemClock.elapsedRealtime();
        return ProbeResult.create("Ping", host, reachable, endTime - startTime);
    }

    @Override
    public ProbeResult<Boolean> probe(String host) {
        try {
            return pingHost(host);
        } catch (Throwable ignore) {
        }
        return ProbeResult.create("Ping", host, Boolean.FALSE, 0);
    }
}
