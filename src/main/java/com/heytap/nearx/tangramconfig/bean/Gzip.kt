/*
 * Extension helpers wrap okio so that streams, files and byte arrays can be chained into buffered
 * and gzip sources or sinks. gzip pushes a whole array through a GzipSink into an in-memory
 * stream, and unGzip reads a GzipSource back to the end.
 */
package com.heytap.nearx.tangramconfig.bean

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

fun Sink.toBuffer(): okio.BufferedSink = buffer()

fun Source.toGzip(): GzipSource = GzipSource(this)

fun File.toSource(): Source = source()

fun Source.toBuffer(): BufferedSource = buffer()

fun Sink.toGzip(): GzipSink = GzipSink(this)

fun InputStream.toSource(): Source = source()

fun ByteArray.gzip(): ByteArray {
  val outputStream = ByteArrayOutputStream(this.size)
  try {
    // The gzip sink must be closed before reading the output, because the trailer and any buffered
    // data are only flushed on close.
    val gzipOuputStream: BufferedSink = outputStream.toSkin().toGzip().toBuffer()
    try {
      gzipOuputStream.write(this)
    } finally {
      gzipOuputStream.close()
    }
    return outputStream.toByteArray()
  } finally {
    outputStream.close()
  }
}

fun ByteString.sizes(): Int = size

fun File.toSink(): Sink = sink()

fun OutputStream.toSkin(): Sink = sink()

fun ByteArray.unGzip(): ByteArray {
  // The entire decompressed stream is held in memory, and closing the buffer also closes the
  // GzipSource beneath it.
  val gzipSource = GzipSource(ByteArrayInputStream(this).source())
  val buffer = gzipSource.buffer()
  try {
    val byteArray = buffer.readByteArray()
    return byteArray
  } finally {
    buffer.close()
  }
}
