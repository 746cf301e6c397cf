package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import java.io.File

/**
 * A file config answers with the file the update check stored for it, once there is one.
 */
class EntityFileProvider(private val configTrace: ConfigTrace) : EntityProvider<File> {

    override fun hasInit(): Boolean = configTrace.configPath.isNotEmpty() && File(configTrace.configPath).exists()

    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
        // the path stays the same across versions
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<File> =
        if (hasInit()) listOf(File(configTrace.configPath)) else emptyList()
}
