package app.callback3;

import nullness.NonNullValue;
import payload.CallbackPayload;

/**
 * T must extend CallbackPayload, so other payload types will not compile.
 */
public interface TypedCallback<T extends CallbackPayload> {
    void accept(@NonNullValue T payload);
}
