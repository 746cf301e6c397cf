package com.heytap.mcs;

import android.content.Context;

import com.heytap.mcs.utils.ServiceController;

/**
 * Starts the push service when the device has booted.
 */
public class BootStarter {
    private static final BootStarter INSTANCE = new BootStarter();

    public static BootStarter getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        ServiceController.getInstance().start(context.getApplicationContext());
    }
}
