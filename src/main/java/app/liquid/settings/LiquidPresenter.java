/*
 * Supplies the app list for the settings view and saves switch changes. refresh reads the
 * configured apps, rewrites each entry's installed and open flags, sorts them, and pushes them to
 * the attached view as either an empty state or a list. setAppSwitch saves a flag and broadcasts
 * the change within this package. A listener on LiquidSwitchManager calls refresh again after any
 * app switch.
 */
package app.liquid.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.config.LiquidAppInfo;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.liquid.config.LiquidSwitchManager;

import androidx.annotation.NonNull;

import packageutil.PackageUtils;

import ui.presenter.PresenterImpl;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class LiquidPresenter extends PresenterImpl<LiquidContract.View2> implements LiquidContract.Presenter {

    public final Context context;
    public final LiquidCloudConfigManager configManager;

    public LiquidPresenter(Context context) {
        // The list reloads after any app switch changes, via a listener registered on a shared
        // singleton that holds this presenter only weakly.
        LiquidSwitchManager.getInstance().setListener(weakListener(this));
        // Keeps the application context rather than the one passed in, so the presenter does not
        // hold on to the caller's context.
        this.context = context.getApplicationContext();
        this.configManager = new LiquidCloudConfigManager(1);
    }

    /**
     * Static, so the anonymous listener captures only the weak reference and not the presenter;
     * once the presenter has been collected, callbacks do nothing.
     */
    private static LiquidSwitchManager.SwitchListener weakListener(LiquidPresenter presenter) {
        final WeakReference<LiquidPresenter> ref = new WeakReference<>(presenter);
        return new LiquidSwitchManager.SwitchListener() {
            @Override
            public void onAppSwitched(String packageName) {
                LiquidPresenter p = ref.get();
                if (p != null) {
                    p.refresh();
                }
            }
        };
    }

    /**
     * Under Boolean ordering false comes before true, so sorting on this value puts installed apps
     * (false) ahead of the rest.
     */
    public static Boolean isNotInstalled(LiquidAppInfo liquidAppInfo) {
        return !liquidAppInfo.isInstalled();
    }

    @Override
    public void refresh() {
        // installed apps first
        List<LiquidAppInfo> apps = getLiquidAppInfos().stream()
                .sorted(Comparator.comparing(new NotInstalledKey()))
                .collect(Collectors.toList());
        // The list is loaded and sorted even when no view is attached; only the view calls are
        // skipped. Stream.sorted is stable on this ordered stream, so apps with equal keys keep
        // the order the config returned.
        if (view == null) return;
        if (apps.isEmpty()) {
            view.setEmptyState(true);
        } else {
            view.setEmptyState(false);
            view.showApps(apps);
        }
    }

    @Override
    public void setAppSwitch(String pkgName, boolean open) {
        configManager.saveFlag(pkgName, open);
        Intent intent = new Intent();
        intent.setAction("com.heytap.mcs.liquid.app_switch_change");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("liquid_package_name", pkgName);
        // Open maps to 1 and closed maps to -1, so turning a switch off sends -1 under
        // liquidSwitchStatusValue.
        bundle.putInt("liquidSwitchStatusValue", open ? 1 : -1);
        bundle.putInt("liquidSettingType", 2);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    @NonNull
    public final List<LiquidAppInfo> getLiquidAppInfos() {
        List<LiquidAppInfo> res = configManager.getPopAppList();
        // Entries from the config are updated in place, so the returned objects carry fresh
        // install and open flags.
        res.forEach(this::updateInstallState);
        return res;
    }

    public final void updateInstallState(LiquidAppInfo liquidAppInfo) {
        boolean isInstalled = PackageUtils.isInstalledAndEnabledCheck(BaseApplication.getAppContext(), liquidAppInfo.getPkg(), false);
        liquidAppInfo.setInstalled(isInstalled);
        // Only an app that passes the check can be open; any other app gets open set to false
        // whatever flag is saved, so it shows as an install row.
        if (isInstalled) {
            boolean appEnabled = configManager.isAppEnabled(liquidAppInfo.getPkg());
            liquidAppInfo.setOpen(appEnabled);
        } else {
            liquidAppInfo.setOpen(false);
        }
    }
}
