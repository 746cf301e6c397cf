package com.heytap.nearx.tangramconfig.api

import com.heytap.nearx.tangramconfig.anotation.Config

/**
 * Gives the config code and type of a service interface.
 */
interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>

    companion object {
        /**
         * Reads the @Config annotation of the service; a service without one has an empty code.
         */
        val DEFAULT: ConfigParser = object : ConfigParser {
            override fun configInfo(service: Class<*>): Pair<String, Int> {
                val config = service.getAnnotation(Config::class.java) ?: return Pair("", -1)
                return Pair(config.configCode, config.type)
            }
        }
    }
}
