package gk;

/**
 * Told when the connection to the speech assistant's service comes up or goes down.
 */
public interface SpeechConnectionCallback {

    void onServiceConnected();

    void onServiceDisconnected();
}
