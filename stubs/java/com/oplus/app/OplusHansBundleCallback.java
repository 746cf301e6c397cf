// Stand-in for the device ROM's com.oplus.app.OplusHansBundleCallback: the binder through which
// the freeze manager hands results back to the app.
package com.oplus.app;

import android.os.Binder;
import android.os.Bundle;

public class OplusHansBundleCallback extends Binder {
    public void resultCallback(String configName, Bundle bundle) {
    }
}
