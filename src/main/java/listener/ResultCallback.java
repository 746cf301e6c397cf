package listener;

/**
 * Told when a message's display time has run out.
 */
public interface ResultCallback {
    void onExpired();
}
