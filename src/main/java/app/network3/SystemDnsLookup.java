/*
 * Lets DnsOverHttpsProbe resolve names through the shared HTTP client's DNS by delegating to
 * NetworkChecker.dnsLookup.
 */
package app.network3;

import java.net.UnknownHostException;
import java.util.List;

import net.alletec.DnsOverHttpsProbe;

/**
 * 通过HTTP客户端的DNS进行解析
 */
public final class SystemDnsLookup implements DnsOverHttpsProbe.DnsResolver {

    @Override
    public final List lookup(String hostname) throws UnknownHostException {
        return NetworkChecker.dnsLookup(hostname);
    }
}
