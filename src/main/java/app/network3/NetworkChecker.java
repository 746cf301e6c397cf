/*
 * Runs connectivity checks and reports the outcome through a callback. startCheckSync builds a
 * NetworkReport, asks the shared NetworkProbe whether the network works, and calls back with that
 * answer. When the memory-watcher switch is on, it then hands the same report to a pool thread for
 * a slower diagnostic pass. rerunDetection fills the report with the IP list, device network
 * details, and DNS, TCP and HTTP probe results, then logs it as JSON.
 */
package app.network3;

import android.content.Context;

import app.config3.ServerHosts;
import app.context.AppContextHolder;
import app.iplist.IpManager;
import app.net.HttpClientHolder;
import app.thread.AppExecutor;

import com.heytap.onepush.connect.tools.ThreadPools;
import com.heytap.welsaria.ip.model.IPItem;

import ip.source.NetworkIpSource;

import java.net.UnknownHostException;
import java.util.List;

import app.log3.Logger2;
import evbetra.MemoryWatcherSwitch;
import net.alletec.DnsOverHttpsProbe;
import net.alletec.DnsSystemProbe;
import net.alletec.HttpStatusProbe;
import net.alletec.NetworkDetector;
import net.alletec.NetworkInfo2;
import net.alletec.TcpPingProbe;

public class NetworkChecker {

    public static final String TAG = "NetworkChecker";

    public static List dnsLookup(String hostname) throws UnknownHostException {
        // Resolution goes through the shared HTTP client's DNS, and an UnknownHostException
        // propagates to the caller.
        return HttpClientHolder.getInstance().getClient().dns().lookup(hostname);
    }

    public static void startCheckInBackground(final String reason, final ResultCallback callback) {
        // The callback then runs on the executor's thread, not the caller's.
        AppExecutor.getInstance().execute(() -> startCheckSync(reason, callback));
    }

    public static void startCheckSync(final String reason, final ResultCallback callback) {
        Logger2.verboseWithTag(TAG, "startCheck reason: " + reason);
        final NetworkReport report = new NetworkReport(reason);
        final boolean connected = NetworkProbe.Holder.getInstance().checkNetwork(report);
        // The callback fires before the diagnostic pass is scheduled, so callers do not wait for
        // it.
        callback.onResult(connected);
        if (connected) {
            // Network available,print report info
            Logger2.debugWithTag(TAG, "Check network available \n" + report.getReportText());
        }
        if (MemoryWatcherSwitch.isEnabled()) {
            // Switch enabled, run the detailed detection in background
            ThreadPools.executeDefault(() -> rerunDetection(report));
        }
    }

    public static void rerunDetection(NetworkReport report) {
        try {
            Context context = AppContextHolder.getContext();
            app.network2.NetworkInfo2 networkInfo = new app.network2.NetworkInfo2(context);
            String pilotHost = ServerHosts.pilotHost();
            String url = NetworkIpSource.buildUrlBuilder().toString();
            List<IPItem> items = IpManager.Holder.getInstance().queryIpList(networkInfo, false, report);
            // This sets ipHost, ipUrl and ipPorts, which the probes below read, so it must come
            // first.
            report.setIpInfo(pilotHost, url, items);
            NetworkInfo2 detail = NetworkDetector.detect(context);
            report.setDetail(detail);
            // Both DNS probes target the pilot host set above, and the second one resolves through
            // SystemDnsLookup.
            report.addReport(new DnsSystemProbe().probe(report.ipHost));
            report.addReport(new DnsOverHttpsProbe(new SystemDnsLookup()).probe(report.ipHost));
            report.addReports(new TcpPingProbe().probe(report.ipPorts));
            report.addReport(new HttpStatusProbe().probe(report.ipUrl));
        } catch (Throwable e) {
            // Any failure skips the remaining probes but keeps the results gathered so far, and
            // the report is still logged below.
            Logger2.errorWithTagAndCausePlain(TAG, "Detect error", e);
        }
        Logger2.warnWithTag(TAG, "====== Network report ======\n" + report.toJsonString());
    }

    /**
     * 检查系统网络连接的可用性的结果接口回调
     */
    public interface ResultCallback {
        /**
         * 返回检查结果
         *
         * @param connected 网络是否连通
         */
        void onResult(boolean connected);
    }
}
