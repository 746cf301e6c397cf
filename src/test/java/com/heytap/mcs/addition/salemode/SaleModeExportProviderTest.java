package com.heytap.mcs.addition.salemode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.AttributionSource;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Collections;

import salemode.SaleModeAppRegistry;
import salemode.SaleModeSettings;

@RunWith(RobolectricTestRunner.class)
public class SaleModeExportProviderTest {

    private static final String AUTHORITY = "com.heytap.mcs.salemode.export.provider";

    private static String call(SaleModeExportProvider provider, String pkg) throws Exception {
        AttributionSource caller = new AttributionSource.Builder(1000).setPackageName(pkg).build();
        return provider.getIContentProvider().call(caller, AUTHORITY, "processNotificationSaleMode", null, new Bundle())
                .getString("result");
    }

    /** The showroom video app (system uid) has the switched-on sale mode accepted once per ten seconds; others are refused. */
    @Test
    public void showroomAppRequestIsAcceptedOncePerWindow() throws Exception {
        for (String pkg : new String[]{"com.oppo.daydreamvideo", "com.example.other"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.uid = 1000;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ShadowBinder.setCallingUid(1000);
        SaleModeSettings.getInstance().setBooleanData("block_notification_sale_mode", true);
        SaleModeAppRegistry.getInstance().updateAppList(Collections.singletonList("com.example.app"));
        SaleModeExportProvider provider = Robolectric.buildContentProvider(SaleModeExportProvider.class).create(AUTHORITY).get();

        assertEquals("unauthorized", call(provider, "com.example.other"));
        assertEquals("success", call(provider, "com.oppo.daydreamvideo"));
        assertEquals("error", call(provider, "com.oppo.daydreamvideo"));
    }
}
