/*
 * Aggregation helpers over lists whose elements may not all be TrackInfo. Each helper applies a
 * selector to TrackInfo elements only and skips the rest. It logs the 1st, 6th, 11th and so on
 * skipped element together with that running number.
 */
package com.heytap.onepush.connect.track;

import android.text.TextUtils;

import util.functional.Function2;
import app.log3.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackListUtils {
    public static final String TAG = "EventTracker";

    /**
     * Averages only positive selector values using integer division, e.g. 100, 0 and 300 give
     * 400/2 = 200; returns 0 for an empty list or when no value is positive.
     */
    public static <T>long sumAverage(final List<T> infoList,
            Function2<TrackInfo, Long> function) {
        long total = 0;
        int count = 0;
        if (infoList.isEmpty()) {
            return total;
        }
        int index = 0;
        for (T info : infoList) {
            if (info instanceof TrackInfo) {
                long v = function.apply((TrackInfo) info);
                if (v > 0) {
                    total += v;
                    count += 1;
                }
            } else if (index++ % 5 == 0) {
                Logger2.errorWithTagPlain(TAG, index +
                        ">> class: " + info.getClass() +", info: " + info);
            }
        }
        return count > 0
                ? total / count
                : 0L;
    }

    /**
     * Adds only positive values, so -1 sentinels and zeros never lower the total; an empty list
     * gives 0.
     */
    public static <T>long sumTotal(final List<T> infoList,
            Function2<TrackInfo, Long> function) {
        long total = 0;
        if (infoList.isEmpty()) {
            return total;
        }
        int index = 0;
        for (T info : infoList) {
            if (info instanceof TrackInfo) {
                long v = function.apply((TrackInfo) info);
                if (v > 0) {
                    total += v;
                }
            } else if (index++ % 5 == 0) {
                Logger2.errorWithTagPlain(TAG, index +
                        ">> class: " + info.getClass() +", info: " + info);
            }
        }
        return total;
    }

    /**
     * Keeps selector results that are neither null nor empty, in list order; empty input returns
     * an immutable empty list.
     */
    public static <T>List<String> mapNonEmpty(final List<T> infoList,
            Function2<TrackInfo, String> function) {
        if (infoList.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> ret = new ArrayList<>();
        int index = 0;
        for (T info : infoList) {
            if (info instanceof TrackInfo) {
                String v = function.apply((TrackInfo) info);
                if (!TextUtils.isEmpty(v)) {
                    ret.add(v);
                }
            } else if (index++ % 5 == 0) {
                Logger2.errorWithTagPlain(TAG, index +
                        ">> class: " + info.getClass() +", info: " + info);
            }
        }
        return ret;
    }
}
