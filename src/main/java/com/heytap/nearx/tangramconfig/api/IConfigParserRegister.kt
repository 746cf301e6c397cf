/*
 * Registers a config parser, environment and logger for the given service classes.
 */
package com.heytap.nearx.tangramconfig.api

import cache.Logger2
import com.heytap.nearx.tangramconfig.Env

interface IConfigParserRegister {
    fun registerConfigParser(parser: ConfigParser?, apiEnv: Env, logger: Logger2, vararg clazz: Class<*>)
}
