// Stand-in for the device ROM's android.app.OplusNotificationManager, which tells whether the ROM's
// driving mode holds back notification banners. The host has no driving mode.
package android.app;

public class OplusNotificationManager {
    public boolean isSuppressedByDriveMode(int userId) {
        return false;
    }
}
