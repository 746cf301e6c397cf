/*
 * Builds a new Bundle holding one int under the given key.
 */
package util.misc;

import android.os.Bundle;

public final class BundleFactory {
    public static Bundle createBundle(String key, int value){
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }
}
