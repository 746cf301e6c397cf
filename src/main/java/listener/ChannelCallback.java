package listener;

/**
 * Told once a notification channel has been created.
 */
public interface ChannelCallback {
    void onComplete();
}
