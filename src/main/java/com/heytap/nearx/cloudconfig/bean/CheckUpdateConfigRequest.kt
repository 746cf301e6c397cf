/*
 * Represents a protobuf request message with a repeated item list, an optional product id, an
 * optional system condition and a string-to-string parameter map, and keeps any unrecognised
 * fields as raw bytes. The companion ADAPTER sizes, writes and reads these fields under tags 1 to
 * 4. equals, hashCode and toString use the same four fields, and equals also compares the unknown
 * bytes. copy builds a new instance with the chosen fields replaced, and redact in the adapter
 * uses it.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import com.heytap.nearx.protobuff.wire.WireField
import okio.ByteString
import kotlin.DeprecationLevel

class CheckUpdateConfigRequest(
        @field:WireField(
                tag = 1,
                adapter = "com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem#ADAPTER",
                label = WireField.Label.REPEATED
        )
        val item_list: List<CheckUpdateConfigItem> = emptyList(),

        @field:WireField(
                tag = 2,
                adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING"
        )
        val product_id: String? = null,

        @field:WireField(
                tag = 3,
                adapter = "com.heytap.nearx.cloudconfig.bean.SystemCondition#ADAPTER"
        )
        val system_condition: SystemCondition? = null,

        @field:WireField(
                tag = 4,
                keyAdapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING",
                adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING"
        )
        val custom_params: Map<String, String>,

        unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {

    @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws AssertionError, so Kotlin code builds instances through the constructor or
     * copy.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        // Unknown bytes are part of equality, so two requests with identical known fields but
        // different unrecognised bytes are not equal.
        return unknownFields() == other.unknownFields()
                && item_list == other.item_list
                && product_id == other.product_id
                && system_condition == other.system_condition
                && custom_params == other.custom_params
    }

    override fun hashCode(): Int {
        // The inherited hashCode field caches the result, and 0 means not yet computed; a hash
        // that really works out to 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = item_list.hashCode()
            // A null optional field adds 0. For example, an empty list hashes to 1, and a null
            // product_id then gives 1*37+0 = 37.
            result = result * 37 + (product_id?.hashCode() ?: 0)
            result = result * 37 + (system_condition?.hashCode() ?: 0)
            result = result * 37 + custom_params.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Empty collections and null fields are left out, so a request with only defaults and an
        // empty map prints "CheckUpdateConfigRequest{}".
        if (item_list.isNotEmpty()) result += """item_list=$item_list"""
        if (product_id != null) result += """product_id=${product_id}"""
        if (system_condition != null) result += """system_condition=$system_condition"""
        if (custom_params.isNotEmpty()) result += """custom_params=$custom_params"""
        return result.joinToString(prefix = "CheckUpdateConfigRequest{", separator = ", ", postfix = "}")
    }

    fun copy(
            item_list: List<CheckUpdateConfigItem> = this.item_list,
            product_id: String? = this.product_id,
            system_condition: SystemCondition? = this.system_condition,
            custom_params: Map<String, String> = this.custom_params,
            unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigRequest = CheckUpdateConfigRequest(item_list, product_id, system_condition, custom_params, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = object : ProtoAdapter<CheckUpdateConfigRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                CheckUpdateConfigRequest::class.java
        ) {
            // Created once per ADAPTER and shared by encodedSize, encode and decode for tag 4.
            private val customParamsAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

            override fun encodedSize(value: CheckUpdateConfigRequest): Int {
                var size = 0
                size += CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item_list);
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.product_id);
                size += SystemCondition.ADAPTER.encodedSizeWithTag(3, value.system_condition);
                size += customParamsAdapter.encodedSizeWithTag(4, value.custom_params);
                // Unknown fields are written verbatim, so their raw byte count is added. This sum
                // must match what encode writes.
                size += value.unknownFields().size;
                return size;
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                // Known fields are written in tag order, and the unknown bytes are appended after
                // them.
                CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item_list);
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.product_id);
                SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.system_condition);
                customParamsAdapter.encodeWithTag(writer, 4, value.custom_params);
                writer.writeBytes(value.unknownFields());
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                // One item is added for each tag 1 record, so a repeated list builds up over the
                // whole stream.
                var itemList: MutableList<CheckUpdateConfigItem> = mutableListOf()
                var productId: String? = null
                var systemCondition: SystemCondition? = null
                val customParams = mutableMapOf<String, String>()
                // forEachTag returns the bytes of the tags that readUnknownField consumed, and
                // these are kept as the new instance's unknown fields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> itemList.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                        // If tag 2 or tag 3 appears more than once, the last value read replaces
                        // the earlier ones.
                        2 -> productId = ProtoAdapter.STRING.decode(reader)
                        3 -> systemCondition = SystemCondition.ADAPTER.decode(reader)
                        // Each tag 4 record decodes into a map that is merged in, so a repeated
                        // key keeps its later value.
                        4 -> customParams.putAll(customParamsAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }

                return CheckUpdateConfigRequest(itemList, productId, systemCondition, customParams, unknownFields)
            }

            // Nested items and the system condition are redacted through their own adapters, and
            // unknown fields are dropped. product_id and custom_params are copied unchanged.
            override fun redact(value: CheckUpdateConfigRequest): CheckUpdateConfigRequest = value.copy(
                    item_list = value.item_list.redactElements(CheckUpdateConfigItem.ADAPTER),
                    system_condition = value.system_condition?.let(SystemCondition.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY
            )
        }
    }
}
