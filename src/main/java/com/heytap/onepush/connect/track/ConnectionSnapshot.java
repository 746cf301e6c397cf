/*
 * Holds reconnect-related counters and flags and renders them as short key:value text for
 * tracking. Every field starts at a sentinel value, and describe returns "{}" until unset is
 * cleared.
 */
package com.heytap.onepush.connect.track;

import app.util2.MathUtils;
import connect.profile.GlobalProfile;

import java.util.Locale;

public class ConnectionSnapshot {
    public static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;


    public boolean unset = true;
    public long startTime = -1;
    public long activeTime = -1;
    public float frequency = -1;
    public int count = -1;
    public boolean active = false;
    public boolean visible = true;
    public int battery = -1;
    public int offset = 0;
    public long reconnectTime = -1L;


    /**
     * Clamps to one day either way before integer division. So 90500 gives "90s", anything above a
     * day gives "86400s", and the -1 sentinel gives "0s" because division truncates toward zero.
     */
    public static String formatSeconds(long millis) {
        return MathUtils.clampLong(millis, -ONE_DAY_MILLIS, ONE_DAY_MILLIS) / 1000 + "s";
    }

    public String describe() {
        if (this.unset) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{st:");
        sb.append(formatSeconds(this.startTime));
        sb.append(",at:");
        sb.append(formatSeconds(this.activeTime));
        sb.append(",fr:");
        sb.append(String.format(Locale.US, "%.1f", this.frequency));
        sb.append(",cnt:");
        sb.append(this.count);
        sb.append(",ac:");
        sb.append(this.active);
        sb.append(",vd:");
        sb.append(this.visible);
        sb.append(",bat:");
        sb.append(this.battery);
        sb.append(",sl:");
        // Read from the global profile on each call rather than held in the snapshot.
        sb.append(GlobalProfile.getShortLiveCount());
        sb.append(",pw:");
        sb.append(this.offset);
        sb.append('}');
        return sb.toString();
    }
}
