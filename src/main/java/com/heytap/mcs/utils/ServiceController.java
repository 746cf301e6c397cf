/*
 * Sends an explicit start intent for the service's action to this app's own package, through the
 * one shared instance.
 */
package com.heytap.mcs.utils;

import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.McsService;
import com.heytap.mcs.log.Logger;

/**
 * Starts the push service, which starts the long connection once its checks pass.
 */
public class ServiceController {
    private static final ServiceController INSTANCE = new ServiceController();

    public static ServiceController getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Intent intent = new Intent(McsService.ACTION);
        intent.setPackage(context.getPackageName());
        try {
            // If the system refuses the start, for example while the app is in the background, the
            // error is logged and dropped rather than thrown.
            context.startService(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
