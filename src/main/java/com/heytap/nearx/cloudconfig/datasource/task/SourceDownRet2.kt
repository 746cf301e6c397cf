/*
 * Holds the outcome of a resource download: a validity flag, a temporary config file path and the
 * optional updated config.
 */
package com.heytap.nearx.cloudconfig.datasource.task

import com.heytap.nearx.cloudconfig.bean.ConfigData2

/**
 * @desc 下载资源结果
 */
data class SourceDownRet2(
    val isDataValid: Boolean = false,
    val tempConfigFile: String? = "",
    val updateConfig: ConfigData2? = null
) {
    /**
     * Prints under the name SourceDownRet, without the 2.
     */
    override fun toString(): String {
        return "SourceDownRet(isDataValid=$isDataValid, tempConfigFile=$tempConfigFile, updateConfig=$updateConfig)"
    }
}
