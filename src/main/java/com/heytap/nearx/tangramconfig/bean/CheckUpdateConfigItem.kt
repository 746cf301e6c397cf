/*
 * Describes one config in an update request and codes it with Wire: config_code as a string under
 * tag 1, and version and config_version as int32 under tags 2 and 3. It has a Builder, which
 * newBuilder fills from an instance and build turns back into one. Decoding reads into a Builder
 * but builds through the constructor, passing the unknown fields it collected.
 */
package com.heytap.nearx.tangramconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * One config asked for in a check-update request: its code with the local version and config
 * version (Int.MIN_VALUE when nothing is stored).
 */
class CheckUpdateConfigItem(
    val config_code: String? = null,
    val version: Int? = null,
    val config_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, CheckUpdateConfigItem.Builder>(ADAPTER, unknownFields) {

    /**
     * Copies every field, unknown fields included, so an unchanged builder builds the same values
     * back.
     */
    override fun newBuilder(): Builder = Builder().also {
        it.config_code = config_code
        it.version = version
        it.config_version = config_version
        it.addUnknownFields(unknownFields)
    }

    override fun toString(): String =
        "CheckUpdateConfigItem{config_code=$config_code, version=$version, config_version=$config_version}"

    /**
     * Its fields are JvmField so Java code assigns them directly before calling build.
     */
    class Builder : Message.Builder<CheckUpdateConfigItem, Builder>() {
        @JvmField var config_code: String? = null
        @JvmField var version: Int? = null
        @JvmField var config_version: Int? = null

        override fun build() = CheckUpdateConfigItem(config_code, version, config_version, buildUnknownFields())
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = object : ProtoAdapter<CheckUpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigItem::class.java
        ) {
            // A negative int32 is sign-extended to a 10-byte varint, so a config_version of
            // Int.MIN_VALUE costs 11 bytes with its key, where 5 costs 2.
            override fun encodedSize(value: CheckUpdateConfigItem): Int =
                STRING.encodedSizeWithTag(1, value.config_code) + INT32.encodedSizeWithTag(2, value.version) +
                    INT32.encodedSizeWithTag(3, value.config_version) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                STRING.encodeWithTag(writer, 1, value.config_code)
                INT32.encodeWithTag(writer, 2, value.version)
                INT32.encodeWithTag(writer, 3, value.config_version)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                val builder = Builder()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> builder.config_code = STRING.decode(reader)
                        2 -> builder.version = INT32.decode(reader)
                        3 -> builder.config_version = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigItem(builder.config_code, builder.version, builder.config_version, unknownFields)
            }

            // Copies the three fields as they are and drops unknown fields by leaving them at
            // their empty default.
            override fun redact(value: CheckUpdateConfigItem): CheckUpdateConfigItem =
                CheckUpdateConfigItem(value.config_code, value.version, value.config_version)
        }
    }
}
