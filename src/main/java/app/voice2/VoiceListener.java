/*
 * Receives playback lifecycle events and integer error codes for a VoiceEngine.play request.
 */
package app.voice2;

public abstract interface VoiceListener {

  public abstract void onComplete();

  public abstract void onError(int errorCode);

  public abstract void onPause();

  public abstract void onResume();

  public abstract void onStart();

  public abstract void onStop();
}
