package com.heytap.nearx.tangramconfig.util

import java.io.File
import java.util.zip.ZipInputStream

object UnzipUtils {
    /**
     * Unpacks the first entry of a zip file beside it; null when the file holds no entry or is
     * no zip.
     */
    fun unAFileZip(file: File): File? = try {
        ZipInputStream(file.inputStream()).use { zip ->
            val entry = zip.nextEntry ?: return null
            File(file.parentFile, File(entry.name).name + ".unzip").apply {
                outputStream().use { zip.copyTo(it) }
            }
        }
    } catch (e: Exception) {
        null
    }
}
