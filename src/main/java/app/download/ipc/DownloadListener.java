/*
 * Callback interface with no-argument start and stop notifications.
 */
package app.download.ipc;

public interface DownloadListener {
    public void onStarted();

    public void onStopped();
}
