/*
 * Measures TCP reachability by opening and closing a socket to each host and port pair, producing
 * one result per pair with its outcome and elapsed milliseconds.
 */
package net.alletec;

import android.os.SystemClock;
import android.util.Pair;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class TcpPingProbe implements Probe<List<Pair<String, Integer>>, List<ProbeResult<Object>>> {
    public static final int TIMEOUT_MS = 3000;

    @Override
    public List<ProbeResult<Object>> probe(List<Pair<String, Integer>> input) {
        List<ProbeResult<Object>> results = new ArrayList<>();
        // Null or empty input returns a single failed result with query "EMPTY" rather than an
        // empty list.
        if (input == null || input.isEmpty()) {
            ProbeResult<Object> r = new ProbeResult<>();
            r.source = "TCPPING";
            r.query = "EMPTY";
            r.result = "failed";
            results.add(r);
            return results;
        }
        for (Pair<String, Integer> p : input) {
            tcpPing(results, p.first, p.second);
        }
        return results;
    }

    public final void tcpPing(List<ProbeResult<Object>> results, String host, int port) {
        ProbeResult<Object> r = new ProbeResult<>();
        r.source = "TCPPING";
        r.query = host + ":" + port;
        // elapsedRealtime is monotonic, so wall-clock changes cannot skew the measured time.
        long startMillis = SystemClock.elapsedRealtime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            r.result = "success";
        } catch (Throwable ignore) {
            r.result = "failed";
        } finally {
            // Timing runs in finally, so failures also get a duration; a timeout gives roughly
            // TIMEOUT_MS, about 3000.
            r.rttMillis = (SystemClock.elapsedRealtime() - startMillis);
            results.add(r);
        }
    }
}
