package app.callback3;

import payload.CallbackPayload;

/**
 * Marker interface parameterized by a callback payload type.
 * @param <T> The payload type.
 */
public interface TypedMarker<T extends CallbackPayload> { }
