package gk;

/**
 * Follows one text that the speech assistant speaks.
 */
public interface SpeechSpeakCallback {

    void onSpeakStart();

    void onSpeakCompleted();

    void onSpeakInterrupted(int reason);
}
