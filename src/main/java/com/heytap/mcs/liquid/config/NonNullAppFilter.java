/*
 * Passes any non-null argument; null gives false, and a non-null value that is not a LiquidAppInfo
 * throws ClassCastException.
 */
package com.heytap.mcs.liquid.config;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * 游戏信息拦截器
 *
 */
public final class NonNullAppFilter implements Predicate {
    public NonNullAppFilter() {}

    @Override
    public final boolean test(Object appInfo) {
        return Objects.nonNull((LiquidAppInfo) appInfo);
    }

    public NonNullAppFilter(int i) {}
}
