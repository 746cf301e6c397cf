/*
 * Template for HTTP probes: a subclass supplies the source name, reads a value from the
 * connection, and maps a failure to a value. probe opens the connection with 5-second connect and
 * read timeouts and without following redirects. Whatever readResponse or onError returns is
 * stored through accept.
 */
package net.alletec;

import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpProbe<T> implements Probe<String, ProbeResult<T>> {
    public abstract String getProbeName();

    public abstract T onError(Throwable ex);

    public abstract T readResponse(HttpURLConnection conn) throws Exception;

    @Override
    public ProbeResult<T> probe(String input) {
        ProbeResult<T> result = new ProbeResult<>();
        result.source = getProbeName();
        result.query = input;
        long startTime = SystemClock.elapsedRealtime();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(input);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            // Redirects are not followed, so a 3xx response is reported as-is.
            urlConnection.setInstanceFollowRedirects(false);
            // The connection is handed over before it connects, so readResponse may still set the
            // request method.
            result.accept(readResponse(urlConnection));
        } catch (Throwable ex) {
            // Every failure, including a malformed URL or a timeout, is turned into a result value
            // by onError instead of being thrown.
            result.accept(onError(ex));
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Throwable ignore) {
                }
            }
            // The rtt covers opening, reading and disconnecting.
            result.rttMillis = SystemClock.elapsedRealtime() - startTime;
        }
        return result;
    }
}
