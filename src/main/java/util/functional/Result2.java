/*
 * Holds either a value or an error, and a null error means success, so failure(null) also reports
 * success. map and flatMap apply the mapper only on success and turn any Throwable it throws,
 * including Errors, into a failure. A failure passes its error along unchanged under the new type,
 * and getOrThrow rethrows the stored error as it is.
 */
package util.functional;

public class Result2<T> {
  public final Throwable error;
  public final T value;

  public Result2(T value, Throwable error) {
    this.value = value;
    this.error = error;
  }

  public static <T> Result2<T> failure(Throwable error) {
    return new Result2<>(null, error);
  }

  public static <T> Result2<T> success(T value) {
    return new Result2<>(value, null);
  }

  public Throwable getError() {
    return error;
  }

  public <R> Result2<R> flatMap(Function2<T, Result2<R>> mapper) {
    if (isSuccess()) {
      try {
        // The mapper's own Result2 is returned as it is, so it may be a failure.
        return mapper.apply(value);
      } catch (Throwable e) {
        return failure(e);
      }
    } else {
      return failure(error);
    }
  }

  public T getOrDefault(T defaultValue) {
    return isSuccess() ? value : defaultValue;
  }

  public T getOrNull() {
    return isSuccess() ? value : null;
  }

  public T getOrThrow() throws Throwable {
    if (isFailure()) {
      throw error;
    } else {
      return value;
    }
  }

  public boolean isFailure() {
    return error != null;
  }

  public boolean isSuccess() {
    return error == null;
  }

  public <R> Result2<R> map(Function2<T, R> mapper) {
    if (isSuccess()) {
      try {
        return success(mapper.apply(value));
      } catch (Throwable e) {
        return failure(e);
      }
    } else {
      return failure(error);
    }
  }

  public void ifFailure(Consumer2<Throwable> errorHandler) {
    if (isFailure()) {
      errorHandler.accept(error);
    }
  }

  public void ifSuccess(Consumer2<T> action) {
    if (isSuccess()) {
      action.accept(value);
    }
  }
}
