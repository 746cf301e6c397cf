/*
 * Receives the TLS reuse entity from the cloud config source, publishes it in TlsConfigStore's
 * shared in-memory field, and persists it to preferences for TlsConfigStore to read back.
 * setCloudConfigCtrl subscribes once per instance; the lambda stores the value first, then writes
 * it, logging any exception.
 */
package com.heytap.okhttp.extension.tlsreuse

import android.content.Context
import cache.Logger2 as Logger
import com.heytap.common.util.SharedPreferenceUtil
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import util.misc.ExceptionMessages

class TlsConfigLogic {
    private val tag = "TlsConfigLogic"

    @Volatile
    private var loaded = false


    /**
     * Writes under the same file and key that TlsConfigStore.loadEntity reads; a null entity
     * removes only that key.
     */
    fun saveConfig(context: Context?, entity: TlsConfigEntity?) {
        context ?: return
        if (entity != null) {
            SharedPreferenceUtil.putString(
                context,
                TlsConfigStore.cloudName,
                TlsConfigStore.cacheKey,
                entity.toString()
            )
        } else {
            SharedPreferenceUtil.remove(context, TlsConfigStore.cloudName, TlsConfigStore.cacheKey)
        }
    }

    fun setCloudConfigCtrl(
        cloudConfigCtrl: CloudConfigCtrl,
        context: Context?,
        logger: Logger
    ) {
        if (loaded) {
            return
        }

        synchronized(this) {
            if (loaded) {
                return
            }
            loaded = true
        }

        cloudConfigCtrl.create(TlsReuseConfigSource::class.java)
            .tlsReuseConfig
            .k {
                try {
                    // TlsConfigStore is a single object, so this value replaces the one set by any
                    // other productId's instance.
                    TlsConfigStore.cachedEntity = it
                    logger.log(tag, "TlsReuseConfigEntity: $it")
                    context?.apply {
                        saveConfig(this, TlsConfigStore.cachedEntity)
                    }
                } catch (e: Exception) {
                    logger.log(tag, ExceptionMessages.appendMessage(e, StringBuilder("TlsConfigLogic:setCloudConfigCtrl")))
                }
            }
    }

}
