package connect.profile;

import androidx.annotation.NonNull;

import app.log3.Logger2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * OkHttp event listener that gives each call a numbered id and logs its lifecycle at verbose level
 * under the longhttp tag. create draws the id from a shared AtomicLong, so ids rise from 1 across
 * all listeners. callStart records the wall-clock start, and callEnd or callFailed records the end
 * time, sets succeeded and logs the elapsed milliseconds.
 */
public class LongHttpEventListener extends EventListener {
    /**
     * Static, so numbering continues across every listener for the life of the process.
     */
    public static final AtomicLong idCounter = new AtomicLong(0);
    public static final String TAG = "longhttp";
    public long callId;
    public String url;
    public long callStartTime;
    /**
     * Set by callEnd or callFailed and paired with callStartTime for the logged cost; a start of
     * 1000 and an end of 1250 log 250ms.
     */
    public long callEndTime;
    public boolean succeeded;

    /**
     * Takes every field so that create can build a listener with a fresh id, zero times and
     * succeeded false.
     */
    public LongHttpEventListener(long base, String url, long callStartTime, long callEndTime, boolean succeeded) {
        this.callId = base;
        this.url = url;
        this.callStartTime = callStartTime;
        this.callEndTime = callEndTime;
        this.succeeded = succeeded;
    }

    public static LongHttpEventListener create() {
        return new LongHttpEventListener(
                idCounter.incrementAndGet(), "",
                0L, 0L, false);
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        // Stored so the terminal events can compute the call's cost.
        this.callStartTime = System.currentTimeMillis();
        Logger2.verboseWithTag(TAG, callId + " callStart: " + call.request().url());
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        super.dnsStart(call, domainName);
        Logger2.verboseWithTag(TAG, callId + " dnsStart: " + domainName);
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        Logger2.verboseWithTag(TAG, callId + " dnsEnd: " + inetAddressList);
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, Protocol protocol, @NonNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Logger2.verboseWithTag(TAG, callId + " connectFailed: " + ioe.getMessage());
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        this.callEndTime = System.currentTimeMillis();
        // OkHttp ends a call with either callEnd or callFailed, so this flag holds the final
        // outcome.
        this.succeeded = false;
        Logger2.verboseWithTag(TAG, callId + " costs " + (callEndTime - callStartTime) + "ms, callFailed: " + ioe.getMessage());
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        this.callEndTime = System.currentTimeMillis();
        this.succeeded = true;
        Logger2.verboseWithTag(TAG, callId + " costs " + (callEndTime - callStartTime) + "ms, callEnd: " + call.request().url());
    }
}
