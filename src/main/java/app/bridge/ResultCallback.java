/*
 * Receives an InterceptResult together with the name of its target class.
 */
package app.bridge;

public abstract interface ResultCallback {
  public abstract void onResult(String targetClassName, InterceptResult interceptResult);
}
