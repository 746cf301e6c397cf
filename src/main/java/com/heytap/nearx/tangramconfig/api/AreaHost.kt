package com.heytap.nearx.tangramconfig.api

import com.heytap.nearx.tangramconfig.TangramConfigCtrl

/**
 * Where a controller sends its update checks; told of the controller once it is built.
 */
interface AreaHost {
    fun getConfigUpdateUrl(): String

    fun onAttach(cloudConfig: TangramConfigCtrl)
}
