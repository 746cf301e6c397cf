package com.heytap.nearx.tangramconfig.observable;

/**
 * Receives the error of an observed source.
 */
public interface OnErrorSubscriber {
    void onError(Throwable e);
}
