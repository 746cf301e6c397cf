/*
 * Declares two header hooks keyed by URL: one returns nothing after taking a header map, and the
 * other returns a non-null header map.
 */
package com.heytap.httpdns.webkit.extension.api;

import java.util.Map;

import androidx.annotation.NonNull;

public interface HeaderInterceptor {
    void applyHeaders(@NonNull String url, @NonNull Map<String, String> headers);

    @NonNull
    Map<String, String> interceptHeaders(@NonNull String url, @NonNull Map<String, String> headers);
}
