/*
 * Handles package-added broadcasts: it takes the intent's data string, strips the "package:"
 * prefix to get the package name, and logs that name from a background task.
 */
package com.heytap.mcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.mcs.utils.TaskExecutor;
import com.heytap.mcs.log.Logger;

public class ApkAddReceiver extends BroadcastReceiver {
    private static final String TAG = "ApkAddReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "action:" + intent.getAction());
        // Other actions are ignored, and so is a missing data string.
        if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())) {
            final String packageName = intent.getDataString();
            if (packageName != null) {
                final String s = packageName.replace("package:", "");
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "createChannel: " + s);
                    }
                });

            }
        }
    }


}
