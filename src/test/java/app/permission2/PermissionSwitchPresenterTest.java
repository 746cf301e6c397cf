package app.permission2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    private class RecordingView implements NotificationPermissionContract.PermissionView {
        public void addAllPreferences(List<String> data) { calls.add("add " + data); }
        public void addRecommendPreferences(List<String> data) { calls.add("add recommend " + data); }
        public void showEmptyState() { calls.add("empty"); }
        public void updateAppState(boolean isEmpty, List<String> data) { calls.add("state " + isEmpty + " " + data); }
        public void updateRecommendState(boolean isEmpty, List<String> data) { calls.add("recommend state " + isEmpty + " " + data); }
        public void setPreferenceChecked(String key, boolean checked) { calls.add("checked " + key + " " + checked); }
    }
}
