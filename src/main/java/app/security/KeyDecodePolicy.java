package app.security;

import android.content.Context;

import device.DeviceInfo2;

/**
 * The stored brand key is compared only on TVs, so only a TV needs it decoded.
 */
public class KeyDecodePolicy {

    public static boolean shouldDecode(Context context) {
        return DeviceInfo2.isTv(context);
    }
}
