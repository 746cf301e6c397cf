/*
 * Tests reachability by pinging root DNS server addresses, or only a debug address when a debug IP
 * source is configured. A random primary address is pinged first, and a random fallback only if
 * that ping fails. Each ping's result is added to the caller's list.
 */
package app.network3;

import androidx.annotation.NonNull;

import ip.source.DebugIpSource;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import net.alletec.PingProbe;
import net.alletec.ProbeResult;

/**
 * 根服务器网络检查类
 * 使用根域名服务器进行连通性检测
 */
public class RootDnsChecker {

    public static final Random RANDOM = new SecureRandom();
    // 根服务器IP地址
    public static final String[] ROOT_SERVERS = {
        "198.41.0.4",    // A根
        "193.0.14.129",  // K根
        "199.7.83.42",   // L根
        "192.58.128.30"  // J根
    };
    // 首次检测失败后使用的根服务器IP地址
    public static final String[] FALLBACK_ROOT_SERVERS = {
            "192.36.148.17", //i.root-servers.net
            "192.58.128.30", //j.root-servers.net
            "193.0.14.129",  //k.root-servers.net
            "199.7.83.42",   //l.root-servers.net
            "192.5.5.241"    //f.root-servers.net
    };

    public boolean probeRootServers(@NonNull List<ProbeResult<?>> reports) {
        try {
            PingProbe pingProbe = new PingProbe();
            if (DebugIpSource.DebugIpSourceHolder.getInstance().hasAnyConfig()) {
                // 存在测试配置时只检测测试地址
                ProbeResult<Boolean> pingReport = pingProbe.probe(DebugIpSource.DebugIpSourceHolder.getInstance().getDebugUnit());
                reports.add(pingReport);
                return pingReport.result;
            }
            // 从根服务器中随机选取一个进行ping检测
            final String rootServer = ROOT_SERVERS[RANDOM.nextInt(ROOT_SERVERS.length)];
            ProbeResult<Boolean> pingReport = pingProbe.probe(rootServer);
            reports.add(pingReport);
            // Success here returns at once, so at most two pings are sent.
            if (pingReport.result) {
                return true;
            }
            // 失败后再从备用根服务器中随机选取一个
            final String targetHost = FALLBACK_ROOT_SERVERS[RANDOM.nextInt(FALLBACK_ROOT_SERVERS.length)];
            // Three addresses appear in both arrays, so the fallback can repeat the first target.
            final ProbeResult<Boolean> otherPingReport = pingProbe.probe(targetHost);
            reports.add(otherPingReport);
            return otherPingReport.result;
        } catch (Throwable e) {
            // Ignore
        }
        // Any exception, from a probe or the debug source, yields false, and results already added
        // stay in the list.
        return false;
    }
}
