/*
 * Runnable that drains the monitor's reference queue on its executor thread.
 */
package market.weakref;

public final class CleanupTask implements Runnable {

    public CleanupTask() {
    }

    public CleanupTask(int unused) {
    }

    @Override
    public final void run() {
        WeakReferenceMonitor.runCleanup();
    }

}
