/*
 * Shared Handler bound to the main looper, for posting work onto the main thread.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    /**
     * 主线程的Handler
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

}
