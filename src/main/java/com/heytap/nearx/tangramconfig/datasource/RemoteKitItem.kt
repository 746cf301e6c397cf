package com.heytap.nearx.tangramconfig.datasource

import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.task.SourceDownRet

/**
 * A config that the config kit holds: its update item and the kit's copy of the config file.
 */
class RemoteKitItem(private val updateConfigItem: UpdateConfigItem?, private val sourceDownRet: SourceDownRet?) {
    fun getUpdateConfigItem(): UpdateConfigItem? = updateConfigItem

    fun getSourceDownRet(): SourceDownRet? = sourceDownRet
}
