/*
 * Receives a locally cached result, an error code with its message, or a failure message.
 */
package app.callback2;

public interface ErrorCallback<T> {

  void onLocalCacheResult(T result);

  void onErrorCode(int code, String message);

  void onFailure(String message);

}
