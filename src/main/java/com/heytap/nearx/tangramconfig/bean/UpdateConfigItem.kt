/*
 * Carries one config entry of the update check's answer as a Wire protobuf message with seven
 * optional fields, tagged 1 to 7. The companion ADAPTER does all the work. encodedSize and encode
 * walk the fields in tag order. decode gathers them from a ProtoReader into locals and then builds
 * the item, keeping the bytes of tags it doesn't know as unknownFields, so that encoding the item
 * again writes them back out. Kotlin code builds items through the constructor alone.
 */
package com.heytap.nearx.tangramconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * One config of a check-update answer: code, type (1 database, 2 file, 3 plugin), version (-1
 * withdrawn, -2 unknown code, 0 stopped), config version, the content inline or a download url,
 * and download_under_wifi 1 for Wi-Fi only.
 */
class UpdateConfigItem(
    val config_code: String? = null,
    val type: Int? = null,
    val version: Int? = null,
    val config_version: Int? = null,
    val content: String? = null,
    val download_under_wifi: Int? = null,
    val url: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    /**
     * Hidden from Kotlin callers; the message has no builder type (Nothing), so a call from Java
     * throws AssertionError.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Content is logged only by its length, since it can hold a whole Base64 source; 4096
     * characters print as content=4096, and a missing content prints as content=null.
     */
    override fun toString(): String =
        "UpdateConfigItem{config_code=$config_code, type=$type, version=$version, config_version=$config_version, " +
            "content=${content?.length}, download_under_wifi=$download_under_wifi, url=$url}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> = object : ProtoAdapter<UpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED, UpdateConfigItem::class.java
        ) {
            // Must agree byte for byte with encode. A null field adds 0, as encodedSizeWithTag
            // skips nulls, and the kept unknown fields add their raw size.
            override fun encodedSize(value: UpdateConfigItem): Int =
                STRING.encodedSizeWithTag(1, value.config_code) + INT32.encodedSizeWithTag(2, value.type) +
                    INT32.encodedSizeWithTag(3, value.version) + INT32.encodedSizeWithTag(4, value.config_version) +
                    STRING.encodedSizeWithTag(5, value.content) + INT32.encodedSizeWithTag(6, value.download_under_wifi) +
                    STRING.encodedSizeWithTag(7, value.url) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
                STRING.encodeWithTag(writer, 1, value.config_code)
                INT32.encodeWithTag(writer, 2, value.type)
                INT32.encodeWithTag(writer, 3, value.version)
                INT32.encodeWithTag(writer, 4, value.config_version)
                STRING.encodeWithTag(writer, 5, value.content)
                INT32.encodeWithTag(writer, 6, value.download_under_wifi)
                STRING.encodeWithTag(writer, 7, value.url)
                // The unknown fields kept by decode follow the known ones as raw bytes.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): UpdateConfigItem {
                var code: String? = null
                var type: Int? = null
                var version: Int? = null
                var configVersion: Int? = null
                var content: String? = null
                var underWifi: Int? = null
                var url: String? = null
                // forEachTag reads tags until the message ends and returns, as a ByteString, the
                // fields that the else branch hands to readUnknownField.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> code = STRING.decode(reader)
                        2 -> type = INT32.decode(reader)
                        3 -> version = INT32.decode(reader)
                        4 -> configVersion = INT32.decode(reader)
                        5 -> content = STRING.decode(reader)
                        6 -> underWifi = INT32.decode(reader)
                        7 -> url = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // A field absent from the input stays null; a tag seen twice keeps its last value.
                return UpdateConfigItem(code, type, version, configVersion, content, underWifi, url, unknownFields)
            }

            // Only the unknown fields are dropped; no field is marked redacted, so all seven are
            // copied.
            override fun redact(value: UpdateConfigItem): UpdateConfigItem =
                UpdateConfigItem(value.config_code, value.type, value.version, value.config_version,
                    value.content, value.download_under_wifi, value.url)
        }
    }
}
