/*
 * Subscription error handler written as a Kotlin function: it casts the argument to Throwable and
 * logs it.
 */
package com.heytap.onepush.config.connect;

import kotlin.jvm.functions.Function1;

public final class ConfigErrorHandler implements Function1 {
    public ConfigErrorHandler() {
    }

    @Override
    public final Object invoke(Object p1) {
        return ConfigUploader.logConfigError((Throwable) (p1));
    }
}
