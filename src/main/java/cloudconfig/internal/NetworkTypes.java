/*
 * Network type labels held as constants, each also returned by a static getter, so callers can use
 * either form.
 */
package cloudconfig.internal;

import androidx.annotation.NonNull;

public final class NetworkTypes {
    @NonNull
    public static final String
            UNKNOWN_NETWORK = "UNKNOWN";
    @NonNull
    public static final String WIFI_NETWORK = "WIFI";

    @NonNull
    public static final String getUnknownNetwork() {
        return UNKNOWN_NETWORK;
    }

    @NonNull
    public static final String getWifiNetwork() {
        return WIFI_NETWORK;
    }
}
