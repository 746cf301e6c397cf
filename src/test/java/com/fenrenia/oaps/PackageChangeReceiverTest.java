package com.fenrenia.oaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.heytap.market.external.download.api.ZendaLioStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.DownloadTimeoutManager;
import app.download4.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    private static void track(String pkgName, ZendaLioStatus status) {
        DownloadTimeoutManager.getInstance().putItem(pkgName,
                new DownloadInfo(pkgName, status.index(), 100f, 0L, 0L, 0));
    }

    private static void deliver(String action, String pkgName) {
        Context context = RuntimeEnvironment.getApplication();
        new PackageChangeReceiver().onReceive(context, new Intent(action, Uri.parse("package:" + pkgName)));
    }

    /** An app being installed is marked installed once its package is added or replaced. */
    @Test
    public void installingAppBecomesInstalledWhenItsPackageArrives() {
        track("com.example.added", ZendaLioStatus.INSTALLING);
        track("com.example.replaced", ZendaLioStatus.INSTALLING);

        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.added");
        deliver(Intent.ACTION_PACKAGE_REPLACED, "com.example.replaced");

        assertEquals(ZendaLioStatus.INSTALLED.index(), DownloadTimeoutManager.getInstance().getItem("com.example.added").getStatus());
        assertEquals(ZendaLioStatus.INSTALLED.index(), DownloadTimeoutManager.getInstance().getItem("com.example.replaced").getStatus());
    }

    /** Other statuses and removals leave the tracked download as it was. */
    @Test
    public void otherStatusesAndRemovalsAreLeftAlone() {
        track("com.example.paused", ZendaLioStatus.PAUSED);
        track("com.example.removed", ZendaLioStatus.INSTALLING);

        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.paused");
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.removed");

        assertEquals(ZendaLioStatus.PAUSED.index(), DownloadTimeoutManager.getInstance().getItem("com.example.paused").getStatus());
        assertEquals(ZendaLioStatus.INSTALLING.index(), DownloadTimeoutManager.getInstance().getItem("com.example.removed").getStatus());
    }

    /** Reading tracked downloads keeps them stored; removing them takes them out. */
    @Test
    public void getItemsKeepsAndRemoveItemsDropsTrackedDownloads() {
        track("com.example.kept", ZendaLioStatus.PAUSED);
        DownloadTimeoutManager store = DownloadTimeoutManager.getInstance();

        assertEquals(1, store.getItems("com.example.kept").size());
        assertEquals(ZendaLioStatus.PAUSED.index(), store.getItem("com.example.kept").getStatus());
        assertEquals(1, store.removeItems("com.example.kept").size());
        assertNull(store.getItem("com.example.kept"));
    }
}
