/*
 * Carries the server's batch answer to an update check and turns it to and from protobuf bytes
 * with Wire. The ADAPTER codes error_code as an int32 under tag 1 and each product answer as its
 * own tag-2 record, handing each one to CheckUpdateConfigResponse.ADAPTER. Tags it does not know
 * survive decoding as unknown fields and are written back after the known ones.
 */
package com.heytap.nearx.tangramconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * The check-update answer: error_code 200 on success (tag 1 as in the other version's response)
 * and one answer per product asked for (tag 2).
 */
class BatchCheckUpdateConfigResponse(
    val error_code: Int? = null,
    val product: List<CheckUpdateConfigResponse> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<BatchCheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    /**
     * No builder exists, as the second type argument of Message is Nothing; Kotlin callers
     * construct the class directly.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun toString(): String = "BatchCheckUpdateConfigResponse{error_code=$error_code, product=$product}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<BatchCheckUpdateConfigResponse> = object : ProtoAdapter<BatchCheckUpdateConfigResponse>(
            FieldEncoding.LENGTH_DELIMITED, BatchCheckUpdateConfigResponse::class.java
        ) {
            // A null error_code adds nothing; 200 costs 3 bytes, one for the key and two because
            // the varint exceeds 127.
            override fun encodedSize(value: BatchCheckUpdateConfigResponse): Int =
                INT32.encodedSizeWithTag(1, value.error_code) +
                    CheckUpdateConfigResponse.ADAPTER.asRepeated().encodedSizeWithTag(2, value.product) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: BatchCheckUpdateConfigResponse) {
                INT32.encodeWithTag(writer, 1, value.error_code)
                CheckUpdateConfigResponse.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.product)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): BatchCheckUpdateConfigResponse {
                var errorCode: Int? = null
                val product = mutableListOf<CheckUpdateConfigResponse>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> errorCode = INT32.decode(reader)
                        // Each tag-2 record appends one product, so two such records give a list
                        // of two in arrival order.
                        2 -> product.add(CheckUpdateConfigResponse.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return BatchCheckUpdateConfigResponse(errorCode, product, unknownFields)
            }

            // Keeps the error code, redacts each product, and drops unknown fields by leaving them
            // at their empty default.
            override fun redact(value: BatchCheckUpdateConfigResponse): BatchCheckUpdateConfigResponse =
                BatchCheckUpdateConfigResponse(value.error_code, value.product.redactElements(CheckUpdateConfigResponse.ADAPTER))
        }
    }
}
