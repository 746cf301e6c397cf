/*
 * Builds a snapshot of the device's active network: proxy, transport type, capability flags, MTU,
 * DNS servers, default gateway, interfaces, carrier code and Wi-Fi id. detect creates the holder
 * and fills it step by step. Any failure is rethrown as IllegalStateException with the original as
 * cause. fillNetworkDetails writes into the caller's object, so fields it cannot learn keep their
 * defaults.
 */
package net.alletec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.Build;

import app.network2.CarrierUtil;
import app.network2.NetworkUtil;

import com.heytap.welsaria.common.network.NetworkType;

import androidx.annotation.Nullable;

import java.net.InetAddress;

public class NetworkDetector {
    @Nullable
    public static NetworkInfo2 detect(Context context) throws IllegalStateException {
        // A null context returns null instead of throwing.
        if (context == null) return null;
        NetworkInfo2 networkDetail = new NetworkInfo2();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is thrown inside the try, so the catch wraps it again under "detect network
            // detail failed".
            if (cm == null) throw new IllegalStateException("ConnectivityManager is null");
            networkDetail.proxyInfo = cm.getDefaultProxy();
            fillNetworkDetails(context, cm, networkDetail);
            networkDetail.interfaces = NetworkUtil.getAllInterfaceInfo();
            networkDetail.carrierId = CarrierUtil.getMobileCarrierCode(context);
            networkDetail.wifiId = NetworkUtil.getWifiSsid(context);
            return networkDetail;
        } catch (Throwable e) {
            throw new IllegalStateException("detect network detail failed", e);
        }
    }

    public static void fillNetworkDetails(Context context, ConnectivityManager cm, NetworkInfo2 networkDetail) {
        int sdk = Build.VERSION.SDK_INT;
        // With no active network nothing is written, so networkType stays null, mtu 0 and the
        // flags false.
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
            if (nc != null) {
                // Cellular is checked before Wi-Fi, so a network with both is MOBILE. If neither
                // is present and the network is not validated, networkType stays null; UNKNOWN is
                // set only when the capabilities are null.
                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkDetail.networkType = NetworkType.MOBILE;
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkDetail.networkType = NetworkType.WIFI;
                } else if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    networkDetail.networkType = NetworkType.OTHER;
                }
                // vpnType is 1 when the active network has a VPN transport, otherwise 0.
                networkDetail.vpnType = nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        ? 1 : 0;
                networkDetail.internet = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                networkDetail.validated = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                networkDetail.captivePortal = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
            } else {
                networkDetail.networkType = NetworkType.UNKNOWN;
            }
            LinkProperties lp = cm.getLinkProperties(activeNetwork);
            if (lp != null) {
                // LinkProperties.getMtu exists from API 29, so below that mtu stays 0.
                if (sdk >= Build.VERSION_CODES.Q) {
                    networkDetail.mtu = lp.getMtu();
                }
                // dns
                networkDetail.dnsServers = lp.getDnsServers();
                // gateway
                for (RouteInfo route : lp.getRoutes()) {
                    // Every default route is visited, so when several have a gateway (say IPv4 and
                    // IPv6), the last one in getRoutes order is kept.
                    if (route.isDefaultRoute()) {
                        InetAddress gateway = route.getGateway();
                        if (gateway != null) {
                            networkDetail.gateway = gateway.getHostAddress();
                        }
                    }
                }
            }
        }
    }
}
