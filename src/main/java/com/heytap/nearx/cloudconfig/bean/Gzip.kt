/*
 * Compresses and decompresses byte arrays as gzip with Okio. The remaining members are one-line
 * extension aliases over Okio's sink, source, buffer and Gzip wrappers. gzip chains the
 * ByteArrayOutputStream through a sink, a GzipSink and a BufferedSink.
 */
package com.heytap.nearx.cloudconfig.bean

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString
import okio.GzipSink
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

fun ByteArray.gzip(): ByteArray {
    val outstr = ByteArrayOutputStream(size)
    return outstr.use {
        // The buffered sink must close before toByteArray, since closing flushes the data and
        // writes the gzip trailer.
        outstr.toSkin().toGzip().toBuffer().use { sink ->
            sink.write(this)
        }
        outstr.toByteArray()
    }
}

val ByteString.sizes: Int get() = size
fun Sink.toBuffer(): BufferedSink = buffer()
fun Source.toBuffer(): BufferedSource = buffer()
fun Sink.toGzip(): GzipSink = GzipSink(this)
fun Source.toGzip(): GzipSource = GzipSource(this)
fun File.toSink(): Sink = sink()
fun OutputStream.toSkin(): Sink = sink()
fun File.toSource(): Source = source()
fun InputStream.toSource(): Source = source()

/**
 * gzip解压
 */
fun ByteArray.unGzip(): ByteArray {
    // Malformed gzip input makes GzipSource throw an IOException while reading.
    val outstr = GzipSource(ByteArrayInputStream(this).source()).buffer()
    return outstr.use { it.readByteArray() }
}
