/*
 * Adapts the BatchJsonHelper log interface by passing each println call to MspSdk.printLog and
 * returning its result; it holds no state.
 */
package com.heytap.mspsdk;

import target.BatchJsonHelper;

public final class MspSdkLogPrinter implements BatchJsonHelper {

    public MspSdkLogPrinter() {}

    @Override
    public final int println(int priority, String tag, String msg) {
        return MspSdk.printLog(priority, tag, msg);
    }

    public MspSdkLogPrinter(int priority) {}
}
