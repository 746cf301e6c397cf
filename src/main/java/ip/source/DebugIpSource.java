/*
 * Holds debug IP settings on one process-wide instance: a fake source whose results resolve()
 * returns, a fallback source exposed through getFallbackIps(), a single debug IP, a debug unit and
 * an enabled flag. All five fields are volatile, so a value set on one thread is seen by readers
 * on other threads without locking.
 */
package ip.source;

import android.text.TextUtils;

import com.heytap.welsaria.ip.model.IPItem;
import com.heytap.welsaria.ip.model.IPSourceType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log3.Logger2;

import app.network2.NetworkInfo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugIpSource implements IpSource {
    public volatile IpSource fakeSource;
    public volatile IpSource fallbackSource;
    public volatile String debugIp;
    public volatile String debugUnit;
    public volatile boolean enabled;

    /**
     * The holder class delays building the instance until getInstance() first touches it; JVM
     * class initialization guarantees a single instance even under concurrent first calls.
     */
    public static class DebugIpSourceHolder {
        public static final DebugIpSource INSTANCE = new DebugIpSource();

        public static DebugIpSource getInstance() {
            return INSTANCE;
        }
    }

    public static DebugIpSource getInstance() {
        return DebugIpSourceHolder.getInstance();
    }

    @NonNull
    @Override
    public List<IPItem> resolve(NetworkInfo2 networkInfo2) {
        // Starts from an empty list, so a missing fake source gives an empty result rather than
        // null.
        List<IPItem> ips = new ArrayList<>();
        List<IPItem> fakeIps = getFakeIps(networkInfo2);
        if (fakeIps != null) {
            ips.addAll(fakeIps);
            Logger2.verboseWithTag("IPManager", "fake ips: " + Arrays.toString(fakeIps.toArray()));
        }
        return ips;
    }

    @Nullable
    public List<IPItem> getFallbackIps(NetworkInfo2 networkInfo2) {
        if (this.fallbackSource == null) {
            return null;
        }
        return this.fallbackSource.resolve(networkInfo2);
    }

    @Nullable
    public IPItem getDebugIp(NetworkInfo2 networkInfo2) {
        // Both null and an empty string mean no debug IP is set.
        if (TextUtils.isEmpty(this.debugIp)) {
            return null;
        }
        return IPItem.fromIp(this.debugIp, IPSourceType.DEBUG);
    }

    public String getDebugUnit() {
        return this.debugUnit;
    }

    @Nullable
    public List<IPItem> getFakeIps(NetworkInfo2 networkInfo2) {
        if (this.fakeSource == null) {
            return null;
        }
        return this.fakeSource.resolve(networkInfo2);
    }

    public boolean hasAnyConfig() {
        // The enabled flag is not part of this check; only the four settings count.
        return this.fakeSource != null || this.fallbackSource != null || this.debugIp != null || this.debugUnit != null;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setDebugIp(String ip) {
        this.debugIp = ip;
    }

    public boolean setDebugUnit(String unit) {
        // The unit is accepted only if it passes the IPv4 check; otherwise the previous value
        // stays and false is returned.
        if (!IPItem.isValidIpv4(unit)) {
            return false;
        }
        this.debugUnit = unit;
        return true;
    }

    public void setFakeSource(IpSource fakeSource) {
        this.fakeSource = fakeSource;
    }

    public void setFallbackSource(IpSource fallbackSource) {
        this.fallbackSource = fallbackSource;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DebugIpSource() {
    }
}
