// Stand-in for the device ROM's com.oplus.app.OplusHansFreezeManager, the system service that
// freezes background apps and grants revival scopes. The host has none: no scope is granted and
// no action is taken.
package com.oplus.app;

import android.content.Context;
import android.os.Bundle;

public class OplusHansFreezeManager {
    private static final OplusHansFreezeManager INSTANCE = new OplusHansFreezeManager();

    public static OplusHansFreezeManager getInstance() {
        return INSTANCE;
    }

    public Bundle getAuthScope(Context context, Bundle bundle) {
        return null;
    }

    public boolean requestAuthScope(Context context, String pkgName, boolean isGrant, Bundle bundle) {
        return false;
    }

    public boolean requestAction(Context context, String action, Bundle bundle) {
        return false;
    }
}
