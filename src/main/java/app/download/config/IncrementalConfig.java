package app.download.config;

/**
 * Whether downloads may use incremental updates, as the host app decides.
 */
public interface IncrementalConfig {
    boolean isEnabled();
}
