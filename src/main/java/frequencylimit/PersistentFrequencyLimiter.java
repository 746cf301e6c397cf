/*
 * Extends the base limiter so that its attempt timestamps and block end time survive process
 * restarts, stored in the preferences file opened from configFile. shouldDisplay, reset and a
 * successful loadRecords each schedule an asynchronous write of all current records plus the
 * disable time. setDisableTime writes the disable time on its own. loadRecords should run before
 * new attempts, to bring back the stored timestamps and block.
 */
package frequencylimit;

import android.content.Context;
import android.content.SharedPreferences;

import compat.annotations.ConstantsHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.log3.Logger2;

import app.push.BaseFrequencyLimiter;
import app.push.SharedPrefs;

import com.heytap.onepush.connect.tools.ThreadPools;

import app.util2.ParseUtils;

/**
 * 持久化并且重启能恢复的频率限制器
 */
public class PersistentFrequencyLimiter extends BaseFrequencyLimiter {
    /**
     * Both keys are fixed, so one file holds a single limiter's state whatever target is passed.
     */
    public static final String RECORDS_KEY = "time_records";
    public static final String DISABLE_TIME_KEY = "disable_time";

    public final SharedPrefs prefs;

    public PersistentFrequencyLimiter(Context context, String configFile,
                                      long maxAttempts, long windowMs) {
        super(maxAttempts, windowMs);
        prefs = SharedPrefs.openMmkv(context, configFile, 2);
    }

    public PersistentFrequencyLimiter(Context context, String configFile,
                                      long maxAttempts, long windowMs, long retryAfterMs) {
        super(maxAttempts, windowMs, retryAfterMs);
        prefs = SharedPrefs.openMmkv(context, configFile, 2);
    }

    @Override
    public boolean shouldDisplay(String target, String filterTag) {
        // Persists the state after every check, whether or not the check passed.
        boolean success = check(target, filterTag, true);
        saveRecordsAsync(target);
        return success;
    }

    @Override
    @ConstantsHolder
    public void reset(String filterTag) {
        super.reset(filterTag);
        saveRecordsAsync(filterTag);
    }

    @Override
    public long currentTime() {
        // Wall-clock milliseconds keep persisted timestamps comparable across restarts and
        // reboots; changing the device clock shifts the windows.
        return System.currentTimeMillis();
    }

    @Override
    public void setDisableTime(long disableTime) {
        // The in-memory value is set first, so checks see it immediately; the write runs off the
        // calling thread.
        super.setDisableTime(disableTime);
        ThreadPools.runAsync(() -> saveDisableTime(disableTime));
    }

    public final void saveDisableTime(long disableTime) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(DISABLE_TIME_KEY, disableTime);
        editor.apply();
    }

    /**
     * Stores timestamps as decimal strings and skips null and non-positive ones. Because a Set
     * drops duplicates, two attempts in the same millisecond are restored as one.
     */
    public final void saveRecords(String target) {
        try {
            Collection<Long> records = getRecords();
            final SharedPreferences.Editor editor = prefs.edit();
            Set<String> set = new HashSet<>();
            for (Long time : records) {
                if (time != null && time > 0) {
                    set.add(String.valueOf(time));
                }
            }
            editor.putStringSet(RECORDS_KEY, set);
            editor.putLong(DISABLE_TIME_KEY, getDisableTime());
            editor.apply();
        } catch (Exception e) {
            // Failures are only logged, so the stored state stays at its last successful write.
            Logger2.errorWithTagPlain("FrequencyLimit", target + ": saveRecords e: " + e);
        }
    }

    public void loadRecords(String target) {
        try {
            Set<String> set = prefs.getStringSet(RECORDS_KEY, Collections.emptySet());
            // With no stored records the method returns early, so a saved disable time is not
            // restored either.
            if (set.isEmpty()) {
                return;
            }
            // -1 is passed when no disable time was stored.
            restoreDisableTime(target, prefs.getLong(DISABLE_TIME_KEY, -1));
            List<Long> recordList = new ArrayList<>();
            for (String value : set) {
                long record = ParseUtils.parseLongDefault(value);
                // Only positive parsed values are kept; unparsable entries are dropped.
                if (record > 0) {
                    recordList.add(record);
                }
            }
            // The set has no order, so the records are sorted and restoreRecords receives them
            // oldest first.
            Collections.sort(recordList);
            restoreRecords(target, recordList);
            // Rewrites storage from the restored in-memory state.
            saveRecordsAsync(target);
        } catch (Exception e) {
            Logger2.debugWithTag("FrequencyLimit", target + ": loadRecordsSync e = " + e);
        }
    }

    public final void saveRecordsAsync(String target) {
        ThreadPools.runAsync(() -> saveRecords(target));
    }
}
