/*
 * Raw Function casting its input to LiquidAppInfo and returning getPkg(); other types throw
 * ClassCastException.
 */
package com.heytap.mcs.liquid.config;

import java.util.function.Function;

public final class PackageNameMapper implements Function {
    @Override
    public final Object apply(Object appInfo) {
        return ((LiquidAppInfo) appInfo).getPkg();
    }
}
