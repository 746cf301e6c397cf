package app.dispatch;

/**
 * Told when a batch of liquid tasks has been dispatched, so that the requests that failed on the
 * way can be handed back to the caller.
 */
public interface BatchFailureCallback {
    void onFailedBatch();
}
