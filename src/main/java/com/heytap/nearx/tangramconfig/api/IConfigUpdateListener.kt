package com.heytap.nearx.tangramconfig.api

import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo

/**
 * Told how an update check goes: its status, its progress and each config updated or failed.
 */
interface IConfigUpdateListener {
    fun onConfigUpdateProgress(info: CheckupdateInfo, configInfo: ConfigVersionInfo)

    fun addConfigUpdateListener(listener: IConfigUpdateListener)

    fun onCheckUpdateStatus(status: CheckUpdateStatus)

    fun onConfigUpdateAfter(info: ConfigVersionInfo)

    fun onConfigUpdateFailed(info: ConfigVersionInfo)
}
