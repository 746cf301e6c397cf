/*
 * Tracks a mutable host name and two flags through getters and setters. reset clears all three
 * fields together, and getLevel folds the two flags into a number from 0 to 2.
 */
package com.heytap.httpdns;

import androidx.annotation.Nullable;

public final class HttpDnsState {

    @Nullable
    public String host;
    public boolean primary;
    public boolean secondary;

    public HttpDnsState() {
    }

    /**
     * The int argument is ignored, so this gives the same empty state as the no-argument
     * constructor.
     */
    public HttpDnsState(int marker) {
    }

    @Nullable
    public final String getHost() {
        return this.host;
    }

    public final boolean isPrimary() {
        return this.primary;
    }

    public final boolean isSecondary() {
        return this.secondary;
    }

    public final void reset() {
        this.primary = false;
        this.secondary = false;
        this.host = null;
    }

    // 2 when both flags are set, 1 when only the primary flag is set, otherwise 0
    public final int getLevel() {
        // Only the primary flag counts on its own, so secondary set with primary clear still gives
        // 0.
        if (this.primary && this.secondary) {
            return 2;
        }
        return this.primary ? 1 : 0;
    }

    public final void setHost(@Nullable String host) {
        this.host = host;
    }

    public final void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public final void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }
}
