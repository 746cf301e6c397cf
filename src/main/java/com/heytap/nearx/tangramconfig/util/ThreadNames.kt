package com.heytap.nearx.tangramconfig.util

/**
 * The last five characters of a product id, which name it in logs and thread names.
 */
fun String.getLastFiveCharsOfProductId(): String = takeLast(5)

/**
 * The name of a product's task thread: the product's last five characters and the task's suffix.
 */
fun String.buildThreadNameWithSuffix(suffix: String): String = "${getLastFiveCharsOfProductId()}-$suffix"

/**
 * Renames the current thread after the product's task when it is a thread of the SDK's pools.
 */
fun String.updateThreadNameIfNeeded(suffix: String) {
    val thread = Thread.currentThread()
    if (thread.name.contains("CC-Scheduler") || thread.name.contains("CC-SDK")) {
        thread.name = buildThreadNameWithSuffix(suffix)
    }
}

/**
 * The text of a value with the host of each URL in it masked, for logs.
 */
fun Any.printHostDesensitize(): String = toString().replace(Regex("(https?://)[^/:\\s,]+"), "$1***")
