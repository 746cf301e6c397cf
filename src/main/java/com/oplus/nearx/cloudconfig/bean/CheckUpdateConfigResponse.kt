/*
 * Defines a protobuf message for the reply to a config update check: an error code, a repeated
 * list of update items, a product id and a product max version. Any unrecognised fields are kept
 * as raw bytes. The companion ADAPTER sizes, writes and reads the message using tags 1 to 4, and
 * hands each list item to UpdateConfigItem's adapter. Instances are immutable, so changes go
 * through copy, while equals and hashCode cover all four fields plus the unknown bytes.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.Message
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter
import com.oplus.nearx.protobuff.wire.WireField
import okio.ByteString

class CheckUpdateConfigResponse(
    @field:WireField(tag = 1, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32")
    val error_code: Int? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.oplus.nearx.cloudconfig.bean.UpdateConfigItem#ADAPTER",
        label = WireField.Label.REPEATED
    )
    val item_list: List<UpdateConfigItem> = emptyList(),
    @field:WireField(tag = 3, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING")
    val product_id: String? = null,
    @field:WireField(tag = 4, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32")
    val product_max_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    /**
     * The builder path is hidden from Kotlin and throws if reached, so copy is the only way to
     * derive a changed instance.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing {
        throw AssertionError()
    }

    fun copy(
        error_code: Int? = this.error_code,
        item_list: List<UpdateConfigItem> = this.item_list,
        product_id: String? = this.product_id,
        product_max_version: Int? = this.product_max_version,
        unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigResponse = CheckUpdateConfigResponse(
        error_code, item_list, product_id, product_max_version, unknownFields
    )

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        // Unknown bytes take part in equality, so two replies with identical known fields but
        // different preserved unknown data are not equal.
        return unknownFields() == other.unknownFields()
                && error_code == other.error_code
                && item_list == other.item_list
                && product_id == other.product_id
                && product_max_version == other.product_max_version
    }

    override fun hashCode(): Int {
        // super.hashCode caches the result, and 0 means not yet computed. For an instance with
        // nothing set: error_code gives 0, the empty list gives 0*37+1=1, product_id gives
        // 1*37+0=37, and the max version gives 37*37+0=1369.
        var result = super.hashCode
        if (result == 0) {
            result = error_code?.hashCode() ?: 0
            result = result * 37 + item_list.hashCode()
            result = result * 37 + (product_id?.hashCode() ?: 0)
            result = result * 37 + (product_max_version?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        error_code?.let { result += """error_code=$it""" }
        // Null fields and an empty list are left out, so an instance with nothing set prints
        // CheckUpdateConfigResponse{}.
        if (item_list.isNotEmpty()) result += """item_list=$item_list"""
        product_id?.let { result += """product_id=$it""" }
        product_max_version?.let { result += """product_max_version=$it""" }
        return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            CheckUpdateConfigResponse::class
        ) {
            override fun encodedSize(value: CheckUpdateConfigResponse): Int {
                var size = 0
                // This must count exactly the fields that encode writes, including the unknown
                // bytes, because the total serves as this message's length when it is written
                // delimited.
                size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.error_code)
                size += UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.product_id)
                size += ProtoAdapter.INT32.encodedSizeWithTag(4, value.product_max_version)
                size += value.unknownFields().size
                return size
            }

            @Throws(java.io.IOException::class)
            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.error_code)
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.product_id)
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.product_max_version)
                // Unrecognised fields are appended raw after the known ones, so data this class
                // does not model survives a decode and re-encode.
                writer.writeBytes(value.unknownFields())
            }

            @Throws(java.io.IOException::class)
            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var errorCode: Int? = null
                // Each tag 2 record appends one item, so items collect in wire order. For tags 1,
                // 3 and 4, a later occurrence overwrites an earlier one.
                val itemList = mutableListOf<UpdateConfigItem>()
                var productId: String? = null
                var productMaxVersion: Int? = null

                // Tags outside 1 to 4 go through readUnknownField, and forEachTag returns them as
                // the bytes stored in unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> errorCode = ProtoAdapter.INT32.decode(reader)
                        2 -> itemList.add(UpdateConfigItem.ADAPTER.decode(reader))
                        3 -> productId = ProtoAdapter.STRING.decode(reader)
                        4 -> productMaxVersion = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }

                return CheckUpdateConfigResponse(
                    errorCode, itemList, productId, productMaxVersion, unknownFields
                )
            }

            // Redaction drops the unknown bytes and redacts each item through its own adapter. The
            // scalar fields are copied unchanged.
            override fun redact(value: CheckUpdateConfigResponse): CheckUpdateConfigResponse = value.copy(
                item_list = value.item_list.redactElements(UpdateConfigItem.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
