/*
 * Generic callback receiving one non-null payload whose type extends CallbackPayload.
 */
package app.callback3;

import androidx.annotation.NonNull;
import payload.CallbackPayload;

public interface TypedCallback<T extends CallbackPayload> {
    void accept(@NonNull T payload);
}
