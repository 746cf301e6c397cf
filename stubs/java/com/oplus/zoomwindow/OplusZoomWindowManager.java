// Stand-in for the device ROM's com.oplus.zoomwindow.OplusZoomWindowManager, which opens an
// activity in a floating window. The host has no floating windows, so every start fails (-1).
package com.oplus.zoomwindow;

import android.content.Intent;
import android.os.Bundle;

public class OplusZoomWindowManager {
    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public int startZoomWindow(Intent intent, Bundle options, int userId, String callPkg) {
        return -1;
    }
}
