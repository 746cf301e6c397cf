/*
 * Answers connectivity questions for the rest of the package through ConnectivityManager,
 * WifiManager and java.net interfaces. Most methods catch Throwable and fall back to a default
 * such as false, null, NO_SIGNAL or UNKNOWN, so callers get a value rather than an exception;
 * getActiveNetworkCapabilities does not catch, and its callers here do it for it. Checks use
 * either the NetworkCapabilities of the active network or the older NetworkInfo state, and
 * getNetworkType tries the former first and falls back to the latter.
 */
package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.heytap.welsaria.common.network.NetworkType;

import app.log3.Logger2;
import androidx.annotation.RequiresApi;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network utility for connectivity queries, signal strength, and SSID detection.
 *
 */
public class NetworkUtil {

    public static final String TAG = "NetworkUtil";
    /**
     * Sentinel dBm returned by getWifiSignalStrength whenever no reading is taken.
     */
    public static final int NO_SIGNAL = -127;

    /**
     * Whether the active network has the INTERNET capability
     *
     * @param context application context
     * @return true if the active network has the INTERNET capability
     */
    public static boolean hasInternetCapability(Context context) {
        // Any failure, including one from getActiveNetworkCapabilities, yields false.
        try {
            @Nullable NetworkCapabilities nc = NetworkUtil.getActiveNetworkCapabilities(context);
            if (nc != null) {
                return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        } catch (Throwable ignore) {
            //ignore.
        }
        return false;
    }

    /**
     * get active network capabilities
     *
     */
    @Nullable
    public static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network n = cm.getActiveNetwork();
        // Null when no network is active; getNetworkCapabilities may also return null, and the
        // callers here check for both.
        if (n == null) {
            return null;
        }
        return cm.getNetworkCapabilities(n);
    }

    /**
     * Get current network type info.
     *
     * @param context Application context
     * @return NetworkType: WIFI/MOBILE/OTHER/UNKNOWN
     */
    @NonNull
    public static NetworkType getNetworkType(@NonNull Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            // A null capabilities result skips straight to the legacy NetworkInfo fallback.
            if (capabilities != null) {
                // When the active network is a VPN, the first non-VPN network in getAllNetworks
                // with cellular or Wi-Fi transport decides; cellular is checked before Wi-Fi on
                // each network, and with no such network the answer is OTHER.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    for (Network activeNetwork : connectivityManager.getAllNetworks()) {
                        capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (capabilities != null && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                return NetworkType.MOBILE;
                            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                return NetworkType.WIFI;
                            }
                        }
                    }
                    return NetworkType.OTHER;
                }
                // Cellular wins over Wi-Fi when both are present; a network with neither counts as
                // OTHER only if validated, otherwise the legacy check decides.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return NetworkType.MOBILE;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return NetworkType.WIFI;
                } else if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return NetworkType.OTHER;
                }
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // Requires both available and connected, unlike isNetworkConnected, which accepts
                // either.
                if (info.isAvailable() && info.isConnected()) {
                    int networkType = info.getType();
                    switch (networkType) {
                        case ConnectivityManager.TYPE_MOBILE:
                            return NetworkType.MOBILE;
                        case ConnectivityManager.TYPE_WIFI:
                            return NetworkType.WIFI;
                        // Any other legacy type, such as ethernet, maps to OTHER.
                        default:
                            return NetworkType.OTHER;
                    }
                }
            }
        } catch (Throwable t) {
            Logger2.errorWithTagPlain(TAG, "getNetworkType e: " + t);
        }
        // Reached after an exception or when neither path finds a connected network.
        return NetworkType.UNKNOWN;
    }

    /**
     * Get Wi-Fi signal strength (dBm).
     *
     * @param context Application context
     * @return Signal strength in dBm, or NO_SIGNAL (-127) if unavailable
     */
    public static int getWifiSignalStrength(Context context) {
        int dbm = NO_SIGNAL;
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities == null) {
                return dbm;
            }
            // Below Q no reading is attempted and the sentinel is returned.
            if (sdkInt >= Build.VERSION_CODES.Q) {
                TransportInfo transportInfo = capabilities.getTransportInfo();
                if (transportInfo == null) {
                    return dbm;
                }
                // A cellular or other non-Wi-Fi transport info leaves the sentinel in place.
                if (transportInfo instanceof WifiInfo) {
                    dbm = ((WifiInfo) capabilities.getTransportInfo()).getRssi();
                }
                return dbm;
            } else {
                return dbm;
            }
        } catch (Throwable e) {
            Logger2.errorMessage("getWifiSignalDbmStrength e = " + e);
        }
        return dbm;
    }

    /**
     * Get connected Wi-Fi SSID.
     *
     * @param context Application context
     * @return SSID string, or null if not connected to Wi-Fi
     */
    @Nullable
    public static String getWifiSsid(Context context) {
        try {
            // The application context is used for the Wi-Fi service; the returned SSID may carry
            // surrounding quotes, which NetworkInfo2.sanitizeSsid strips.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    return wifiInfo.getSSID();
                }
            }
        } catch (Throwable ignored) {
            Logger2.warnWithTag(TAG, "getWifiSSID e: " + ignored);
        }
        return null;
    }

    /**
     * require NetworkCapabilities.NET_CAPABILITY_VALIDATED
     *
     * @param context application context
     * @return whether has the INTERNET Capability and VALIDATED
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isRealConnected(Context context) {
        // Starts false, so a null capabilities object or any exception yields false.
        boolean isNetWorkAvailable = false;
        try {
            @Nullable NetworkCapabilities networkCapabilities = NetworkUtil.getActiveNetworkCapabilities(context);
            if (networkCapabilities != null) {
                isNetWorkAvailable = NetworkUtil.hasInternetAndValidated(networkCapabilities);
            }
        } catch (Throwable e) {
            Logger2.warnWithCause(TAG, "isNetWorkRealConnected e: ", e);
        }
        return isNetWorkAvailable;
    }

    /**
     * Both INTERNET and VALIDATED are needed, e.g. a network with internet that is not yet
     * validated gives false; null also gives false.
     */
    public static boolean hasInternetAndValidated(@Nullable NetworkCapabilities networkCapabilities) {
        boolean isNetWorkAvailable = false;
        if (networkCapabilities != null) {
            try {
                boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                boolean hasValid = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                isNetWorkAvailable = hasInternet && hasValid;
            } catch (Throwable e) {
                Logger2.warnWithCause(TAG, "isNetWorkRealConnected e: ", e);
            }
        }
        return isNetWorkAvailable;
    }


    /**
     * is network 's status Connected ?
     */
    public static boolean isNetworkTypeConnected(Context context, int type) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Uses the legacy per-type NetworkInfo; only the CONNECTED state counts, so CONNECTING
            // or SUSPENDED give false, as does a missing network of that type.
            NetworkInfo networkInfo = connMgr.getNetworkInfo(type);
            if (networkInfo != null) {
                NetworkInfo.State wifiState = networkInfo.getState();
                if (NetworkInfo.State.CONNECTED == wifiState) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger2.errorWithTagPlain(TAG, "isWifiConnected e: " + e);
        }
        return false;
    }


    /**
     * is Mobile 's status Connected ?
     */
    public static boolean isMobileConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * is Network Connected ?
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isNetWorkAvailable = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Either available or connected is enough here, whereas getNetworkType's legacy path
            // needs both.
            if (networkInfo != null && (networkInfo.isAvailable() || networkInfo.isConnected())) {
                isNetWorkAvailable = true;
            }
        } catch (Throwable e) {
            Logger2.warnWithTag(TAG, "isNetworkConnected e: " + e);
        }
        // Logged on every call, including after a failure.
        Logger2.debugWithTag(TAG, "isNetworkConnected isConnect: " + isNetWorkAvailable);

        return isNetWorkAvailable;
    }

    /***
     * is current network is valid ?
     */
    public static boolean isNetworkValid(Context context) {
        // Same as isRealConnected, so it needs INTERNET and VALIDATED on the active network.
        boolean isValid = NetworkUtil.isRealConnected(context);
        return isValid;
    }

    /**
     * is Wifi 's status Connected ?
     */
    public static boolean isWifiConnected(Context context) {
        return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static List<String> getAllInterfaceInfo() {
        List<String> list = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isPointToPoint()) {
                    StringBuilder build = new StringBuilder();
                    build.append("name:").append(networkInterface.getName());
                    List<InterfaceAddress> addrs = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress interfaceAddress : addrs) {
                        InetAddress address = interfaceAddress.getAddress();
                        if (address != null) {
                            String ip = address.getHostAddress();
                            short maskLength = interfaceAddress.getNetworkPrefixLength();
                            build.append(", ip: ").append(ip).append("/").append(maskLength);
                            if (interfaceAddress.getBroadcast() != null) {
                                // The broadcast InetAddress's string form begins with a slash when
                                // no host name is set.
                                build.append(" broadcast: ").append(interfaceAddress.getBroadcast());
                            }
                            // MTU is repeated after every address of the interface, not written
                            // once per interface.
                            build.append(" mtu: ").append(networkInterface.getMTU());
                        }
                    }
                    list.add(build.toString());
                }
            }
        } catch (Throwable e) {
            //ignore
        }
        // After a failure the lines collected so far are still returned.
        return list;
    }

    @Nullable
    public static String getGatewayAddress(Context context) {
        // Uses the application context; a missing service yields null.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wifiManager) {
            return null;
        }
        // Read outside the try, but a null result still fails inside it and so returns null.
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        try {
            // DhcpInfo stores the address in little-endian order
            byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dhcpInfo.gateway).array();
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (Throwable e) {
            return null;
        }
    }
}
