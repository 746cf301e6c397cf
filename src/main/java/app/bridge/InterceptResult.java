/*
 * Immutable pair of an integer code and a message. The shared EMPTY instance comes from the
 * no-argument constructor, which sets code 0 and an empty message.
 */
package app.bridge;

public class InterceptResult {
  public final int code;

  public final String message;

  public static final InterceptResult EMPTY = new InterceptResult();

  public InterceptResult() {
    this.code = 0;
    this.message = "";
  }

  public InterceptResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return this.code;
  }

  public String getMessage() {
    return this.message;
  }

  /**
   * Any nonzero code counts as success: EMPTY reports false, while code 1 reports true.
   */
  public boolean isSuccess() {
    return this.code != 0;
  }

  @Override
  public String toString() {
    return "InterceptResult{code=" + this.code + ", message='" + this.message + "'}";
  }
}
