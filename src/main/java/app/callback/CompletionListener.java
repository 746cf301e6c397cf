package app.callback;

/**
 * Callback taking no arguments; onComplete receives no result or error.
 */
public interface CompletionListener {
  /**
   * Called on completion.
   */
  public void onComplete();
}
