/*
 * Immutable settings passed to the batch download client: the Android context, whether logging is
 * on, and a ForegroundChecker.
 */
package market.batch;

import android.content.Context;

import zendalio.ForegroundChecker;

/**
 * Settings of the batch download client.
 */
public class BatchDownloadConfig {
    public final Context context;
    public final boolean logEnabled;
    public final ForegroundChecker foregroundChecker;

    public BatchDownloadConfig(Context context, boolean logEnabled, ForegroundChecker foregroundChecker) {
        this.context = context;
        this.logEnabled = logEnabled;
        this.foregroundChecker = foregroundChecker;
    }

    @Override
    public String toString() {
        // The context is left out of the text.
        return "BatchDownloadConfig{logEnabled=" + logEnabled + ", foregroundChecker=" + foregroundChecker + "}";
    }
}
