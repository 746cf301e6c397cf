package zendalio;

/**
 * Supplied by the host app to tell the download client whether the app is in the foreground; the
 * client only requires that one is given when the component was not initialized.
 */
public interface ForegroundChecker {
}
