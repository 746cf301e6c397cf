/*
 * Kotlin one-argument function that casts its argument to Throwable and returns whatever
 * LiquidCloudConfigManager.logLoadError returns for it.
 */
package com.heytap.mcs.liquid.config;

import kotlin.jvm.functions.Function1;

/**
 * 将加载异常交给 LiquidCloudConfigManager 处理
 *
 */
public final class ErrorMapper implements Function1<Object, Object> {
    public ErrorMapper() {}

    @Override
    public final Object invoke(Object error) {
        return LiquidCloudConfigManager.logLoadError((Throwable) error);
    }

    public ErrorMapper(int i) {}
}
