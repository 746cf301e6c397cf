/*
 * Picks the primary and secondary notification text colors. When the theme-disable boolean
 * resource is false, it uses the notification-specific colors; otherwise it falls back to the
 * general title and content colors.
 */
package app.callkit;

import com.heytap.mcs.BaseApplication;

import app.common.AppResources;

public class NotificationColorUtil {
    public static int getPrimaryTextColor() {
        if (isNotificationThemeEnabled()) {
            return BaseApplication.getAppContext().getColor(AppResources.ResColor.mcs_notification_primary_text_color);
        }
        return BaseApplication.getAppContext().getColor(AppResources.ResColor.color_title);
    }

    public static int getSecondaryTextColor() {
        if (isNotificationThemeEnabled()) {
            return BaseApplication.getAppContext().getColor(AppResources.ResColor.mcs_notification_secondary_text_color);
        }
        return BaseApplication.getAppContext().getColor(AppResources.ResColor.color_content);
    }

    public static boolean isNotificationThemeEnabled() {
        // The resource names a disable flag, so the result is its negation.
        return !BaseApplication.getAppContext().getResources().getBoolean(AppResources.ResBool.notification_bg_drawable_global_theme_disable);
    }
}
