/*
 * Holds a rate rule made of a count, a time span and a decay time, parsed from a
 * "count,span,decay" string whose times are given in seconds and stored in milliseconds.
 */
package app.push;

import android.text.TextUtils;

import app.util2.ParseUtils;
import timing.TimeUtils;

public class FrequencyRule {

    public static final String SEPARATOR = ",";
    public static final int FIELD_COUNT = 3;
    public final long count;
    public final long timeSpan;
    public final long decayTime;

    public FrequencyRule(final long count, final long timeSpan, final long decayTime) {
        this.count = count;
        this.timeSpan = timeSpan;
        this.decayTime = decayTime;
    }

    /**
     * "3,60,10" yields count 3, timeSpan 60000 and decayTime 10000. Returns null for an empty
     * string, a field count other than three, a non-positive count or span, or a negative decay; a
     * decay of 0 is accepted. Because split drops trailing empty fields, "3,60," also fails.
     */
    public static FrequencyRule parse(final String rule) {
        if (!TextUtils.isEmpty(rule)) {
            final String[] parts = rule.split(SEPARATOR);
            if (parts.length == FIELD_COUNT) {
                final long count = ParseUtils.parseLongDefault(parts[0]);
                final long timeSpan = ParseUtils.parseLongDefault(parts[1]);
                final long decayTime = ParseUtils.parseLongDefault(parts[2]);
                if (count <= 0 || timeSpan <= 0 || decayTime < 0) {
                    return null;
                }
                return new FrequencyRule(count, timeSpan * 1000L, decayTime * 1000L);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "{count=" + count + ", timeSpan=" + TimeUtils.formatDuration(timeSpan) + ", decayTime=" + TimeUtils.formatDuration(decayTime) + '}';
    }
}
