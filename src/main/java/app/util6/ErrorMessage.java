/*
 * Carries a String cause and an optional Throwable, and can render both as one line of text. Note
 * the field names are swapped against the accessors: getCause returns the Throwable held in
 * message, while getMessage returns the String cause.
 */
package app.util6;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ErrorMessage {

    public final Throwable message;
    public final String cause;


    public ErrorMessage(@NonNull String cause) {
        // The shared EMPTY_CAUSE Throwable has a blank message, so buildMessage adds nothing for
        // it and prints the cause alone.
        this(cause, EMPTY_CAUSE);
    }

    public ErrorMessage(@NonNull String cause, @Nullable Throwable message) {
        this.cause = cause;
        this.message = message;
    }

    public static final Throwable EMPTY_CAUSE = new Throwable("");

    public Throwable getCause() {
        return message;
    }

    /**
     * Joins the non-empty parts with "#", for example cause "load" and a Throwable whose message
     * is "timeout" give "load#timeout". If only one part is non-empty there is no separator, and
     * if both are empty the result is "".
     */
    public String buildMessage() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(cause)) {
            stringBuilder.append(cause);
        }
        if (message != null && !TextUtils.isEmpty(message.getMessage())) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("#");
            }
            stringBuilder.append(message.getMessage());

        }

        return stringBuilder.toString();
    }

    public String getMessage() {
        return cause;
    }


    @Override
    public String toString() {
        return buildMessage();
    }
}
