/*
 * Mutable holder for one network snapshot, filled by NetworkDetector. It serializes to a JSON
 * object, and toString returns that JSON text.
 */
package net.alletec;

import android.net.ProxyInfo;

import com.heytap.welsaria.common.network.NetworkType;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkInfo2 {
    public NetworkType networkType;
    public List<InetAddress> dnsServers;
    public String gateway;
    public int mtu;
    public boolean internet;
    public boolean validated;
    public boolean captivePortal;
    public int vpnType;
    public ProxyInfo proxyInfo;
    public List<String> interfaces;
    public String carrierId;
    public String wifiId;

    public NetworkInfo2() {}

    /**
     * internet, validated and captivePortal are not parameters, so they stay false after this
     * constructor.
     */
    public NetworkInfo2(NetworkType networkType,
                       List<InetAddress> dnsServers,
                       String gateway,
                       int vpnType,
                       ProxyInfo proxyInfo,
                       List<String> interfaces,
                       String carrierId,
                       String wifiId,
                       int mtu) {
        this.dnsServers = dnsServers;
        this.gateway = gateway;
        this.vpnType = vpnType;
        this.proxyInfo = proxyInfo;
        this.interfaces = interfaces;
        this.networkType = networkType;
        this.carrierId = carrierId;
        this.wifiId = wifiId;
        this.mtu = mtu;
    }

    /**
     * Builds the JSON under fixed keys, with interfaces under "ifas". org.json's put drops a key
     * whose value is null, so a missing gateway, carrierId, wifiId, networkType or proxyInfo is
     * absent rather than null. Any exception is swallowed, and the object is returned with the
     * keys put so far.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("captivePortal", captivePortal);
            json.put("validated", validated);
            json.put("internet", internet);
            JSONArray dns = new JSONArray();
            if (dnsServers != null) {
                for (InetAddress e : dnsServers) {
                    // DNS servers are written as bare literal addresses, without host names.
                    dns.put(e.getHostAddress());
                }
            }
            json.put("dnsServers", dns);
            json.put("gateway", gateway);
            json.put("vpnType", vpnType);
            // Non-JSON values such as the proxy and the enum are stringified through their
            // toString when the JSON text is produced.
            json.put("proxyInfo", proxyInfo);
            JSONArray interfaces = new JSONArray();
            if (this.interfaces != null) {
                for (String ifa : this.interfaces) {
                    interfaces.put(ifa);
                }
            }
            json.put("ifas", interfaces);
            json.put("networkType", networkType);
            json.put("carrierId", carrierId);
            json.put("wifiId", wifiId);
            json.put("mtu", mtu);
        } catch (Throwable ignore) {
        }
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return toJson().toString();
    }
}
