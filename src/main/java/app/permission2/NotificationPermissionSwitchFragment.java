/*
 * Shows one notification switch per app, split into a normal group and a recommended group, each
 * with a master switch, and serves as the view side of a presenter contract. The presenter is
 * created in onCreate and asked to reload on every resume. addAllPreferences and
 * addRecommendPreferences, called through the contract, build rows off the UI thread from
 * PackageManager and the notification API. On the UI thread they then clear the group, add the
 * rows and resync its master. A row tap reports one package to the presenter, while a master
 * toggle sets every row and reports one bulk change.
 */
package app.permission2;

import packageutil.PackageHelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import app.common.AppResources;
import app.log.McsLog;

import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUIPreferenceFragment;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.heytap.mcs.utils.ThreadUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import notification.api.NotificationManagerApi;

import java.util.ArrayList;
import java.util.List;

public class NotificationPermissionSwitchFragment extends COUIPreferenceFragment implements NotificationPermissionContract.PermissionView {
    public static final String TAG = "NotificationPermissionSwitchFragment";
    /**
     * These keys must match preferences in root_preferences; onCreateView casts whatever
     * findPreference returns, so a missing key leaves a field null and a key bound to another
     * preference type fails the cast.
     */
    public static final String KEY_EMPTY_CONTENT = "empty_content";
    public static final String KEY_ALL_ENABLE = "notification_all_enable_key";
    public static final String KEY_APP_ENABLE = "notification_app_enable_key";
    public static final String KEY_RECOMMEND_ALL_ENABLE = "notification_recommend_all_enable_key";
    public static final String KEY_RECOMMEND_ALL_SWITCH = "notification_recommend_all_enable_switch_key";
    public static final String KEY_RECOMMEND_APP_ENABLE = "notification_recommend_app_enable_key";
    /**
     * Filled in onCreateView and null before it; syncMasterSwitch is the only method here that
     * checks these fields for null.
     */
    public COUISwitchPreference allEnableSwitch;
    public COUIPreferenceCategory appCategory;
    public COUIPreferenceCategory recommendAllCategory;
    public COUISwitchPreference recommendAllSwitch;
    public COUIPreferenceCategory recommendAppCategory;
    public NotificationPermissionContract.PermissionPresenter presenter;
    /**
     * Captured in onCreate and read from the background work in addAllPreferences and
     * addRecommendPreferences to build rows and load resources.
     */
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onCreate - Fragment");
        }
        // The presenter is built and initialized from the fragment arguments before the context
        // field is assigned, so anything initializePermissionInfo calls back on this fragment
        // still sees a null context.
        presenter = new PermissionSwitchPresenter(this, getContext());
        presenter.initializePermissionInfo(getArguments());
        context = getContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // androidx inflates root_preferences through onCreatePreferences during onCreate, so these
        // lookups succeed here, before super.onCreateView builds the list view.
        allEnableSwitch = (COUISwitchPreference) findPreference(KEY_ALL_ENABLE);
        appCategory = (COUIPreferenceCategory) findPreference(KEY_APP_ENABLE);
        recommendAllCategory = (COUIPreferenceCategory) findPreference(KEY_RECOMMEND_ALL_ENABLE);
        recommendAllSwitch = (COUISwitchPreference) findPreference(KEY_RECOMMEND_ALL_SWITCH);
        recommendAppCategory = (COUIPreferenceCategory) findPreference(KEY_RECOMMEND_APP_ENABLE);


        // Returning true accepts the new master value so the switch keeps the state the user
        // chose.
        allEnableSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enabled = (boolean) newValue;
            setAllAppSwitches(enabled);
            return true;
        });

        recommendAllSwitch.setOnPreferenceChangeListener(((preference, newValue) -> {
            setAllRecommendSwitches((boolean) newValue);
            return true;
        }));

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    // 添加/刷新后需要同步最新总开关状态
    public final void syncMasterSwitch(boolean isRecommend) {
        // 统一获取对应类型的资源
        final PreferenceGroup category;
        final TwoStatePreference masterSwitch;

        // Picks the recommended or normal group with its master, and returns early if onCreateView
        // has not run yet or a key was missing from the layout.
        if (isRecommend) {
            category = recommendAppCategory;
            masterSwitch = recommendAllSwitch;
            if (category == null || masterSwitch == null) return;
        } else {
            category = appCategory;
            masterSwitch = allEnableSwitch;
            if (category == null || masterSwitch == null) return;
        }

        // 检查是否所有子开关都已打开
        boolean allChildrenChecked = true;
        // Only switch rows count. An empty group leaves allChildrenChecked true, so the master is
        // turned on; with rows on, off, on the loop stops at the second row and the master becomes
        // off.
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            final Preference child = category.getPreference(i);
            if (child instanceof COUISwitchPreference && !((COUISwitchPreference) child).isChecked()) {
                allChildrenChecked = false;
                break; // 发现未选中项立即终止循环
            }
        }

        // 状态变化时才更新总开关
        if (allChildrenChecked != masterSwitch.isChecked()) {
            // setChecked does not go through the master's change listener, so syncing never
            // triggers setAllAppSwitches or a bulk presenter call.
            masterSwitch.setChecked(allChildrenChecked);
        }
    }


    /**
     * 执行覆盖式添加
     */
    @Override
    public void addAllPreferences(List<String> pkgList) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "[Normal] addAllPreferences - pkgList=" + pkgList);
        }

        // Each row needs a PackageManager lookup, an icon draw and a notification query, so rows
        // are built inside ThreadUtils.executeFixed and attached to the group only on the UI
        // thread.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                final PackageManager packageManager = NotificationPermissionSwitchFragment.this.context.getPackageManager();
                // pkgList must be non-null; an empty list ends with an empty group and, through
                // syncMasterSwitch, a checked master.
                final int pkgSize = pkgList.size();


                final List<COUISwitchPreference> preferenceList = new ArrayList<>();
                for (int i = 0; i < pkgSize; i++) {
                    final String pkg = pkgList.get(i);
                    COUISwitchPreference preference = new COUISwitchPreference(context);
                    // 在子线程中执行耗时的数据加载
                    bindPreferenceDetails(preference, packageManager, pkg);
                    preferenceList.add(preference);
                }

                // 在主线程中更新UI
                final Activity activity = NotificationPermissionSwitchFragment.this.getActivity();
                // If the fragment was detached or the activity destroyed while the rows were
                // built, they are dropped instead of being posted.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 先清除容器，再批量添加
                        clearAppSwitchPreferences();

                        for (int i = 0; i < preferenceList.size(); i++) {
                            COUISwitchPreference preference = preferenceList.get(i);
                            // Each row's state was read from the notification API in
                            // bindPreferenceDetails and is passed back so it is reapplied after
                            // the row joins the group.
                            addAppSwitch(preference, preference.isChecked());
                        }

                        if (McsLog.isLogOrHLogEnabled()) {
                            McsLog.debugLogTagged(TAG, "[Normal] 添加完成");
                        }

                        // 同步总开关状态
                        syncMasterSwitch(false);

                    }
                });

            }
        });
    }

    /**
     * 执行覆盖式添加
     */
    @Override
    public void addRecommendPreferences(List<String> pkgList) {
        // Mirrors addAllPreferences for the recommended group, passing true wherever that method
        // passes false.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                final PackageManager packageManager = NotificationPermissionSwitchFragment.this.context.getPackageManager();


                final List<COUISwitchPreference> preferenceList = new ArrayList<>();

                for (String pkg : pkgList) {
                    COUISwitchPreference preference = new COUISwitchPreference(NotificationPermissionSwitchFragment.this.context);
                    // 在子线程中执行耗时的数据加载
                    bindPreferenceDetails(preference, packageManager, pkg);
                    preferenceList.add(preference);
                }

                // 在主线程中更新UI
                final Activity activity = getActivity();
                // A null activity means the fragment is detached, so the built rows are dropped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 先清除容器，再批量添加
                            clearRecommendAppSwitchPreferences();
                            for (int i = 0; i < preferenceList.size(); i++) {
                                COUISwitchPreference preference = preferenceList.get(i);
                                addRecommendAppSwitch(preference, preference.isChecked());
                            }
                            if (McsLog.isLogOrHLogEnabled()) {
                                McsLog.debugLogTagged(TAG, "[Recommend] 添加完成");
                            }

                            // 同步总开关状态
                            syncMasterSwitch(true);

                        }
                    });
                }
            }
        });
    }

    // 清除应用开关Preference
    public final void clearAppSwitchPreferences() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "clearAppSwitchPreferences");
        }
        // removeAll detaches every row in the group, so the adds that follow start from an empty
        // category and a reload does not duplicate a package.
        this.appCategory.removeAll();
    }

    // 清除推荐Preference
    public final void clearRecommendAppSwitchPreferences() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "clearRecommendAppSwitchPreferences");
        }
        this.recommendAppCategory.removeAll();
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the whole screen, including every key used in onCreateView and showEmptyState.
        addPreferencesFromResource(AppResources.ResXml.root_preferences);
    }


    @Override
    public void showEmptyState() {
        // Requires root_preferences to hold KEY_EMPTY_CONTENT; every group and master switch is
        // hidden so only that entry shows.
        findPreference(KEY_EMPTY_CONTENT).setVisible(true);
        allEnableSwitch.setVisible(false);
        appCategory.setVisible(false);
        recommendAllCategory.setVisible(false);
        recommendAllSwitch.setVisible(false);
        recommendAppCategory.setVisible(false);
    }

    @Override
    public void updateAppState(boolean hasData, List<String> pkgList) {
        // Visibility is the inverse of hasData. A one-package list always hides the master, while
        // hasData false with two packages shows both the master and the category.
        if (pkgList != null && pkgList.size() == 1) {
            allEnableSwitch.setVisible(false);
        } else {
            allEnableSwitch.setVisible(!hasData);
        }
        appCategory.setVisible(!hasData);
    }


    @Override
    public void updateRecommendState(boolean hasData, List<String> pkgList) {
        if (pkgList != null && pkgList.size() == 1) {
            recommendAllSwitch.setVisible(false);
        } else {
            recommendAllSwitch.setVisible(!hasData);
        }
        recommendAllCategory.setVisible(!hasData);
        recommendAppCategory.setVisible(!hasData);
        // The recommended master is reset to off on each call; syncMasterSwitch(true) after the
        // next add sets it from the rows again.
        recommendAllSwitch.setChecked(false);
    }

    @Override
    public void setPreferenceChecked(String key, boolean checked) {
        // findPreference searches nested groups, so a package name reaches a row inside either
        // category; a key naming a non-switch preference fails the cast.
        COUISwitchPreference pref = (COUISwitchPreference) findPreference(key);
        if (pref != null) pref.setChecked(checked);
    }

    public final void setAllAppSwitches(boolean enabled) {
        for (int i = 0; i < appCategory.getPreferenceCount(); i++) {
            final Preference child = appCategory.getPreference(i);
            if (child instanceof COUISwitchPreference) {
                ((COUISwitchPreference) child).setChecked(enabled);
            }
        }
        // Rows are set with setChecked, which does not run their click listeners, so the presenter
        // gets this single bulk call, with false for the normal group, instead of one call per
        // package.
        presenter.switchAllPermissions(enabled, false);
    }

    public final void setAllRecommendSwitches(boolean enabled) {
        for (int i = 0; i < recommendAppCategory.getPreferenceCount(); i++) {
            final Preference child = recommendAppCategory.getPreference(i);
            if (child instanceof COUISwitchPreference) {
                ((COUISwitchPreference) child).setChecked(enabled);
            }
        }
        // Same as setAllAppSwitches, with true marking the recommended group.
        presenter.switchAllPermissions(enabled, true);
    }

    /**
     * On each toggle the presenter gets sender.getKey() and this switch's z1(), with true for the
     * recommend group. The master is resynced after every single toggle.
     */
    public void addRecommendAppSwitch(COUISwitchPreference recommendAppPref, boolean isChecked) {
        // androidx runs onClick, which toggles the switch, before the click listener, so isChecked
        // here already holds the new state.
        recommendAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference sender) {
                final String pk = sender.getKey();
                final boolean isC = recommendAppPref.isChecked();
                NotificationPermissionSwitchFragment.this.presenter.switchPermission(pk, isC, true);
                syncMasterSwitch(true); // 更新总开关状态
                return true;
            }
        });
        this.recommendAppCategory.addPreference(recommendAppPref);
        // The state is set after addPreference, so the value from the notification API wins over
        // any value applied while the row is attached.
        recommendAppPref.setChecked(isChecked);
    }

    /**
     * Normal-group twin of addRecommendAppSwitch: a tap sends the package key and new state with
     * false, then resyncs the normal master.
     */
    public final void addAppSwitch(COUISwitchPreference appSwitch, boolean isChecked) {
        appSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference sender) {
                final String pk = sender.getKey();
                final boolean isC = appSwitch.isChecked();
                NotificationPermissionSwitchFragment.this.presenter.switchPermission(pk, isC, false);
                syncMasterSwitch(false); // 更新总开关状态
                return true;
            }
        });
        this.appCategory.addPreference(appSwitch);
        appSwitch.setChecked(isChecked);
    }

    public final int toPixels(int dp) {
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Scales by horizontal dpi over the 160 dpi baseline; at xdpi 320, 50 dp gives round(2.0 *
        // 50) = 100 px.
        return Math.round(d.xdpi / 160.0f * dp);
    }


    /**
     * 加载基础信息
     */
    public final void bindPreferenceDetails(COUISwitchPreference switchPreference, PackageManager packageManager, String pkg) {
        // Runs in the background work; a package that fails to load still gets a row keyed by pkg,
        // but with a null icon and title.
        Drawable loadAppIcon = loadAppIcon(packageManager, pkg);
        switchPreference.setIcon(loadAppIcon);
        switchPreference.setTitle(loadAppLabel(packageManager, pkg));
        // The key is the package name, which the click listeners send to the presenter and
        // setPreferenceChecked looks up.
        switchPreference.setKey(pkg);
        switchPreference.setSummary(context.getString(AppResources.ResString.notification_bar));
        switchPreference.setChecked(isNotificationsEnabled(pkg));
    }

    /**
     * 加载应用图标
     */
    public final Drawable loadAppIcon(PackageManager packageManager, String pkg) {
        try {
            final ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, 0);
            Drawable icon = appInfo.loadIcon(packageManager);
            // Scaled to 50 by 50 dp. Any lookup or load failure is logged and yields null, so the
            // row shows no icon.
            return resizeIcon(icon, 50, 50);
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("Package not found: " + pkg, e);
            return null;
        }
    }

    /**
     * 加载应用名称
     */
    public final String loadAppLabel(PackageManager packageManager, String pkg) {
        try {
            final ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, 0);
            // The label is converted to a String, whatever kind of character sequence it is.
            return packageManager.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("Package not found: " + pkg, e);
            return null;
        }
    }

    /**
     * 获取应用的通知总开关
     */
    public final boolean isNotificationsEnabled(String pkg) {
        boolean appImportance;
        try {
            // A uid of -1 is treated as a failed lookup and reported as disabled without asking
            // the notification API.
            final int uid = PackageHelper.getUidForUser(context, pkg, context.getUserId());
            if (uid == -1) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("isNotificationsEnabled--UID_ERROR");
                }
                return false;
            }

            appImportance = NotificationManagerApi.isNotificationEnabled(pkg, uid);
        } catch (Exception e) {
            appImportance = false;
            if (McsLog.isLogEnabled()) {
                McsLog.debug("isNotificationsEnabled--RemoteException");
            }
        }
        return appImportance;
    }

    public final Drawable resizeIcon(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }

        // At xdpi 480 each side is 150 px, so the ARGB_8888 bitmap takes 150 * 150 * 4 = 90,000
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(
                toPixels(width),
                toPixels(height),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched over the whole bitmap, so a non-square icon loses its aspect
        // ratio.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return new BitmapDrawable(context.getResources(), bitmap);
    }


    @Override
    public COUIToolbar getToolbar() {
        // Returns the toolbar field inherited from the base fragment.
        return toolbar;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onResume START");
        }
        // Each resume asks the presenter to load the app list again.
        presenter.loadAppList();
    }

    @Override
    public String getTitle() {
        return getString(AppResources.ResString.app_notification_settings);
    }

}
