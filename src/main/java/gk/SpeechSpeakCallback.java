package gk;

/**
 * Follows one spoken text: started, completed, or interrupted with a reason.
 */
public interface SpeechSpeakCallback {
    void onSpeakStart();

    void onSpeakCompleted();

    void onSpeakInterrupted(int reason);
}
