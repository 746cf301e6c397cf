package com.heytap.nearx.tangramconfig.datasource

import cloudconfig.internal.CustomEventRecorder
import cloudconfig.internal.UnexpectedExceptionHandler
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.stat.TaskStat

/**
 * What the update logic asks of its owner: a statistic for each download, and where unexpected
 * errors and custom events go.
 */
interface ILogic : UnexpectedExceptionHandler, CustomEventRecorder {
    fun newStat(configItem: UpdateConfigItem): TaskStat
}
