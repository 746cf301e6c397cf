package appcontext;

import android.content.Context;

/**
 * Gives the application-wide context behind any context, so that stores opened through it outlive
 * the component that asked.
 */
public class ContextHelper {
    public static Context getContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
