/*
 * Groups string keys that name failed notification and app-switch operations, such as permission
 * and sub-switch queries and updates, channel lookups, notification enqueue and cancel, and
 * user-context calls. The keys are constants declared in a nested annotation type, so each one is
 * implicitly public, static and final and works as a compile-time constant. Every value is the
 * lowercase snake-case form of its field name.
 */
package app.notification.errors;

public class NotificationErrors {
  /**
   * Read as NotificationErrors.ErrorKeys followed by the field name; the nested type is implicitly
   * static.
   */
  public @interface ErrorKeys {
    String updateNotificationPermissionFailed = "update_notification_permission_failed";
    String queryNotificationPermissionFailed = "query_notification_permission_failed";
    String updateNotificationPermissionFlagFailed = "update_notification_permission_flag_failed";
    String updateNotificationSubSwitchFailed = "update_notification_sub_switch_failed";
    String queryNotificationSubSwitchFailed = "query_notification_sub_switch_failed";
    String updateNotificationChannelSwitchFailed = "update_notification_channel_switch_failed";
    String queryNotificationChannelSwitchFailed = "query_notification_channel_switch_failed";
    String getNotificationManagerFailed = "get_notification_manager_failed";
    String enqueueNotificationWithTagFailed = "enqueue_notification_with_tag_failed";
    String cancelNotificationWithTagFailed = "cancel_notification_with_tag_failed";
    String setNotificationsEnabledForPackageFailed =
        "set_notifications_enabled_for_package_failed";
    String areNotificationsEnabledForPackageFailed =
        "are_notifications_enabled_for_package_failed";
    String getNotificationChannelForPackageFailed =
        "get_notification_channel_for_package_failed";
    String getNotificationChannelsForPackageFailed =
        "get_notification_channels_for_package_failed";
    String getActiveNotificationsFailed = "get_active_notifications_failed";
    String createNotificationChannelsForPackageFailed =
        "create_notification_channels_for_package_failed";
    String setBlockableSystemFailed = "set_blockable_system_failed";
    String getMultiAppListFailed = "get_multi_app_list_failed";
    String startActivityAsUserFailed = "start_activity_as_user_failed";
    String ignoreMultiChoseFailed = "ignore_multi_chose_failed";
    String getContextUserIdFailed = "get_context_user_id_failed";
    String appSwitchClassNotFailed = "app_switch_class_not_failed";
  }
}
