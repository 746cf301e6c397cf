package welsaria;

import android.os.Build;

public final class WelsaRiaSupport {

    /**
     * The long connection watches the network through default-network callbacks, which Android
     * offers from N on.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
