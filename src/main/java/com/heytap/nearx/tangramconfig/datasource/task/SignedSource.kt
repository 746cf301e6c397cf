package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import java.io.File
import okio.BufferedSource
import okio.GzipSource
import okio.buffer
import okio.sink
import okio.source
import z7.SignatureUtils

/**
 * A config source as the server signs it: short magic, short format version, int header length,
 * short id length, the id, int version, type byte, the signature (the rest of the header), then
 * the payload.
 */
internal class SignedSource(val configId: String, val version: Int, val type: Int, val payload: ByteArray) {
    /**
     * Writes the payload to the config's temp_config file and gives its path.
     */
    fun writeTemp(dirConfig: DirConfig, configId: String = this.configId): String {
        val path = dirConfig.filePath(configId, version, suffix = "temp_config")
        File(path).writeBytes(payload)
        return path
    }
}

/**
 * Reads a signed source to its end and closes it; null when the signature doesn't hold.
 */
internal fun BufferedSource.readSigned(publicKey: String): SignedSource? = use {
    readShort()
    readShort()
    val headerLength = readInt()
    val idLength = readShort().toInt()
    val configId = String(readByteArray(idLength.toLong()), Charsets.UTF_8)
    val version = readInt()
    val type = readByte().toInt()
    val signature = readByteArray((headerLength - 2 - idLength - 5).toLong())
    val payload = readByteArray()
    if (SignatureUtils.SignatureVerifier.verify(payload, signature, publicKey)) {
        SignedSource(configId, version, type, payload)
    } else {
        null
    }
}

/**
 * Inflates the gzipped payload in the temp file to path and deletes the temp file; false, with
 * the error in stat, when that fails.
 */
internal fun SourceDownRet.unpackTo(path: String, stat: TaskStat?): Boolean {
    if (!isDataValid) return false
    stat?.setTaskStep(2)
    return try {
        val temp = File(tempConfigFile)
        File(path).apply { parentFile?.mkdirs() }.sink().buffer().use { sink ->
            GzipSource(temp.source()).use { sink.writeAll(it) }
        }
        temp.delete()
        true
    } catch (t: Throwable) {
        stat?.onException(t)
        false
    }
}
