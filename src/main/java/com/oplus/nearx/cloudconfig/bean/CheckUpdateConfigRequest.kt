/*
 * Models a protobuf request that holds a repeated list of config items, an optional product id, an
 * optional system condition and a string-to-string map of custom parameters. The companion ADAPTER
 * turns it to and from wire bytes tag by tag and also sizes and redacts it. Decoding keeps
 * unrecognised tags as unknown fields, and encoding writes them back after the four known fields.
 * equals, hashCode, toString and copy all work on the same four fields.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.Message
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter
import com.oplus.nearx.protobuff.wire.WireField
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * custom_params has no default, so every constructor call and decode must supply a map, even if it
 * is empty.
 */
class CheckUpdateConfigRequest(

    @field:WireField(
        tag = 1,
        adapter = "com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem#ADAPTER",
        label = WireField.Label.REPEATED
    )
    val item_list: List<CheckUpdateConfigItem> = emptyList(),

    @field:WireField(
        tag = 2,
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
    )
    val product_id: String? = null,

    @field:WireField(
        tag = 3,
        adapter = "com.oplus.nearx.cloudconfig.bean.SystemCondition#ADAPTER"
    )
    val system_condition: SystemCondition? = null,

    @field:WireField(
        tag = 4,
        keyAdapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING",
        adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING"
    )
    val custom_params: Map<String, String>,

    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {

    companion object {
        /**
         * JvmField exposes ADAPTER as a static field, which is the form the WireField adapter
         * strings refer to.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = object : ProtoAdapter<CheckUpdateConfigRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            CheckUpdateConfigRequest::class.java
        ) {
            // Built once and shared by decode, encode and encodedSize, so all three treat tag 4
            // the same way.
            private val custom_paramsAdapter: ProtoAdapter<Map<String, String>> =
                ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

            // Fields start empty or null, so a tag missing from the bytes leaves that default in
            // place.
            override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                var systemCondition: SystemCondition? = null
                var productId: String? = null
                val customParams: MutableMap<String, String> = mutableMapOf()

                val itemList: MutableList<CheckUpdateConfigItem> = mutableListOf()
                // forEachTag hands back the bytes gathered by readUnknownField for tags other than
                // 1 to 4, and they are stored on the new message.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 record adds one item, so the list keeps the order of the
                        // wire.
                        1 -> itemList.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                        // If tag 2 appears twice, the later value wins: "a" then "b" gives "b".
                        2 -> productId = ProtoAdapter.STRING.decode(reader)
                        3 -> systemCondition = SystemCondition.ADAPTER.decode(reader)
                        // Map entries are merged, so a key that repeats takes its last value.
                        4 -> customParams.putAll(custom_paramsAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigRequest(
                    itemList,
                    productId,
                    systemCondition,
                    customParams,
                    unknownFields
                )
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item_list)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.product_id)
                SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.system_condition)
                custom_paramsAdapter.encodeWithTag(writer, 4, value.custom_params)
                writer.writeBytes(value.unknownFields())
            }

            override fun encodedSize(value: CheckUpdateConfigRequest): Int {
                // Must add up exactly what encode writes (unknown fields plus tags 1 to 4), or the
                // framing of enclosing messages breaks.
                var size = value.unknownFields().size
                size += CheckUpdateConfigItem.ADAPTER.asRepeated()
                    .encodedSizeWithTag(1, value.item_list)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.product_id)
                size += SystemCondition.ADAPTER.encodedSizeWithTag(3, value.system_condition)
                size += custom_paramsAdapter.encodedSizeWithTag(4, value.custom_params)
                return size
            }

            // Nested items and the system condition go through their own redact, and unknown
            // fields are dropped. product_id and custom_params are copied unchanged.
            override fun redact(value: CheckUpdateConfigRequest): CheckUpdateConfigRequest =
                value.copy(
                    item_list = value.item_list.redactElements(CheckUpdateConfigItem.ADAPTER),
                    system_condition = value.system_condition?.let {
                        SystemCondition.ADAPTER.redact(it)
                    },
                    unknownFields = ByteString.EMPTY
                )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        // Unknown fields count here but not in hashCode. Equal messages still hash alike, because
        // the hash only uses fields that equals also compares.
        return unknownFields() == other.unknownFields() &&
                item_list == other.item_list &&
                product_id == other.product_id &&
                system_condition == other.system_condition &&
                custom_params == other.custom_params
    }

    // The result is cached in Message's hashCode field; unknown fields are not part of it.
    override fun hashCode(): Int {
        var result = super.hashCode
        // A cached value of 0 means the hash has not been computed yet, so a hash that truly
        // equals 0 is recomputed on every call.
        if (result == 0) {
            result = item_list.hashCode()
            // Kotlin's hashCode on a null String? gives 0, so a missing product_id adds nothing
            // beyond the multiply by 37.
            result = result * 37 + product_id.hashCode()
            result = result * 37 + system_condition.hashCode()
            result = result * 37 + custom_params.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * Hidden from Kotlin and always throws. Use copy to derive a changed message.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Empty collections and null fields are left out. With only product_id "x" set, the result is
     * CheckUpdateConfigRequest{product_id=x}.
     */
    override fun toString() = "CheckUpdateConfigRequest{${mutableListOf<String>().apply {
        if (item_list.isNotEmpty()) add("item_list=$item_list")
        if (null != product_id) add("product_id=$product_id")
        if (null != system_condition) add("system_condition=$system_condition")
        if (custom_params.isNotEmpty()) add("custom_params=$custom_params")
    }.joinToString(", ")}}"

    /**
     * Every argument defaults to the current value, unknown fields included, so callers pass only
     * what changes.
     */
    fun copy(
        item_list: List<CheckUpdateConfigItem> = this.item_list,
        product_id: String? = this.product_id,
        system_condition: SystemCondition? = this.system_condition,
        custom_params: Map<String, String> = this.custom_params,
        unknownFields: ByteString = this.unknownFields()
    ): CheckUpdateConfigRequest =
        CheckUpdateConfigRequest(item_list, product_id, system_condition, custom_params, unknownFields)
}
