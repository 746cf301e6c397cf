/*
 * Function that maps a LiquidAppInfo to its package name; any other argument type fails the cast.
 */
package com.heytap.mcs.liquid.config;

import java.util.function.Function;

public final class PackageNameMapper implements Function {
    @Override
    public final Object apply(Object obj) {
        return ((LiquidAppInfo) obj).getPkg();
    }
}
