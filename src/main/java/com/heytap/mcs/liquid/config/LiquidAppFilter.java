package com.heytap.mcs.liquid.config;

import java.util.function.Predicate;

/**
 * 游戏信息拦截
 */
public final class LiquidAppFilter implements Predicate {
    public LiquidAppFilter() {}

    @Override
    public final boolean test(Object appInfo) {
        // Keeps only apps that LiquidCloudConfigManager.isPopScene accepts; the argument must be a
        // LiquidAppInfo.
        return LiquidCloudConfigManager.isPopScene((LiquidAppInfo) appInfo);
    }

    public LiquidAppFilter(int i) {}
}
