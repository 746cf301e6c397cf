package com.heytap.nearx.tangramconfig.api;


import androidx.annotation.NonNull;

public final class IConfigStateListenerKt {

    @NonNull
    private static final String NETWORK_UNKNOWN = "UNKNOWN";

    @NonNull
    private static final String NETWORK_WIFI = "WIFI";

    @NonNull
    public static final String getNETWORK_UNKNOWN() {
        return IConfigStateListenerKt.NETWORK_UNKNOWN;
    }

    @NonNull
    public static final String getNETWORK_WIFI() {
        return IConfigStateListenerKt.NETWORK_WIFI;
    }
}
