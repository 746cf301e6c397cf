/*
 * Holds a plugin record (name, md5, size, path) as an immutable protobuf message, together with
 * the ProtoAdapter that turns it into wire bytes and back. ADAPTER.decode reads tags 1 to 4 into
 * locals and keeps every other tag as raw unknown-field bytes. ADAPTER.encode writes the same four
 * tags and then those bytes, so unrecognised tags survive a decode-encode round trip. Instances
 * are never mutated: copy and redact build new ones.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import com.heytap.nearx.protobuff.wire.WireField
import okio.ByteString

/**
 * Every field is optional and nullable. A null field means its tag was not set or not present when
 * decoded. Tag 3 is read and written as UINT64 but held in a Long.
 */
class PluginInfo(

        @field:WireField(adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 1)
        val pluginName: String? = null,
        @field:WireField(adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 2)
        val md5: String? = null,
        @field:WireField(adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#UINT64", tag = 3)
        val size: Long? = null,
        @field:WireField(adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 4)
        val path: String? = null,unknownFields: ByteString = ByteString.EMPTY) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {

    /**
     * There is no builder for this message, since its builder type is Nothing, so changed values
     * are made with copy instead.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginInfo) return false
        // Unknown bytes take part in equality, so two messages with identical known fields but
        // different extra tags are unequal. This stays consistent with hashCode, which leaves
        // those bytes out.
        return unknownFields() == other.unknownFields()
                && pluginName == other.pluginName
                && md5 == other.md5
                && size == other.size
                && path == other.path
    }

    // Cached in the message; unknown fields are not part of the hash.
    override fun hashCode(): Int {
        var result = super.hashCode
        // Zero stands for "not yet computed", so a message whose fields hash to 0 (for example,
        // all four fields null gives 0*37+0...=0) is rehashed on every call, still with the same
        // result.
        if (result == 0) {
            result = pluginName?.hashCode() ?: 0
            result = result * 37 + (md5?.hashCode() ?: 0)
            result = result * 37 + (size?.hashCode() ?: 0)
            result = result * 37 + (path?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = ArrayList<String>()
        // Only non-null fields are listed, so PluginInfo(pluginName = "a", size = 5) prints
        // PluginInfo{pluginName=a, size=5}.
        if (pluginName != null) result += """pluginName=$pluginName"""
        if (md5 != null) result += """md5=$md5"""
        if (size != null) result += """size=$size"""
        if (path != null) result += """path=$path"""
        return result.joinToString(prefix = "PluginInfo{", separator = ", ", postfix = "}")
    }

    /**
     * Each parameter defaults to the current value, so copy(md5 = "x") changes only md5 and keeps
     * the unknown bytes.
     */
    fun copy(
            pluginName: String? = this.pluginName,
            md5: String? = this.md5,
            size: Long? = this.size,
            path: String? = this.path,
            unknownFields: ByteString = this.unknownFields()
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass) {
            // This size has to match what encode writes: each tagged field plus the raw unknown
            // bytes.
            override fun encodedSize(value: PluginInfo): Int {
                var size = value.unknownFields().size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginName)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5)
                size += ProtoAdapter.UINT64.encodedSizeWithTag(3, value.size)
                size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.path)
                return size
            }

            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginName)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5)
                ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.size)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.path)
                // Unknown bytes are appended after the known tags, so a decoded message re-encodes
                // with the tags this class did not recognise.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                // forEachTag visits every tag and returns the bytes gathered by readUnknownField.
                // A repeated known tag simply overwrites its local, so its last value wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = ProtoAdapter.STRING.decode(reader)
                        2 -> md5 = ProtoAdapter.STRING.decode(reader)
                        3 -> size = ProtoAdapter.UINT64.decode(reader)
                        4 -> path = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginInfo(
                        pluginName = pluginName,
                        md5 = md5,
                        size = size,
                        path = path,
                        unknownFields = unknownFields
                )
            }

            // Only the unknown bytes are dropped; all four known fields are kept as they are.
            override fun redact(value: PluginInfo): PluginInfo = value.copy(
                    unknownFields = ByteString.EMPTY
            )
        }
    }
}
