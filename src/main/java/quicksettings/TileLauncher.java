/*
 * Starts an activity from a quick-settings tile and collapses the panel. On API 34 and up it uses
 * the PendingIntent of a PendingLaunch, and below that its plain Intent. A static callback, when
 * set, receives the request instead of the TileService.
 */
package quicksettings;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import androidx.annotation.RestrictTo;

import androidx.annotation.RequiresApi;
import compat.annotations.FunctionAccessorMarker;
import androidx.annotation.NonNull;

/**
 * Runs the launch flow for a {@link PendingLaunch} from a {@link TileService}. Calls the most
 * appropriate `startActivityAndCollapse()` method for the Android version that the app runs on.
 *
 * @see TileService#startActivityAndCollapse(PendingIntent)
 * @see TileService#startActivityAndCollapse(Intent)
 */
public class TileLauncher {
    /**
     * Static and shared by every caller. While it is set, launch never calls the service.
     */
    public static LaunchCallback callback;
    
    
    /**
     * Receives launch requests in place of the {@link TileService} when set.
     */
    public interface LaunchCallback {
        void onPendingIntentLaunch(PendingIntent intent);
        
        void onIntentLaunch(Intent intent);
    }
    
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void clearCallback() {
        TileLauncher.callback = null;
    }
    
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void setCallback(@NonNull LaunchCallback callback) {
        TileLauncher.callback = callback;
    }
    
    public static void launch(@NonNull TileService service, @NonNull PendingLaunch pendingLaunch) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Reading the field into a local once means a concurrent clearCallback cannot null it
            // between the check and the call.
            LaunchCallback cb = callback;
            if (cb != null) {
                // The PendingIntent can be null, as PendingLaunch annotates it.
                cb.onPendingIntentLaunch(pendingLaunch.getPendingIntent());
            } else {
                Api34Launcher.startActivity(service, pendingLaunch.getPendingIntent());
            }
        } else {
            LaunchCallback cb = callback;
            if (cb != null) {
                cb.onIntentLaunch(pendingLaunch.getIntent());
            } else {
                Api24Launcher.startActivity(service, pendingLaunch.getIntent());
            }
        }
    }
    
    
    /**
     * Each API level has its own holder class, so each startActivityAndCollapse overload is only
     * referenced where RequiresApi allows it.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    public static class Api24Launcher {
        @FunctionAccessorMarker
        public static void startActivity(TileService service, Intent intent) {
            service.startActivityAndCollapse(intent);
        }
    }
    
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static class Api34Launcher {
        @FunctionAccessorMarker
        public static void startActivity(TileService service, PendingIntent pendingIntent) {
            service.startActivityAndCollapse(pendingIntent);
        }
    }
}
