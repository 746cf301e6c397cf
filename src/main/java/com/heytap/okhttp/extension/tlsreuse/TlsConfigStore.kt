/*
 * Serves the TLS session timeout and reuse switch from an in-memory entity, which TlsConfigLogic
 * fills or which is parsed here from the JSON saved in preferences when the field is empty. Each
 * getter returns -1 for a null context, for no entity, or for a value that fails to convert to
 * Int.
 */
package com.heytap.okhttp.extension.tlsreuse

import android.content.Context
import com.heytap.common.util.SharedPreferenceUtil
import org.json.JSONObject

internal object TlsConfigStore {

    internal const val FALLBACK_TIMEOUT = -1
    internal const val FALLBACK_SWITCH = -1

    var cloudName: String = "TLSCloudConfig"
    var cacheKey: String = "TlsReuseConfig"
    var cachedEntity: TlsConfigEntity? = null


    fun sessionTimeout(context: Context?): Int {
        if (context == null) {
            return FALLBACK_TIMEOUT
        }
        val entity: TlsConfigEntity = loadEntity(context) ?: return FALLBACK_TIMEOUT
        return try {
            entity.sessionTimeout.toInt()
        } catch (e: Exception) {
            FALLBACK_TIMEOUT
        }
    }

    fun tlsReuseSwitch(context: Context?): Int {
        if (context == null) {
            return FALLBACK_SWITCH
        }
        val entity: TlsConfigEntity = loadEntity(context) ?: return FALLBACK_SWITCH
        return try {
            entity.tlsReuseSwitch.toInt()
        } catch (e: Exception) {
            FALLBACK_SWITCH
        }
    }

    fun loadEntity(context: Context?): TlsConfigEntity? {
        // Without a context only the in-memory entity can be returned, and it may be null.
        context ?: return cachedEntity

        // Once an entity is held, preferences are not read again; empty or unparsable data leaves
        // it null, so the next call reads them again.
        if (cachedEntity == null) {
            val data = SharedPreferenceUtil.getString(context, cloudName, cacheKey, "")
            if (data.isNullOrEmpty()) {
                cachedEntity = null
                return cachedEntity
            }
            try {
                val obj = JSONObject(data)
                cachedEntity = TlsConfigEntity.fromJson(obj)
            } catch (e: Exception) {
            }
        }
        return cachedEntity
    }


}
