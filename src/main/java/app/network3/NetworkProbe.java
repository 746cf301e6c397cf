/*
 * Decides whether the network is usable by trying up to three checks in order and stopping at the
 * first success. The checks are the platform's connectivity state, a root DNS ping, and then the
 * HTTP 204 endpoints. One shared instance is exposed through Holder.
 */
package app.network3;

import app.context.AppContextHolder;
import app.network2.NetworkUtil;

import java.util.List;

import net.alletec.ProbeResult;

public class NetworkProbe {

    public final Generate204Checker generate204Checker = new Generate204Checker();
    public final RootDnsChecker rootDnsChecker = new RootDnsChecker();

    public NetworkProbe() {
    }

    public boolean checkNetwork(NetworkReport report) {
        return runChecks(report.getReports(), report.dnsFlag, report.tcpEnabled, report.udpEnabled);
    }

    public boolean runChecks(List<ProbeResult<?>> reports, boolean isNeedNeg, boolean isNeedRoot, boolean isNeedgenerate204) {
        // Each check runs only if its flag is set and every earlier enabled check failed, and with
        // all flags false the result is false. checkNetwork passes dnsFlag, tcpEnabled and
        // udpEnabled to these three flags in that order.
        return (isNeedNeg && NetworkUtil.isRealConnected(AppContextHolder.getContext()))
                || (isNeedRoot && rootDnsChecker.probeRootServers(reports))
                || (isNeedgenerate204 && generate204Checker.probeRandomEndpoints(reports));
    }

    public static class Holder {

        public static final NetworkProbe INSTANCE = new NetworkProbe();

        public static NetworkProbe getInstance() {
            return INSTANCE;
        }
    }

    public static NetworkProbe getInstance() {
        return Holder.getInstance();
    }
}
