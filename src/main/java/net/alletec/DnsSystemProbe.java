/*
 * Resolves a host through the platform resolver (InetAddress.getAllByName) and reports the
 * addresses as a comma-joined string, tagged "SYSTEM_DNS", with the query and the elapsed
 * milliseconds.
 */
package net.alletec;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import java.net.InetAddress;

public class DnsSystemProbe implements Probe<String, ProbeResult<String>> {

    /**
     * Same joining as the list form: null gives null, an empty array gives "", and entries are
     * separated by commas.
     */
    public final String joinAddresses(@Nullable InetAddress[] ia) {
        if (ia == null) return null;
        StringBuilder sb = new StringBuilder();
        for (InetAddress a : ia) {
            if (sb.length() > 0) sb.append(",");
            sb.append(a.toString());
        }
        return sb.toString();
    }

    @Override
    public ProbeResult<String> probe(String input) {
        ProbeResult<String> result = new ProbeResult<>();
        long startTime = SystemClock.elapsedRealtime();
        InetAddress[] addresses = null;
        try {
            // On any failure addresses stays null, so result is null while rttMillis still holds
            // the measured time rather than -1.
            addresses = InetAddress.getAllByName(input);
        } catch (Throwable ignore) {
        } finally {
            long endTime = SystemClock.elapsedRealtime();
            result.source = "SYSTEM_DNS";
            result.query = input;
            result.rttMillis = endTime - startTime;
            result.result = joinAddresses(addresses);
        }
        return result;
    }
}
