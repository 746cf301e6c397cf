package com.heytap.mcs.liquid.config;

import functions.Invoker;

/**
 * 将加载异常交给 LiquidAppConfigManager 处理
 *
 */
public final class ErrorMapper implements Invoker {
    public ErrorMapper() {}

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Throwable, or the cast throws ClassCastException.
        return LiquidAppConfigManager.logLoadError((Throwable) obj);
    }

    /**
     * Behaves the same as the no-argument constructor.
     */
    public ErrorMapper(int i) {}
}
