package com.heytap.onepush.config.connect;

import functions.StringArrayFactory;

public final class ConfigErrorHandler implements StringArrayFactory {
    public ConfigErrorHandler() {
    }

    @Override
    public final Object invoke(Object p1) {
        // Stream errors are only logged. The config callback is not invoked.
        return ConfigUploader.logConfigError((Throwable) (p1));
    }
}
