/*
 * Offers only a log tag and a start method that does nothing.
 */
package app.db2;

import android.content.Context;

public class DbSync {

    public static final String TAG = "AppServiceDBSync";

    public static void start(Context context) {
        // intentionally does nothing
    }
}
