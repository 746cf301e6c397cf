// Stand-in for com.oplus.pantanal.seedling.intent.IIntentResultCallBack of the system's "seedling"
// card host: the answer to a sent intent.
package com.oplus.pantanal.seedling.intent;

public interface IIntentResultCallBack {
    void onIntentResult(String action, int flag, boolean isSuccess);

    void onIntentResultCodeCallBack(String action, int flag, int resultCode);
}
