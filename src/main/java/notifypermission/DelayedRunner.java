/*
 * Debounces work onto the main thread: postDelayed cancels any task still waiting and schedules
 * the new one DELAY_MS (500 ms) later, so calls made under 500 ms apart run only the last task.
 */
package notifypermission;

import android.os.Handler;
import android.os.Looper;

public class DelayedRunner {
    public static final long DELAY_MS = 500L;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;

    public void cancelPending() {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }
    public void postDelayed(Runnable task) {
        cancelPending();

        pendingTask = () -> {
            task.run();
            // Clearing the field after the run lets a later cancelPending skip removeCallbacks for
            // a task that already fired.
            pendingTask = null;
        };

        handler.postDelayed(pendingTask, DELAY_MS);
    }
}
