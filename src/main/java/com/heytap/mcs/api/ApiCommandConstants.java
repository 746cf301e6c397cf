/*
 * Shared API constants: command id 1013, the createChannel and changeChannel command names, and
 * three manual notification flag types.
 */
package com.heytap.mcs.api;

public class ApiCommandConstants {
    public static final int commandId =1013;

    public interface ChannelCommands {
        String createChannelCommand = "createChannel";
        String changeChannelCommand = "changeChannel";

    }

    public enum NotificationManualType {

        /**
         * Notification flag
         */
        Notification,

        /**
         * Light flag
         */
        Light,

        /**
         * Sound flag
         */
        Sound
    }
}
