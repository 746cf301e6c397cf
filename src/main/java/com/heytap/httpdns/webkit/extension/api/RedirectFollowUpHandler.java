package com.heytap.httpdns.webkit.extension.api;

import java.util.Map;

import mp.NonNull;
import mp.Nullable2;

public interface RedirectFollowUpHandler {
    /**
     * May return null; callers must check before using the result.
     */
    @Nullable2
    RedirectRequest followRedirect(@NonNull String url, int code, @NonNull Map<String, String> headers);
}
