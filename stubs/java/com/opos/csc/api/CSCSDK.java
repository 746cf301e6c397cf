// Stand-in for com.opos.csc.api.CSCSDK, the ad platform's content-reorder SDK. The ranking service
// behind it is not on this machine, so every reorder is answered with code 1002 (system not
// supported) and no response; init and enableLog only record their call.
package com.opos.csc.api;

import android.content.Context;

import com.opos.csc.api.params.InitConfig;
import com.opos.csc.api.params.ReorderReq;

public class CSCSDK {
    private static final CSCSDK INSTANCE = new CSCSDK();
    private boolean initialized;
    private boolean logEnabled;

    public static CSCSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, InitConfig initConfig) {
        initialized = true;
    }

    public void enableLog() {
        logEnabled = true;
    }

    public void reorder(Context context, ReorderReq reorderReq, ReorderListener listener) {
        listener.onResult(1002, "reorder service not available", null);
    }

    public int getSDKVerCode() {
        return 1001002;
    }

    public String getSDKVerName() {
        return "1.1.2";
    }
}
