package com.heytap.mcs.addition.category;

import android.content.Context;

import java.util.List;

import app.notifications.AppNotificationSubSwitchEntity;
import app.notifications.ChannelNotificationSubSwitchBean;
import app.notifications.NotificationSettingsProvider;

/**
 * Hands the app and channel sub-switches worked out for the category channels to the system's
 * notification settings, tagged with the category channel version.
 */
public class NotificationSwitchReporter implements Runnable {
    private final Context context;
    private final List<AppNotificationSubSwitchEntity> appSwitches;
    private final List<ChannelNotificationSubSwitchBean> channelSwitches;
    private final String version;

    public NotificationSwitchReporter(Context context, List<AppNotificationSubSwitchEntity> appSwitches,
                                      List<ChannelNotificationSubSwitchBean> channelSwitches, String version) {
        this.context = context;
        this.appSwitches = appSwitches;
        this.channelSwitches = channelSwitches;
        this.version = version;
    }

    @Override
    public void run() {
        // A null list means that kind of switch was not worked out, so nothing is sent for it.
        if (appSwitches != null) {
            NotificationSettingsProvider.updateNotificationSwitches(context, appSwitches, version);
        }
        if (channelSwitches != null) {
            NotificationSettingsProvider.updateChannelSwitches(context, channelSwitches, version);
        }
    }
}
