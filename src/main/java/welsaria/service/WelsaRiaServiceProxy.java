package welsaria.service;

import android.content.Context;
import android.content.Intent;

import welsaria.WelsaRiaProxy;

import app.register.AppRegisterUtils;
import com.heytap.welsaria.appservice.WelsaRiaIntentProcessor;

/**
 * Implements WelsaRiaProxy by delegation: token lookups go to local storage through
 * AppRegisterUtils, and intents go to the WelsaRiaIntentProcessor instance obtained for the
 * context given at construction.
 */
public class WelsaRiaServiceProxy implements WelsaRiaProxy {

    public static final String TAG = "WelsaRiaServiceProxy";

    public final Context context;

    public WelsaRiaServiceProxy(Context context) {
        this.context = context;
    }

    @Override
    public String resolveValue(Context context, String tokenKey, int tokenType) {
        return AppRegisterUtils.getTokenFromLocal(tokenKey, tokenType);
    }

    @Override
    public void dispatchIntent(Intent originIntent, boolean isRegister) {
        // Uses the context stored at construction, not a per-call one, to get the processor
        // instance.
        WelsaRiaIntentProcessor.getInstance(context).processIntent(originIntent, isRegister);

    }
}
