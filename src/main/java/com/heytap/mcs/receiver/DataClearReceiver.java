/*
 * Handles a broadcast whose data string names a package, such as "package:com.example.app", and
 * wipes that app's push state for one user. The work runs in a Runnable passed to
 * ThreadUtils.executeFixed. The Runnable strips the "package:" prefix and resets the app's config
 * through AppConfigManager. It then loads the app's registration records. For each record it drops
 * the entry from RegisterCache and removes or clears the record's stored push messages.
 */
package com.heytap.mcs.receiver;

import packageutil.PackageHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.config.AppConfigManager;
import app.db2.AppServiceDbUtil;
import app.launch.PairLog;
import app.log.McsLog;
import app.push.dispatch2.PushMessageUtil;

import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.utils.ThreadUtils;
import com.heytap.mcs.utils.UserIdUtil;

import java.util.ArrayList;

import taldalor.api.RegisterCache;

public class DataClearReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                if (intent == null) {
                    return;
                }

                String dataString = intent.getDataString();

                if (McsLog.isLogEnabled()) {
                    PairLog.logPair("DataClearReceiver :", dataString);
                }

                // A null or empty data string means there is no package to act on, so the
                // broadcast ends here after the optional log.
                if (TextUtils.isEmpty(dataString)) {
                    return;
                }

                // replace removes every occurrence of the prefix, so "package:com.example.app"
                // becomes "com.example.app".
                dataString = dataString.replace("package:", "");
                int userId = UserIdUtil.getUserId(intent);
                AppConfigManager.getInstance().onDataCleared(context, dataString, userId);

                // True only when the cached version code is above 1013, e.g. 1014 gives true and
                // 1013 gives false; the flag picks the lookup mode in getAppRegisterList.
                boolean isOsOver10 = PackageHelper.getCachedVersionCode(context) > 1013;
                ArrayList<AppRegister> appRegisters = AppServiceDbUtil.getAppRegisterList(dataString, isOsOver10, userId);

                if (McsLog.logEnabled) {
                    McsLog.debug("DataClearReceiver :" + appRegisters);
                }

                // A null or empty list skips the loop, so no cache entry or message is touched.
                if (appRegisters != null && !appRegisters.isEmpty()) {
                    for (AppRegister appRegister : appRegisters) {
                        RegisterCache.getInstance().unregisterApp(appRegister.getPackageName(),
                                appRegister.getMiniProgramPackage(), appRegister.getUserId());
                        if (McsLog.logEnabled) {
                            McsLog.debug("deleteRegisterID :" + appRegister);
                        }

                        // Records with a null or empty register id go to
                        // deleteMessagesOnUnregister, and all others go to clearMessagesIfNeeded;
                        // both calls pass the same "2" argument.
                        if (TextUtils.isEmpty(appRegister.getRegisterId())) {
                            PushMessageUtil.deleteMessagesOnUnregister(context, appRegister, "2");
                        } else {
                            PushMessageUtil.clearMessagesIfNeeded(context, appRegister, "2");
                        }
                    }
                }
            }
        });
    }
}
