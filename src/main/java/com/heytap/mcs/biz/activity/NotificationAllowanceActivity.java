/*
 * Shows a dialog asking whether the package named by the "appPackage" extra may post
 * notifications, and finishes once the dialog closes. The buttons pass the answer to
 * PositiveClickListener or NegativeClickListener, while closing without a click stores 0. A
 * night-mode or fold-state change dismisses the dialog with shouldStayOpen set. The activity then
 * survives and shows the same dialog again through ignoreHomeMenuKey().
 */
package com.heytap.mcs.biz.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import app.common.AppResources;
import app.context.AppContextHolder;
import app.notify.oplus.OplusNotifyHelper;
import app.push.notify.NotificationHelper;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;

import androidx.annotation.NonNull;

import dialog.BaseDialog;

import java.lang.reflect.Field;

import taldalor.api.AlertStatusKeys;

import packageutil.PackageHelper;

public class NotificationAllowanceActivity extends BaseActivity {
    public static final int ALLOW_RESULT_CODE = 0x1;
    public String appPackage;
    public BaseDialog dialog;
    public int uiModeNight;
    /**
     * Set just before a dismissal that should redraw the dialog rather than close the activity;
     * the dismiss listener reads this flag and clears it.
     */
    public boolean shouldStayOpen;
    public boolean clicked = false;

    @Override
    public void onFoldStateChanged() {
        shouldStayOpen = true;
        dismissDialog();
    }

    public final void showDialog(final Context context, final String packageName) {
        String appName = PackageHelper.getAppNameOf(context, packageName);
        String title = context.getString(AppResources.ResString.notification_dialog_title, appName);
        this.dialog = OplusNotifyHelper.createNotifyDialog(this, title, AppResources.ResString.notification_dialog_message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal without a button click writes 0, including one made only to redraw
                // the dialog.
                if (!clicked) {
                    String key = AlertStatusKeys.getAlertStatusKey(packageName, getApplicationContext());
                    EnvConfigStore.getInstance().putAlertInt(key, 0);
                }
                if (!shouldStayOpen) {
                    finish();
                }
                shouldStayOpen = false;
            }
        }, AppResources.ResString.notification_dialog_negative, new NegativeClickListener(this, context, packageName), AppResources.ResString.notification_dialog_positive, new PositiveClickListener(this, context, packageName));
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog is shown again only when a package was given, because ignoreHomeMenuKey()
        // calls show().
        if (!TextUtils.isEmpty(appPackage)) {
            ignoreHomeMenuKey();
        }
    }

    public final void saveAllowance(Context context, String packageName, boolean isAllowed) {
        NotificationHelper.getInstance().setNotificationEnabled(context, packageName, isAllowed, AppContextHolder.getUserId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        appPackage = intent.getStringExtra("appPackage");
        showDialog(this, appPackage);
        ignoreHomeMenuKey();
        StatisticUtil.statisticNotificationDialog(getApplicationContext(), appPackage, "notification_popup_window");
        // Only the night bits of uiMode are kept, so other uiMode changes do not redraw the
        // dialog.
        this.uiModeNight = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        this.shouldStayOpen = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            // Nulling the field after release makes later dismissDialog() or ignoreHomeMenuKey()
            // calls treat the dialog as gone.
            dialog.release();
            dialog = null;
        }
    }

    public void ignoreHomeMenuKey() {
        // dialog.show() both displays the dialog and supplies its window. With no dialog or no
        // window, the activity finishes at once.
        Window window = dialog != null ? dialog.show() : null;
        if (window == null) {
            finish();
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Sets the hidden ignoreHomeMenuKey flag of the window attributes by reflection.
        try {
            Field field = WindowManager.LayoutParams.class.getDeclaredField("ignoreHomeMenuKey");
            field.setAccessible(true);
            field.set(attributes, 0x1);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        // Reapplying the attributes is what makes the field change take effect, and this line also
        // runs when the reflection failed.
        window.setAttributes(attributes);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // For example, a switch from UI_MODE_NIGHT_NO to UI_MODE_NIGHT_YES differs here. The fold
        // check in BaseActivity runs first through super, so a change of both values can dismiss
        // and re-show the dialog twice.
        int newUiModeNight = newConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (newUiModeNight != this.uiModeNight) {
            shouldStayOpen = true;
            dismissDialog();
            this.uiModeNight = newUiModeNight;
        }
    }

}
