/*
 * Immutable record of one command code, its version and optional string arguments.
 */
package com.heytap.httpdns.command

data class CommandInfo(
    val cmd: Int,
    val version: Long,
    val args: List<String>? = null
)
