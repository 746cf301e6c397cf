/*
 * Declares a host-switching contract whose implementations take a configuration value, resolve
 * hosts and report retry, whitelist and statistics state, plus a nested HostSelector contract for
 * picking and penalizing hosts. IpSwitcherDefaults.applyWithDefaults lets callers omit the value
 * argument, and BUILD_CONFIG exposes a shared companion whose createSwitcher builds
 * IpSwitcherCenter instances.
 */
package com.heytap.ipswitcher;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.heytap.nearx.taphttp.core.HeyCenter;

import kotlin.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IpSwitcher {
    void applyConfig(@NonNull CloudConfigCtrl cloudConfigCtrl, @NonNull HeyCenter heyCenter, @NonNull String value);

    @NonNull
    IpSwitcherCompanion BUILD_CONFIG = IpSwitcherCompanion.DEFAULT;

    @NonNull
    String resolveHost(@NonNull String host);

    void init(@NonNull HeyCenter heyCenter);

    void setRetryCount(int count);

    boolean isEnabled();

    boolean isWhitelisted(@NonNull String host);

    @Nullable
    StatHandler getStatHandler();

    @Nullable
    Pair<String, Integer> getHostPort();

    public interface HostSelector {
        boolean isAvailable();

        void markFailed(@NonNull String host);

        int getPriority(@NonNull String host);

        @NonNull
        String selectHost(@NonNull String host, boolean flag);
    }

    public final class IpSwitcherDefaults {
        /**
         * A non-null marker always throws before anything else; otherwise the value may be
         * replaced and the call is forwarded to applyConfig with the other arguments unchanged.
         */
        public static void applyWithDefaults(IpSwitcher ipSwitcher, CloudConfigCtrl cloudConfigCtrl, HeyCenter heyCenter, String value, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: attach");
            }
            // Bit 2 of the mask means the third argument was omitted
            if ((mask & 4) != 0) {
                value = "";
            }
            ipSwitcher.applyConfig(cloudConfigCtrl, heyCenter, value);
        }
    }

    public final class IpSwitcherCompanion {
        public static final IpSwitcherCompanion DEFAULT = new IpSwitcherCompanion(0);

        /**
         * The marker argument is ignored, and neither constructor stores any state.
         */
        public IpSwitcherCompanion(int marker) {
        }

        public IpSwitcherCompanion() {
        }

        @NonNull
        public final IpSwitcher createSwitcher() {
            // Each call returns a new IpSwitcherCenter rather than a cached one.
            return new com.heytap.ipswitcher.IpSwitcherCenter();
        }
    }
}
