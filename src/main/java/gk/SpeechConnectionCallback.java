package gk;

/**
 * Told when the speech assistant's service connects or goes away.
 */
public interface SpeechConnectionCallback {
    void onServiceConnected();

    void onServiceDisconnected();
}
