package salemode;

import com.heytap.mcs.utils.ListJsonUtils;

import java.util.List;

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
}
