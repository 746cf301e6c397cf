/*
 * Runnable that releases the remote download connection through ZendaLioClient.releaseRemote.
 */
package market.download;

public final class UnbindTask implements Runnable {
    public UnbindTask() {
    }

    @Override
    public final void run() {
        ZendaLioClient.releaseRemote();
    }

    public UnbindTask(int ignored) {
    }
}
