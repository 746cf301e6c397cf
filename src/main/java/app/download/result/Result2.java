package app.download.result;

import androidx.annotation.Nullable;

/**
 * The outcome of a call to the app store's download service: a status code (200 for success), a
 * message, and the data, which may be null.
 */
public class Result2<T> {
    private final int code;
    private final String message;
    @Nullable
    private final T data;

    public Result2(int code, String message, @Nullable T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result2{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
