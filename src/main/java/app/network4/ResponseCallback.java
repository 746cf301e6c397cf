/*
 * Receives the ApiResult of a finished request.
 */
package app.network4;

import app.result.ApiResult;

public interface ResponseCallback {
    void onResponse(ApiResult response);
}
