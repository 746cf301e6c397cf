/*
 * Defines the plugin-management protobuf message: four optional fields with wire tags 1 to 4, plus
 * any unrecognised field bytes kept from decoding. The companion ADAPTER is the only codec; its
 * encode writes exactly what encodedSize measures, and decode rebuilds an instance while
 * collecting unknown tags. Unknown bytes survive a round trip, count toward equality, and are
 * dropped only by redact. Instances are immutable and changed only through copy.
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
 * 插件管理 protobuffer bean定义
 */
class PluginInfo(

        @field: WireField(adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 1)
        val pluginName: String? = null,

        @field: WireField(adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 2)
        val md5: String? = null,

        @field: WireField(adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#UINT64", tag = 3)
        val size: Long? = null,

        @field: WireField(adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 4)
        val path: String? = null,

        unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
                FieldEncoding.LENGTH_DELIMITED,
                PluginInfo.javaClass) {

            // A null field adds 0 bytes. For example, a pluginName of "ab" costs one tag byte, one
            // length byte and two data bytes, so 4.
            override fun encodedSize(value: PluginInfo): Int {
                return ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginName) +
                        ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5) +
                        ProtoAdapter.UINT64.encodedSizeWithTag(3, value.size) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.path) +
                        value.unknownFields().size
            }


            // Fields are written in tag order and null ones are skipped. Unknown bytes are
            // appended last, unchanged, so the total matches encodedSize.
            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginName)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5)
                ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.size)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.path)
                writer.writeBytes(value.unknownFields())
            }


            // No field is marked as redacted, so all four values stay and only the unknown bytes
            // are cleared.
            override fun redact(value: PluginInfo): PluginInfo = value.copy(
                    unknownFields = ByteString.EMPTY)

            // A tag that is absent leaves its field null. If a tag repeats, the last value read is
            // kept. Any tag outside 1 to 4 goes into the returned unknown bytes.
            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = ProtoAdapter.STRING.decode(reader)
                        2 -> md5 = ProtoAdapter.STRING.decode(reader)
                        3 -> size = ProtoAdapter.UINT64.decode(reader)
                        4 -> path = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginInfo(pluginName, md5, size, path, unknownFields)
            }

        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginInfo) return false
        // Two messages with the same four fields but different unknown bytes are not equal.
        return unknownFields() == other.unknownFields()
                && pluginName == other.pluginName
                && md5 == other.md5
                && size == other.size
                && path == other.path
    }

    override fun hashCode(): Int {
        // A cached value of 0 means the hash has not been computed yet.
        var result = super.hashCode
        if (result == 0) {
            // A null field hashes to 0. If every field is null, the result stays 0, so it is
            // computed again on each call.
            result = result * 37 + pluginName.hashCode()
            result = result * 37 + md5.hashCode()
            result = result * 37 + size.hashCode()
            result = result * 37 + path.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Null fields are left out, so an empty message prints as "PluginInfo{}".
        pluginName?.let { result += """pluginName=$it""" }
        md5?.let { result += """md5=$it""" }
        size?.let { result += """size=$it""" }
        path?.let { result += """path=$it""" }
        return result.joinToString(prefix = "PluginInfo{", separator = ", ", postfix = "}")
    }

    /**
     * Every parameter defaults to the current value, so a caller passes only the fields that
     * change.
     */
    fun copy(
            pluginName: String? = this.pluginName,
            md5: String? = this.md5,
            size: Long? = this.size,
            path: String? = this.path,
            unknownFields: ByteString = this.unknownFields()
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    /**
     * It is hidden from Kotlin callers, and calling it from Java throws an AssertionError; use
     * copy instead.
     */
    @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw AssertionError()
}
