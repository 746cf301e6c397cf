package com.heytap.nearx.cloudconfig.device

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.charset.Charset

/**
 * Returns everything before the last File.separator, so "a/b/c.txt" gives "a/b" where the
 * separator is "/"; a path without a separator yields "", and an empty path is returned unchanged.
 */
private fun parentDir(path: String): String {
    if (path.isEmpty()) {
        return path
    }
    val separator = File.separator
    val index: Int = path.lastIndexOf(separator)
    return if (index == -1) {
        ""
    } else path.substring(0, index)
}

/**
 * createParentDirs
 */
private fun createParentDirs(path: String): Boolean {
    val parenPath = parentDir(path)
    // A bare file name has no parent to create, so this reports false.
    if (parenPath.isEmpty()) {
        return false
    }

    val file = File(parenPath)
    return file.exists() || file.mkdirs()
}

/**
 * kotlin readFileToString
 */
@Throws(FileNotFoundException::class)
fun readFileToString(filePath: String, charsetName: String): StringBuilder? {
    val file = File(filePath)
    val stringBuilder = StringBuilder("")
    // A missing path or a directory gives null rather than an exception.
    if (!file.isFile) {
        return null
    }
    val charset = Charset.forName(charsetName)
    val lineList = file.readLines(charset)
    for (line in lineList) {
        // Every line, the last included, ends with CRLF, whatever line endings the file had.
        stringBuilder.append(line)
            .append("\r\n")
    }
    return stringBuilder
}

/**
 * kotlin writeStringToFile
 */
fun writeStringToFile(filePath: String, fileContent: String, append: Boolean): Boolean {
    // Empty content is never written, so it cannot create or truncate a file.
    if (fileContent.isEmpty()) {
        return false
    }
    try {
        // The result is ignored; if the parent is still missing, the write throws IOException and
        // false is returned.
        createParentDirs(filePath)
        val file = File(filePath)
        if (file.exists().not()) {
            file.createNewFile()
        }
        if (append) {
            file.appendText(fileContent)
        } else {
            file.writeText(fileContent)
        }
        return true
    } catch (e: IOException) {

        return false
    }
}
