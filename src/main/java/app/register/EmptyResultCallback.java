/*
 * A ResponseCallback that ignores every result; AppRegisterManager uses it for the unregister
 * request, whose answer it does not wait for.
 */
package app.register;

import app.network4.ResponseCallback;
import app.result.ApiResult;

public final class EmptyResultCallback implements ResponseCallback {
    public EmptyResultCallback() {
    }

    @Override // app.network4.ResponseCallback
    public final void onResponse(ApiResult result) {
    }

    public EmptyResultCallback(int i) {
    }
}
