/*
 * Wraps RomUpdateReceiver.refresh in a Runnable so a thread helper can run it.
 */
package rom.update;

public final class RefreshRunnable implements Runnable {
    @Override
    public final void run() {
        RomUpdateReceiver.refresh();
    }
}
