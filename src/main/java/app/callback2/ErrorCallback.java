/*
 * Generic callback with three paths: success with a value, a numeric error code with a message, or
 * a failure message.
 */
package app.callback2;

public interface ErrorCallback<T> {

  void onSuccess2(T paramT);

  void onErrorCode(int paramInt, String paramString);

  void onFailure(String paramString);

}
