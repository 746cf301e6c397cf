/*
 * Extension helpers for Wire protobuf code that redact each element of a list or each value of a
 * map through an adapter, and walk a message's tags with a callback.
 */
package com.heytap.nearx.tangramconfig.bean

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import okio.ByteString

fun <T> List<T>.redactElements(adapter: ProtoAdapter<T>): List<T> =
    map { adapter.redact(it) }

fun <K, V> Map<K, V>.redactElements(adapter: ProtoAdapter<V>): Map<K, V> =
    this.mapValues { adapter.redact(it.value) }

fun ProtoReader.forEachTag(tagHandler: (tag: Int) -> Any): ByteString {
    val token = this.beginMessage()
    while (true) {
        val tag = this.nextTag()
        // -1 marks the end of the message
        if (tag == -1) break
        tagHandler(tag)
    }
    this.endMessage(token)
    // Always returns an empty ByteString, and values returned by tagHandler are discarded.
    return ByteString.EMPTY
}

// Unknown fields are ignored.
fun ProtoReader.readUnknownField(tag: Int) {
}
