/*
 * Keeps the Context from the first initContext call that passes a non-null one.
 */
package telemetry;

import android.content.Context;

public class AppContext {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void initContext(Context context) {
        if (AppContext.context != null) return;
        AppContext.context = context;
    }
}
