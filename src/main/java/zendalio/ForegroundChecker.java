package zendalio;

import app.download.config.IncrementalConfig;

/**
 * Supplied by the host app to tell the download client whether the app is in the foreground; the
 * client only requires that one is given when the component was not initialized. The download
 * client also reads it as its incremental config.
 */
public interface ForegroundChecker extends IncrementalConfig {
}
