package app.permission2;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.notifications.NotificationSettingsProvider;

@RunWith(RobolectricTestRunner.class)
public class PermissionSwitchPresenterTest {
    private final List<String> calls = new ArrayList<>();

    /** The screen's extras name its apps: installed ones are shown, the others are left out. */
    @Test
    public void loadShowsOnlyInstalledAppsOfTheExtras() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        Bundle extras = new Bundle();
        extras.putString(PermissionSwitchPresenter.NOTIFICATION_PKG_LIST_KEY, "com.example.installed,com.example.missing");
        PermissionSwitchPresenter presenter = new PermissionSwitchPresenter(new RecordingView(), context);

        presenter.initializePermissionInfo(extras);
        presenter.loadAppList();

        assertEquals(Arrays.asList("state false [com.example.installed]", "add [com.example.installed]"),
                calls);
    }

    /** A switch that the system's notification settings refuse (result code not "0") is turned back. */
    @Test
    public void refusedSwitchIsTurnedBack() {
        Robolectric.setupContentProvider(RefusingSettings.class, NotificationSettingsProvider.AUTHORITY);
        Bundle extras = new Bundle();
        extras.putString(PermissionSwitchPresenter.NOTIFICATION_PKG_LIST_KEY, "com.example.app");
        PermissionSwitchPresenter presenter = new PermissionSwitchPresenter(new RecordingView(), RuntimeEnvironment.getApplication());
        presenter.initializePermissionInfo(extras);

        presenter.switchPermission("com.example.app", true, false);

        assertEquals(Arrays.asList("checked com.example.app false"), calls);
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

    private class RecordingView implements NotificationPermissionContract.PermissionView {
        public void addAllPreferences(List<String> data) { calls.add("add " + data); }
        public void addRecommendPreferences(List<String> data) { calls.add("add recommend " + data); }
        public void showEmptyState() { calls.add("empty"); }
        public void updateAppState(boolean isEmpty, List<String> data) { calls.add("state " + isEmpty + " " + data); }
        public void updateRecommendState(boolean isEmpty, List<String> data) { calls.add("recommend state " + isEmpty + " " + data); }
        public void setPreferenceChecked(String key, boolean checked) { calls.add("checked " + key + " " + checked); }
    }
}
