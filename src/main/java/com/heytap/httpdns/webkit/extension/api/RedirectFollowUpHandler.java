/*
 * Declares a redirect hook that takes a URL, a status code and headers, and may return null
 * instead of a follow-up request.
 */
package com.heytap.httpdns.webkit.extension.api;

import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RedirectFollowUpHandler {
    @Nullable
    RedirectRequest followRedirect(@NonNull String url, int code, @NonNull Map<String, String> headers);
}
