/*
 * Describes a plugin config's manifest and codes it with Wire. The adapter writes artifactId under
 * tag 1, artifactVersion under 2, each plugin as its own tag-3 record through PluginInfo.ADAPTER,
 * extInfo under 4, success as a bool under 5 and errorCode under 6, skipping any null field.
 * Unknown tags survive decoding and are written after the known ones. A copy method, not a
 * builder, produces changed instances, and redact relies on it.
 */
package com.heytap.nearx.tangramconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * The TapManifest file of a plugin config (type 3): the artifact's id and version, its plugins,
 * extra info, whether the plugin files were found (success) and an error code (0 ok, 1 failed,
 * 2 no such config).
 */
class TapManifest(
    val artifactId: String? = null,
    val artifactVersion: Int? = null,
    val pluginList: List<PluginInfo> = emptyList(),
    val extInfo: String? = null,
    val success: Boolean? = null,
    val errorCode: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<TapManifest, Nothing>(ADAPTER, unknownFields) {

    /**
     * The second type argument of Message is Nothing, so no builder exists; use the constructor or
     * copy.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun toString(): String = "TapManifest{artifactId=$artifactId, artifactVersion=$artifactVersion, " +
        "pluginList=$pluginList, extInfo=$extInfo, success=$success, errorCode=$errorCode}"

    /**
     * Each argument defaults to the current value, so copy(success = false) changes only that
     * field and keeps the unknown fields.
     */
    fun copy(
        artifactId: String? = this.artifactId,
        artifactVersion: Int? = this.artifactVersion,
        pluginList: List<PluginInfo> = this.pluginList,
        extInfo: String? = this.extInfo,
        success: Boolean? = this.success,
        errorCode: Int? = this.errorCode,
        unknownFields: ByteString = this.unknownFields
    ): TapManifest = TapManifest(artifactId, artifactVersion, pluginList, extInfo, success, errorCode, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = object : ProtoAdapter<TapManifest>(
            FieldEncoding.LENGTH_DELIMITED, TapManifest::class.java
        ) {
            // A manifest with only success = true set costs 2 bytes: one key byte for tag 5 and
            // one for the bool.
            override fun encodedSize(value: TapManifest): Int =
                STRING.encodedSizeWithTag(1, value.artifactId) + INT32.encodedSizeWithTag(2, value.artifactVersion) +
                    PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.pluginList) +
                    STRING.encodedSizeWithTag(4, value.extInfo) + BOOL.encodedSizeWithTag(5, value.success) +
                    INT32.encodedSizeWithTag(6, value.errorCode) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: TapManifest) {
                STRING.encodeWithTag(writer, 1, value.artifactId)
                INT32.encodeWithTag(writer, 2, value.artifactVersion)
                PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.pluginList)
                STRING.encodeWithTag(writer, 4, value.extInfo)
                BOOL.encodeWithTag(writer, 5, value.success)
                INT32.encodeWithTag(writer, 6, value.errorCode)
                writer.writeBytes(value.unknownFields)
            }

            // Fields that never appear stay null, so a missing success reads as null rather than
            // false, and the plugin list starts empty.
            override fun decode(reader: ProtoReader): TapManifest {
                var artifactId: String? = null
                var artifactVersion: Int? = null
                val pluginList = mutableListOf<PluginInfo>()
                var extInfo: String? = null
                var success: Boolean? = null
                var errorCode: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> artifactId = STRING.decode(reader)
                        2 -> artifactVersion = INT32.decode(reader)
                        // Each tag-3 record adds one plugin; a repeated scalar tag keeps the last
                        // value read.
                        3 -> pluginList.add(PluginInfo.ADAPTER.decode(reader))
                        4 -> extInfo = STRING.decode(reader)
                        5 -> success = BOOL.decode(reader)
                        6 -> errorCode = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TapManifest(artifactId, artifactVersion, pluginList, extInfo, success, errorCode, unknownFields)
            }

            // Keeps every scalar field, redacts each plugin, and clears unknown fields through
            // copy.
            override fun redact(value: TapManifest): TapManifest =
                value.copy(pluginList = value.pluginList.redactElements(PluginInfo.ADAPTER), unknownFields = ByteString.EMPTY)
        }
    }
}
