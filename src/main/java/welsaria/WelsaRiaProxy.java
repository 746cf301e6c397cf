package welsaria;

import android.content.Context;
import android.content.Intent;

/**
 * What the push SDK asks of the app that hosts it: a stored value, such as an app's token, and
 * the handling of an intent sent to the push service.
 */
public interface WelsaRiaProxy {
    String resolveValue(Context context, String tokenKey, int tokenType);

    void dispatchIntent(Intent originIntent, boolean isRegister);
}
