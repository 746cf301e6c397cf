/*
 * Shows a settings screen that lists configured apps: installed ones appear as on/off switches,
 * and the others appear as install rows that open a market page. onCreate stores the context that
 * createPresenter and renderIcon rely on. onCreatePreferences loads the preference XML, and
 * onCreateView looks up the category the rows go into. onViewCreated asks the presenter to
 * refresh, and the presenter calls setEmptyState and showApps back. showApps clears the category
 * and hands row building to ThreadUtils.executeFixed; finished rows are posted back with
 * runOnUiThread and attached only if their batch is still the newest.
 */
package app.liquid.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.garberex.appcompat.preference.COUILoadInstallProgressPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.garberex.appcompat.progressbar.COUILoadProgress;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.config.LiquidAppInfo;
import com.heytap.mcs.utils.ThreadUtils;

import actions.ResourceIds;

import app.log.McsLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import service.api.ServiceLocator;

import ui.presenter.PresenterPreferenceFragment;

import java.util.ArrayList;
import java.util.List;

public class LiquidFragment extends PresenterPreferenceFragment<LiquidPresenter> implements LiquidContract.View2 {
    /**
     * Edge length in pixels of every row icon, used by both the installed and the not-installed
     * paths so that all rows line up.
     */
    public static final int iconSizePx;
    /**
     * Key of the preference category in the XML that holds the app rows; onCreateView looks it up
     * and showApps clears it.
     */
    public static final String liquidDownloadEnableKey = "liquid_download_app_enable_key";
    /**
     * Key of the preference shown in place of the category when there are no apps.
     */
    public static final String emptyContentKey = "empty_content";

    public COUIPreferenceCategory switchCategory;

    public Context context;

    /**
     * The batch most recently passed to showApps. Each posted row binding compares its own list
     * against this one by reference, so rows from a superseded batch are discarded.
     */
    private List<LiquidAppInfo> currentApps;

    static {
        // Computed once, when the class loads, from the screen's logical density. At density 2.0,
        // 50 dp gives 2.0 * 50 = 100 px.
        iconSizePx = computeIconSize(50);
    }

    /**
     * Rounds rather than truncates, so density 1.5 with 25 dp gives 37.5, which is stored as 38.
     */
    private static int computeIconSize(int dp) {
        float density = BaseApplication.getApplication().getResources().getDisplayMetrics().density;
        return Math.round(density * dp);
    }

    /**
     * Looks up the package's icon and redraws it as an iconSizePx square. Any failure, including a
     * missing package, is logged and yields null, which the not-installed path treats as the cue
     * to use the config icon.
     */
    private Drawable loadAppIcon(PackageManager pm, String pkg) {
        try {
            Drawable icon = pm.getApplicationInfo(pkg, 0).loadIcon(pm);
            return renderIcon(icon, iconSizePx, iconSizePx);
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("Package not found: " + pkg, e);
            return null;
        }
    }

    /**
     * Returns null on failure.
     */
    private String loadAppLabel(PackageManager pm, String pkg) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("Package not found: " + pkg, e);
            return null;
        }
    }

    /**
     * Draws any drawable onto a square ARGB bitmap so every row icon has the same size. Needs
     * context, which is set only after onCreate runs.
     */
    private Drawable renderIcon(Drawable src, int w, int h) {
        // A null source is passed straight back, so callers get null instead of a blank bitmap.
        if (src == null) return null;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Setting the bounds to the full canvas scales the source to w by h, whatever its
        // intrinsic size or aspect ratio.
        src.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        src.draw(canvas);
        return new BitmapDrawable(context.getResources(), bmp);
    }

    public void addInstallProgressPreference(COUILoadInstallProgressPreference pref, final String packageName) {
        // The listener ignores both the progress view and the new state value, so every state
        // change opens the market details page for this package.
        pref.setOnStateChangeListener(new COUILoadInstallProgressPreference.OnStateChangeListener() {
            @Override
            public void onStateChange(COUILoadProgress cOUILoadProgress, int i) {
                String marketUri = "market://details?id=" + packageName + "&caller=com.heytap.mcs&token=MARKET_TOKEN_PLACEHOLDER&m=adapi_0&tk_con=&tk_ref=default&clk_score=&atd=true&pb=true&showNoti=1&m=jingjiadtz";

                // If nothing can handle the market URI, the exception is caught and only printed,
                // so the screen keeps running.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUri));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("LiquidCloudTag addLiquidAppInstallProgressPreference setOnStateChangeListener");
                }
            }
        });
        // Rows are appended, so their order in the category follows the order in which the posted
        // bindings run.
        switchCategory.addPreference(pref);
    }

    public void addSwitchPreference(COUISwitchPreference pref, boolean enabled) {
        // The listener reads newValue as a Boolean and passes it to onSwitchChanged together with
        // the preference key, which addAppPreferences sets to the package name.
        pref.setOnPreferenceChangeListener((preference, newValue) -> onSwitchChanged(preference, (Boolean) newValue));

        switchCategory.addPreference(pref);
        pref.setChecked(enabled);
    }

    @Override
    public LiquidPresenter createPresenter() {
        // Uses the field set in onCreate, so the presenter has to be created after onCreate runs;
        // a null context would fail in the presenter's constructor, which calls
        // getApplicationContext on it.
        return new LiquidPresenter(context);
    }

    /**
     * Stores the newValue passed to the listener; the switch takes it only after the listener returns.
     */
    public final boolean onSwitchChanged(Preference preference, boolean checked) {
        // Returning true lets the preference accept the new checked value once the presenter has
        // saved it and broadcast the change.
        presenter.setAppSwitch(preference.getKey(), checked);
        return true;
    }

    public final void bindSwitch(COUISwitchPreference pref, LiquidAppInfo appInfo) {
        // The starting state comes from LiquidAppInfo.isOpen, which the presenter sets to false
        // for any app that fails its install check.
        addSwitchPreference(pref, appInfo.isOpen());
    }

    public final void bindInstallPreference(COUILoadInstallProgressPreference pref, LiquidAppInfo appInfo) {
        addInstallProgressPreference(pref, appInfo.getPkg());
    }

    /**
     * Called through ThreadUtils.executeFixed by showApps. This method only builds preference
     * objects and does PackageManager lookups; every change to the category is left to the
     * bindings posted with runOnUiThread.
     */
    public final void addAppPreferences(List<LiquidAppInfo> apps) {
        try {
            PackageManager pm = context.getPackageManager();
            for (LiquidAppInfo app : apps) {
                if (app.isInstalled()) {
                    final COUISwitchPreference pref = new COUISwitchPreference(context);

                    Drawable icon = loadAppIcon(pm, app.getPkg());
                    pref.setIcon(icon);

                    String label = loadAppLabel(pm, app.getPkg());
                    pref.setTitle(label);

                    // The package name doubles as the preference key, and that key is what
                    // setAppSwitch receives when the switch is toggled.
                    final String key = app.getPkg();
                    pref.setKey(key);

                    // If getActivity() returns null, this row is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // Compares by reference, not with equals: a newer showApps call
                            // replaces currentApps with a fresh copy, so this binding is dropped
                            // even if the contents match.
                            if (apps == currentApps) bindSwitch(pref, app);
                        });
                    }
                } else {
                    // Not-installed rows still try PackageManager first. For an absent package
                    // both lookups fail and log an error, but a package that failed the check for
                    // another reason can still return its real icon and label.
                    Drawable dIcon = loadAppIcon(pm, app.getPkg());
                    String dLabel = loadAppLabel(pm, app.getPkg());

                    // fall back to the icon delivered with the config
                    if (dIcon == null) {
                        Bitmap dBmp = ServiceLocator.getBitmapProvider().loadBitmap(app.getIcon(), false);
                        Drawable d = new BitmapDrawable(BaseApplication.getAppContext().getResources(), dBmp);
                        dIcon = renderIcon(d, iconSizePx, iconSizePx);
                    }
                    Drawable icon = dIcon;

                    String targetLabel1 = dLabel;
                    if (dLabel == null) {
                        targetLabel1 = app.getAppName();
                    }
                    String label = targetLabel1;

                    COUILoadInstallProgressPreference dPref = new COUILoadInstallProgressPreference(this.context, null);

                    dPref.setIcon(icon);

                    dPref.setTitle(label);

                    dPref.setButtonText(getString(ResourceIds.Strings.liquid_cloud_action_install));

                    dPref.setKey(app.getPkg());

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (apps == currentApps) bindInstallPreference(dPref, app);
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, so apps after the failing one get no row; the error is
            // reported only when logging is enabled.
            if (McsLog.isLogEnabled()) {
                McsLog.debug("LiquidCloudTag setLiquidAppSwitchPreference Exception :" + e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up before super.onCreateView, so the preference XML must already be loaded by
        // onCreatePreferences; setEmptyState and showApps use this field without a null check.
        switchCategory = (COUIPreferenceCategory)this.findPreference(liquidDownloadEnableKey);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(ResourceIds.Xml2.liquid_download_preferences);
    }

    @Override
    public void showApps(List<LiquidAppInfo> apps) {
        // The category is cleared here, before any row of the new batch is built, so it stays
        // empty until the posted bindings run.
        switchCategory.removeAll();
        // The copy gives each call its own list identity, which the bindings compare against
        // currentApps; reusing the caller's list could make two calls look like the same batch.
        final List<LiquidAppInfo> batch = new ArrayList<>(apps);
        currentApps = batch;
        ThreadUtils.executeFixed(() -> LiquidFragment.this.addAppPreferences(batch));
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        // The empty-content preference is optional; if the XML lacks it, only the category's
        // visibility changes.
        Preference preference = findPreference(emptyContentKey);
        if (preference != null) {
            preference.setVisible(isEmpty);
        }
        switchCategory.setVisible(!isEmpty);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts only once the view exists, because the presenter's callbacks use
        // switchCategory.
        presenter.refresh();
    }

    @Override
    public String getTitle() {
        return getString(ResourceIds.Strings.liquid_cloud_settings_more_options);
    }

    @Override
    public COUIToolbar getToolbar() {
        return toolbar;
    }
}
