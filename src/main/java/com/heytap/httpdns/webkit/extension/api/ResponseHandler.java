/*
 * Declares a callback that receives a response's URL, address, status code and header map, and
 * returns nothing.
 */
package com.heytap.httpdns.webkit.extension.api;

import java.util.Map;

import androidx.annotation.NonNull;

public interface ResponseHandler {
    void handleResponse(@NonNull String url, @NonNull String address, int code, @NonNull Map<String, String> headers);
}
