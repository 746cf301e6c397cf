/*
 * Reads three device identifiers: the Wi-Fi MAC address, the first routable IP address and the
 * gsm.serial system property. Each method returns an empty string when its showAddress flag is
 * false. The methods are independent static helpers with no shared state.
 */
package device.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import app.launch.ExceptionLog;
import android.os.SystemProperties;

public class DeviceInfo2 {
    public static final String GSM_SERIAL_PROPERTY = "gsm.serial";

    /**
     * Gets the MAC through the application context's WifiManager. Returns null when the manager or
     * its connection info is null. Returns an empty string, after logging, when any step throws.
     */
    @SuppressLint("HardwareIds")
    public static String getWlanAddress(Context context, boolean showAddress) {
        if (!showAddress) {
            return "";
        }
        String wlan = "";
        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan == null ? null : wifiMan.getConnectionInfo();
            wlan = wifiInf == null ? null : wifiInf.getMacAddress();
        } catch (Exception exception) {
            ExceptionLog.logException(exception, new StringBuilder("getWlanAddress-Exception:"));
        }
        return wlan;
    }

    /**
     * Walks every interface and each of its addresses in enumeration order and returns the first
     * that is neither loopback nor link-local. Depending on that order, this can be an IPv4 or an
     * IPv6 address. Returns an empty string when no address qualifies or a SocketException is
     * thrown.
     */
    public static String getIpAddress(boolean showAddress) {
        if (!showAddress) {
            return "";
        }
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
            //ignore
        }
        return "";
    }

    public static String getSerial(boolean showAddress) {
        if (!showAddress) {
            return "";
        }
        String serial = "";
        String propVal = SystemProperties.get(GSM_SERIAL_PROPERTY);
        if (!TextUtils.isEmpty(propVal)) {
            serial = propVal;
        }
        return serial;
    }
}
