/*
 * PluginInfo is an immutable protobuf message with four optional fields, a plugin name, md5, size
 * and path, under tags 1 to 4. Unrecognised tags are kept as unknownFields. The companion ADAPTER
 * reads and writes the wire format, and copy returns modified instances.
 */
package com.heytap.nearx.tangramconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import okio.ByteString

class PluginInfo(
    @field:WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        tag = 1
    )
    val pluginName: String? = null,
    @field:WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        tag = 2
    )
    val md5: String? = null,
    @field:WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT64",
        tag = 3
    )
    val size: Long? = null,
    @field:WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        tag = 4
    )
    val path: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {

  @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN
  )
  /**
   * Builders are not supported. This always throws, so callers use copy instead.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    }

    if (other !is PluginInfo) {
      return false
    }

    // Unknown fields take part in equality, so two messages that differ only in unrecognised tags
    // are not equal.
    return unknownFields == other.unknownFields
        && pluginName == other.pluginName
        && md5 == other.md5
        && size == other.size
        && path == other.path

  }

  override fun hashCode(): Int {
    // The hash is cached in the base class, with 0 meaning not yet computed. If every field is
    // null, the result stays 0 and is recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = result * 37 + (pluginName?.hashCode() ?: 0)
      result = result * 37 + (md5?.hashCode() ?: 0)
      result = result * 37 + (size?.hashCode() ?: 0)
      result = result * 37 + (path?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val parts = arrayListOf<String>()
    // Null fields are left out. For example, with only md5 set to "ab", the result is
    // PluginInfo{md5=ab}.
    pluginName?.let { parts += """pluginName=$it""" }
    md5?.let { parts += """md5=$it""" }
    size?.let { parts += """size=$it""" }
    path?.let { parts += """path=$it""" }
    return parts.joinToString(
        separator = ", ",
        prefix = "PluginInfo{",
        postfix = "}"
    )
  }

  fun copy(
      pluginName: String? = this.pluginName,
      md5: String? = this.md5,
      size: Long? = this.size,
      path: String? = this.path,
      unknownFields: ByteString = this.unknownFields
  ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
        FieldEncoding.LENGTH_DELIMITED,
        javaClass
    ) {
      // Any field whose tag is absent stays null. If a tag repeats, the later value overwrites the
      // earlier one. forEachTag returns the bytes collected by readUnknownField.
      override fun decode(reader: ProtoReader): PluginInfo {
        var pluginName: String? = null
        var md5: String? = null
        var size: Long? = null
        var path: String? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> pluginName = STRING.decode(reader)
            2 -> md5 = STRING.decode(reader)
            // UINT64 is held in a signed Long, so values above Long.MAX_VALUE come back negative.
            3 -> size = UINT64.decode(reader)
            4 -> path = STRING.decode(reader)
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

      override fun encode(writer: ProtoWriter, value: PluginInfo) {
        // Null fields are skipped, and the unknown fields are appended after the known ones so
        // they survive re-encoding.
        STRING.encodeWithTag(writer, 1, value.pluginName)
        STRING.encodeWithTag(writer, 2, value.md5)
        UINT64.encodeWithTag(writer, 3, value.size)
        STRING.encodeWithTag(writer, 4, value.path)
        writer.writeBytes(value.unknownFields)
      }

      // This must equal the number of bytes that encode writes. It sums the same four tagged
      // fields plus the raw length of unknownFields.
      override fun encodedSize(value: PluginInfo): Int {
        var size = 0
        size += STRING.encodedSizeWithTag(1, value.pluginName)
        size += STRING.encodedSizeWithTag(2, value.md5)
        size += UINT64.encodedSizeWithTag(3, value.size)
        size += STRING.encodedSizeWithTag(4, value.path)
        size += value.unknownFields.sizes()
        return size
      }

      // Only the unknown fields are dropped, and all four declared fields are kept as they are.
      override fun redact(value: PluginInfo): PluginInfo {
        return value.copy(
            unknownFields = ByteString.EMPTY
        )
      }
    }
  }
}
