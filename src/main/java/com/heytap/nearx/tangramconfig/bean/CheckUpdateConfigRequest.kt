/*
 * Builds the request body of an update check and codes it with Wire. Each item is its own tag-1
 * record coded by CheckUpdateConfigItem.ADAPTER, product_id is a tag-2 string, and custom_params
 * goes under tag 4 as one record per map entry. Tag 3 is unused, so any tag-3 field lands among
 * the unknown fields and is written back last.
 */
package com.heytap.nearx.tangramconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * A check-update request: the configs asked for, the product, and the device's conditions. Tags as
 * in the other version's request (item_list 1, product_id 2, custom_params 4).
 */
class CheckUpdateConfigRequest(
    val item_list: List<CheckUpdateConfigItem> = emptyList(),
    val product_id: String? = null,
    val custom_params: Map<String, String> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun toString(): String =
        "CheckUpdateConfigRequest{item_list=$item_list, product_id=$product_id, custom_params=$custom_params}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = object : ProtoAdapter<CheckUpdateConfigRequest>(
            FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigRequest::class.java
        ) {
            // Codes one map entry as a nested message with the key under field 1 and the value
            // under field 2; it is created once and shared by size, encode and decode.
            private val customParamsAdapter = newMapAdapter(STRING, STRING)

            override fun encodedSize(value: CheckUpdateConfigRequest): Int =
                CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item_list) +
                    STRING.encodedSizeWithTag(2, value.product_id) +
                    customParamsAdapter.encodedSizeWithTag(4, value.custom_params) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item_list)
                STRING.encodeWithTag(writer, 2, value.product_id)
                // An empty map writes nothing, as does a null product_id.
                customParamsAdapter.encodeWithTag(writer, 4, value.custom_params)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                val itemList = mutableListOf<CheckUpdateConfigItem>()
                var productId: String? = null
                val customParams = mutableMapOf<String, String>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> itemList.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                        2 -> productId = STRING.decode(reader)
                        // Each tag-4 record holds one entry, so merging with putAll rebuilds the
                        // map; a key sent twice keeps its later value.
                        4 -> customParams.putAll(customParamsAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigRequest(itemList, productId, customParams, unknownFields)
            }

            // Redacts each item, keeps the product id and parameters as they are, and drops
            // unknown fields.
            override fun redact(value: CheckUpdateConfigRequest): CheckUpdateConfigRequest =
                CheckUpdateConfigRequest(value.item_list.redactElements(CheckUpdateConfigItem.ADAPTER), value.product_id, value.custom_params)
        }
    }
}
