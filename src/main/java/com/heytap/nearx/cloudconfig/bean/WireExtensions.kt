/*
 * Helpers for Wire-style protobuf adapters: a tag loop for decoding a message and element-wise
 * redaction of lists and map values.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import okio.ByteString

internal fun ProtoReader.forEachTag(
        tagHandler: (tag: Int) -> Any
): ByteString {
    // The token from beginMessage must be handed back to endMessage to close this message.
    val startPosition = beginMessage()
    // nextTag returns -1 at the end of the message, which ends the sequence.
    for (tag in generateSequence { nextTag().takeIf { it != -1 } }) {
        tagHandler(tag)
    }
    endMessage(startPosition)
    // Unknown fields are not collected, so the result is always empty.
    return ByteString.EMPTY
}

internal fun ProtoReader.readUnknownField(
        @Suppress("UNUSED_PARAMETER") tag: Int
) {
}

internal fun <T> List<T>.redactElements(adapter: ProtoAdapter<T>) = map(adapter::redact)

/**
 * Keys stay unchanged; only the values pass through the adapter's redact.
 */
internal fun <K, V> Map<K, V>.redactElements(adapter: ProtoAdapter<V>) = mapValues { adapter.redact(it.value) }
