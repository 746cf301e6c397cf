/*
 * Lets Kotlin call the type and error helpers of Utils as extensions; Java sees them in
 * TypeExtensions.
 */
@file:JvmName("TypeExtensions")

package com.heytap.nearx.tangramconfig.util

import java.lang.reflect.Type

fun Type.getRawType(): Class<*> = getRawType(this)

fun Type.hasUnresolvableType(): Boolean = hasUnresolvableType(this)

fun java.lang.reflect.Method.parameterError(p: Int, message: String, vararg args: Any?): RuntimeException =
    parameterError(this, p, message, *args)
