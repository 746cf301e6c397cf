/*
 * When a package is added or replaced, this receiver marks the matching download record as
 * installed, if that record was still installing. onReceive logs the action, the replacing extra
 * and the data URI. It then sends removal intents to an empty handler and add or replace intents
 * to handlePackageAdded. That handler reads a record, merges it and writes it back into the shared
 * DownloadTimeoutManager singleton, keyed by package name.
 */
package com.fenrenia.oaps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.heytap.market.external.download.api.ZendaLioStatus;

import app.data.DownloadTimeoutManager;

import app.download4.DownloadInfo;

import app.log5.Logger2;

public class PackageChangeReceiver extends BroadcastReceiver {
    public void handlePackageAdded(Context context, Intent intent) {
        // The intent data is expected to be a package URI whose scheme-specific part is the bare
        // package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (!TextUtils.isEmpty(packageName)) {
            DownloadTimeoutManager instance = DownloadTimeoutManager.getInstance();
            DownloadInfo item = instance.getItem(packageName);
            // Only records in the INSTALLING state are promoted. A package with no record, or with
            // a record in another state, leaves the store unchanged.
            if (item != null && ZendaLioStatus.INSTALLING.index() == item.getStatus()) {
                // The merged result, not the fetched item, gets the new status and is stored back
                // under the same package key.
                DownloadInfo merged = instance.mergeItem(null, item);
                merged.setStatus(ZendaLioStatus.INSTALLED.index());
                instance.putItem(packageName, merged);
            }
        }
    }

    public void handlePackageRemoved(Context context, Intent intent) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or a null intent makes the broadcast do nothing.
        if (context != null && intent != null) {
            String action = intent.getAction();
            Logger2.log("oaps_sdk_download", "intent received: " + action + ", replacing=" + intent.getBooleanExtra("android.intent.extra.REPLACING", false));
            Logger2.log("oaps_sdk_download", "  --> " + intent.getData());
            if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                handlePackageRemoved(context, intent);
            } else if ("android.intent.action.PACKAGE_ADDED".equals(action) || "android.intent.action.PACKAGE_REPLACED".equals(action)) {
                handlePackageAdded(context, intent);
            }
        }
    }
}
