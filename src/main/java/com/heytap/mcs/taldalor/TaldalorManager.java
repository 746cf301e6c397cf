package com.heytap.mcs.taldalor;

import android.content.Context;

/**
 * Holds the application context for the registration helpers, set when the push service starts.
 */
public class TaldalorManager {
    public static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
