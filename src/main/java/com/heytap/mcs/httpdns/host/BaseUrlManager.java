/*
 * Abstract base whose subclasses clear and load per-environment host entries.
 */
package com.heytap.mcs.httpdns.host;

import android.content.Context;

public abstract class BaseUrlManager {

    public static final String TAG = "a";

    public abstract void init(Context context);
}
