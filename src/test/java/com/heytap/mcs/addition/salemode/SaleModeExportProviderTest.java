package com.heytap.mcs.addition.salemode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.AttributionSource;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /** The showroom video app (system uid) has the switched-on sale mode accepted once per ten seconds and turns the listed apps' notifications off; others are refused. */
    @Test
    public void showroomAppRequestIsAcceptedOncePerWindow() throws Exception {
        for (String pkg : new String[]{"com.oppo.daydreamvideo", "com.example.other", "com.example.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.uid = 1000;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ShadowBinder.setCallingUid(1000);
        // The system's notification service, which the host lacks: it records the switches turned off.
        List<String> disabled = new CopyOnWriteArrayList<>();
        Class<?> service = Class.forName("android.app.INotificationManager");
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, (Class) service, (IInterface) Proxy.newProxyInstance(
                service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
                    if (method.getName().equals("setNotificationsEnabledForPackage") && !(boolean) args[2]) {
                        disabled.add((String) args[0]);
                    }
                    return null;
                }));
        SaleModeSettings.getInstance().setBooleanData("block_notification_sale_mode", true);
        SaleModeAppRegistry.getInstance().updateAppList(Collections.singletonList("com.example.app"));
        SaleModeExportProvider provider = Robolectric.buildContentProvider(SaleModeExportProvider.class).create(AUTHORITY).get();

        assertEquals("unauthorized", call(provider, "com.example.other"));
        assertEquals("success", call(provider, "com.oppo.daydreamvideo"));
        assertEquals("error", call(provider, "com.oppo.daydreamvideo"));
        for (int i = 0; i < 1200 && disabled.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("com.example.app"), disabled);
    }
}
