/*
 * Turns a Bundle into the raw bytes of a Parcel and back again. Each call takes its own Parcel
 * from the pool and gives it back in finally, even when writing or reading throws.
 */
package com.heytap.mcs.cipher;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Turns a Bundle into bytes and back, through a Parcel.
 */
public class BundleUtil {

    public static byte[] getBytes(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Bundle getBundle(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data. Rewinding to 0 lets
            // readBundle read from the first byte.
            parcel.setDataPosition(0);
            return parcel.readBundle(BundleUtil.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
