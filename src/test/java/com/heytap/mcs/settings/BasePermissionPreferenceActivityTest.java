package com.heytap.mcs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.garberex.appcompat.preference.COUISwitchPreference;

import app.common.AppResources;
import app.notifications.NotificationSettingsProvider;
import app.permission2.NotificationPermissionSwitchFragment;

@RunWith(RobolectricTestRunner.class)
public class BasePermissionPreferenceActivityTest {

    /**
     * The screen shows a switch for each installed app of its extras' list (a missing one is left
     * out), with no "No apps to set" row; a switch that the system's notification settings refuse
     * is turned back.
     */
    @Test
    public void showsInstalledAppsAndTurnsBackARefusedSwitch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Example";
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(RefusingSettings.class, NotificationSettingsProvider.AUTHORITY);
        Intent intent = new Intent(context, BasePermissionPreferenceActivity.class)
                .putExtra("notification_pkg_list", "com.example.app,com.example.missing");

        BasePermissionPreferenceActivity activity =
                Robolectric.buildActivity(BasePermissionPreferenceActivity.class, intent).setup().get();
        NotificationPermissionSwitchFragment fragment = (NotificationPermissionSwitchFragment)
                activity.getSupportFragmentManager().findFragmentById(AppResources.ResId.settings);
        for (int i = 0; i < 1200 && fragment.appCategory.getPreferenceCount() == 0; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, fragment.appCategory.getPreferenceCount());
        COUISwitchPreference appSwitch = fragment.findPreference("com.example.app");
        assertEquals("Example", appSwitch.getTitle());
        assertNull(fragment.findPreference("com.example.missing"));
        assertFalse(fragment.findPreference(NotificationPermissionSwitchFragment.KEY_EMPTY_CONTENT).isVisible());
        appSwitch.performClick();
        assertFalse(appSwitch.isChecked());
    }

    /** The system's notification settings provider, answering every grant with refusal code 1. */
    public static class RefusingSettings extends ContentProvider {
        public Bundle call(String authority, String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putString("grantResult", "{\"pkg\":[{\"pkg\":\"com.example.app\",\"result\":\"1\"}]}");
            return result;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
