package app.download.client;

/**
 * Process-wide download settings, used when the host app gives no incremental config.
 */
public class DownloadSettings {
    private static final DownloadSettings INSTANCE = new DownloadSettings();

    /**
     * Incremental updates stay off unless the host app's config allows them.
     */
    private final boolean incrementalEnabled = false;

    public static DownloadSettings getInstance() {
        return INSTANCE;
    }

    public boolean isIncrementalEnabled() {
        return incrementalEnabled;
    }
}
