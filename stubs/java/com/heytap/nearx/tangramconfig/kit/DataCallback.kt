// Stand-in for the config kit's answer callback (another app's config service over IPC, absent here).
package com.heytap.nearx.tangramconfig.kit

interface DataCallback<T> {
    fun callback(result: T?)

    fun onFailed(e: Throwable, result: T?)
}
