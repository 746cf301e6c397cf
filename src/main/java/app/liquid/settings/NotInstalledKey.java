/*
 * Function form of LiquidPresenter.isNotInstalled, used as the sort key that puts installed apps
 * first.
 */
package app.liquid.settings;

import com.heytap.mcs.liquid.config.LiquidAppInfo;

import java.util.function.Function;

public final class NotInstalledKey implements Function<LiquidAppInfo, Boolean> {
    @Override
    public final Boolean apply(LiquidAppInfo liquidAppInfo) {
        return LiquidPresenter.isNotInstalled(liquidAppInfo);
    }
}
