package com.heytap.mcs.liquid.config;

import java.util.function.Predicate;

/**
 * 游戏信息拦截
 *
 */
public final class LiquidAppCheckFilter implements Predicate {
    public LiquidAppCheckFilter() {}

    @Override
    public final boolean test(Object item) {
        LiquidAppInfo appInfo = (LiquidAppInfo) item;
        // Keeps only apps that LiquidCloudConfigManager.isGameScene accepts; any other argument type
        // throws ClassCastException.
        return LiquidCloudConfigManager.isGameScene(appInfo);
    }

    public LiquidAppCheckFilter(int i) {}
}
