/*
 * Holds one product's part of a batch update answer and codes it with Wire: each changed config is
 * a tag-2 record coded by UpdateConfigItem.ADAPTER, and product_version is an int32 under tag 4.
 * Tags 1 and 3 are unused, so fields under them are kept as unknown fields and written back after
 * the known ones.
 */
package com.heytap.nearx.tangramconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * One product's check-update answer: the configs that changed and the product's version. Tags as
 * in the other version's response (item_list 2, product_max_version 4).
 */
class CheckUpdateConfigResponse(
    val item: MutableList<UpdateConfigItem> = mutableListOf(),
    val product_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun toString(): String = "CheckUpdateConfigResponse{item=$item, product_version=$product_version}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(
            FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigResponse::class.java
        ) {
            // An empty item list and a null product_version add no bytes, so a default instance
            // encodes to zero bytes.
            override fun encodedSize(value: CheckUpdateConfigResponse): Int =
                UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item) +
                    INT32.encodedSizeWithTag(4, value.product_version) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item)
                INT32.encodeWithTag(writer, 4, value.product_version)
                writer.writeBytes(value.unknownFields)
            }

            // The mutable list built here becomes the item list of the result itself, so the
            // caller can add to or remove from it.
            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                val item = mutableListOf<UpdateConfigItem>()
                var productVersion: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Three tag-2 records give three items in arrival order; a repeated tag 4
                        // leaves the last version read.
                        2 -> item.add(UpdateConfigItem.ADAPTER.decode(reader))
                        4 -> productVersion = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigResponse(item, productVersion, unknownFields)
            }

            // toMutableList is needed because the constructor takes a MutableList; unknown fields
            // are dropped.
            override fun redact(value: CheckUpdateConfigResponse): CheckUpdateConfigResponse =
                CheckUpdateConfigResponse(value.item.redactElements(UpdateConfigItem.ADAPTER).toMutableList(), value.product_version)
        }
    }
}
