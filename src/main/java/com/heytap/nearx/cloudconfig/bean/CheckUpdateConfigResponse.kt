/*
 * Models a protobuf response carrying an optional error code, a repeated list of UpdateConfigItem
 * entries, an optional product id and an optional maximum version, and converts it to and from the
 * wire format. The companion ADAPTER writes tags 1 to 4 in order and then appends the unknown
 * fields kept from decoding, so bytes this class does not recognise survive a decode and
 * re-encode. Decoding gathers fields into locals and builds one instance at the end. Instances
 * come from the constructor, copy or ADAPTER, since newBuilder only throws.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import com.heytap.nearx.protobuff.wire.WireField
import okio.ByteString

class CheckUpdateConfigResponse(
    @field:WireField(tag = 1, adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#INT32") val error_code: Int? = null,
    @field:WireField(tag = 2, adapter = "com.heytap.nearx.cloudconfig.bean.UpdateConfigItem#ADAPTER", label = WireField.Label.REPEATED) val item_list: List<UpdateConfigItem> = emptyList(),
    @field:WireField(tag = 3, adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING") val product_id: String? = null,
    @field:WireField(tag = 4, adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#INT32") val product_max_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    /**
     * Each argument defaults to the current value, so callers name only the fields they change;
     * redact relies on this to replace just the list and the unknown bytes.
     */
    fun copy(error_code: Int? = this.error_code, item_list: List<UpdateConfigItem> = this.item_list, product_id: String? = this.product_id, product_max_version: Int? = this.product_max_version, unknownFields: ByteString = this.unknownFields()): CheckUpdateConfigResponse {
        return CheckUpdateConfigResponse(error_code, item_list, product_id, product_max_version, unknownFields)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        // Unknown fields take part in equality, so two responses with identical known fields but
        // different retained unknown bytes are not equal.
        return unknownFields() == other.unknownFields() &&
                error_code == other.error_code && item_list == other.item_list && product_id == other.product_id && product_max_version == other.product_max_version
    }

    override fun hashCode(): Int {
        var result = f
        if (result == 0) {
            // Null fields contribute 0 and each step multiplies by 37; with all fields null and an
            // empty list, whose hash is 1, the result is ((0*37+1)*37+0)*37+0 = 1369.
            result = (((((error_code?.hashCode() ?: 0) * 37 + item_list.hashCode()) * 37 + (product_id?.hashCode() ?: 0)) * 37) + (product_max_version?.hashCode()
                ?: 0))
            f = result
        }
        return result
    }

    /**
     * Hidden from Kotlin callers, and any call throws AssertionError, so copy is the way to derive
     * a modified instance.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing {
        throw AssertionError()
    }

    override fun toString(): String {
        val result = arrayListOf<String>()
        // Null fields and an empty list are left out, so an all-default response prints as
        // CheckUpdateConfigResponse{}.
        if (error_code != null) result += """error_code=$error_code"""
        if (item_list.isNotEmpty()) result += """item_list=$item_list"""
        if (product_id != null) result += """product_id=$product_id"""
        if (product_max_version != null) result += """product_max_version=$product_max_version"""
        return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            CheckUpdateConfigResponse.javaClass
        ) {
            override fun encodedSize(value: CheckUpdateConfigResponse): Int {
                // This sum must match what encode writes: each field with its tag, plus the raw
                // unknown bytes.
                return value.unknownFields().size + ProtoAdapter.INT32.encodedSizeWithTag(1, value.error_code) + UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list) + ProtoAdapter.STRING.encodedSizeWithTag(3, value.product_id) + ProtoAdapter.INT32.encodedSizeWithTag(4, value.product_max_version)
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.error_code)
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.product_id)
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.product_max_version)
                // Unknown bytes go after the known fields.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var error_code: Int? = null
                val item_list = ArrayList<UpdateConfigItem>()
                var product_id: String? = null
                var product_max_version: Int? = null
                // forEachTag returns the bytes collected by readUnknownField for tags outside 1 to
                // 4.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> error_code = ProtoAdapter.INT32.decode(reader)
                        // Every occurrence of tag 2 appends, keeping wire order, while a repeated
                        // scalar tag overwrites and keeps its last value.
                        2 -> item_list.add(UpdateConfigItem.ADAPTER.decode(reader))
                        3 -> product_id = ProtoAdapter.STRING.decode(reader)
                        4 -> product_max_version = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigResponse(error_code, item_list, product_id, product_max_version, unknownFields)
            }

            override fun redact(value: CheckUpdateConfigResponse): CheckUpdateConfigResponse {
                // Each item is redacted through its own adapter and unknown bytes are dropped; the
                // scalar fields are kept as they are.
                return value.copy(item_list = value.item_list.redactElements(UpdateConfigItem.ADAPTER),
                    unknownFields = ByteString.EMPTY)
            }
        }
    }
}
