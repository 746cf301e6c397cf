package salemode;

import android.content.Context;

import com.heytap.mcs.utils.ListJsonUtils;

import java.util.List;

import app.notify.oplus.OplusNotifyHelper;

/**
 * The apps whose notifications the sale-mode notification manager handles, kept as JSON in
 * SaleModeSettings.
 */
public class SaleModeAppRegistry {
    public static final String appListKey = "sale_mode_notification_app_list";
    private static final SaleModeAppRegistry instance = new SaleModeAppRegistry();

    public static SaleModeAppRegistry getInstance() {
        return instance;
    }

    /**
     * Replaces the stored list; an empty list empties it.
     */
    public void updateAppList(List<String> appList) {
        SaleModeSettings.getInstance().setStringData(appListKey, ListJsonUtils.toJson(appList));
    }

    /**
     * The switch that the Ola config sets.
     */
    public boolean isNotificationManagerEnabled(Context context) {
        return SaleModeSettings.getInstance().getBooleanData("block_notification_sale_mode", false);
    }

    /**
     * Blocks the notifications of the listed apps.
     */
    public void handleSaleMode(Context context) {
        List<String> appList = ListJsonUtils.fromJson(SaleModeSettings.getInstance().getStringData(appListKey, ""),
                ListJsonUtils.listTypeOf(String.class));
        if (appList != null) {
            for (String packageName : appList) {
                OplusNotifyHelper.setNotificationsEnabled(context, packageName, false);
            }
        }
    }
}
