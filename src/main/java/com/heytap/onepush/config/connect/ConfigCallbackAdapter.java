/*
 * Wraps a config callback as a Kotlin one-argument function so a subscription can deliver its
 * result; the argument is cast to a List and null is returned.
 */
package com.heytap.onepush.config.connect;

import java.util.List;

import tangram.cloudconfig.ConfigCallback;

import kotlin.jvm.functions.Function1;

public final class ConfigCallbackAdapter implements Function1 {
    public final ConfigCallback callback;

    public ConfigCallbackAdapter(ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object p1) {
        callback.callback((List) p1);
        return null;
    }
}
