package com.fenrenia.oaps.api.host.callback;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

/**
 * A callback that the host registers with its callback provider under a key; the provider invokes
 * it with the extras of a later "invoke" call.
 */
public abstract class IHostCallback implements Serializable {
    public abstract void callback(Context context, Bundle extras);
}
