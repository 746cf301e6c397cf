/*
 * Provides a single shared MmkvWrapper over the ongoing-notification MMKV file.
 * OngoingNotificationConfig reads its app list from the ongoing_notification_app_manager key of
 * this store. The nested holder class creates the instance when it is first used, and getInstance
 * on either class returns that same instance.
 */
package app.notification;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

public class OngoingNotificationMmkvManager extends MmkvWrapper {
    public static final String TAG = "OngoingNotificationMMKVManager";

    public static final String mmkvName = "mmkv_com.heytap.mcs.notification.ongoing.config";

    public static final String ongoingAppManagerKey = "ongoing_notification_app_manager";


    public OngoingNotificationMmkvManager() {
        super(mmkvName, 2);
    }

    public static OngoingNotificationMmkvManager getInstance() {
        return OngoingMmkvHolder.getInstance();
    }

    public static class OngoingMmkvHolder {
        public static final OngoingNotificationMmkvManager instance = new OngoingNotificationMmkvManager();

        public static OngoingNotificationMmkvManager getInstance() {
            return instance;
        }
    }

}
