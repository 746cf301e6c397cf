/*
 * Resolves a host through the injected DnsResolver and reports the found addresses as one
 * comma-joined string, with the query, the elapsed milliseconds and the source tag
 * "DNS_OVER_HTTPS". Lookup failures are swallowed, so a failed lookup still yields a result whose
 * value is null.
 */
package net.alletec;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class DnsOverHttpsProbe implements Probe<String, ProbeResult<String>> {

    public interface DnsResolver {
        List<InetAddress> lookup(String host) throws UnknownHostException;
    }

    public final DnsResolver resolver;

    public DnsOverHttpsProbe(@NonNull DnsResolver resolver) {
        this.resolver = resolver;
    }

    public final String joinAddresses(@Nullable List<InetAddress> ia) {
        if (ia == null) return null;
        StringBuilder sb = new StringBuilder();
        for (InetAddress a : ia) {
            // A comma is added only before the second and later entries.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(a.toString());
        }
        return sb.toString();
    }

    @Override
    public ProbeResult<String> probe(String input) {
        ProbeResult<String> result = new ProbeResult<>();
        long startTime = SystemClock.elapsedRealtime();
        List<InetAddress> addresses = null;
        // Any Throwable leaves addresses null, so the result is null, which sets a failure apart
        // from an empty list ("").
        try {
            addresses = resolver.lookup(input);
        } catch (Throwable ignore) {
        } finally {
            // The finally block fills every field whether the lookup succeeded or not; rtt is
            // measured on the monotonic elapsed-realtime clock.
            long endTime = SystemClock.elapsedRealtime();
            result.source = "DNS_OVER_HTTPS";
            result.query = input;
            result.rttMillis = endTime - startTime;
            result.result = joinAddresses(addresses);
        }
        return result;
    }
}
