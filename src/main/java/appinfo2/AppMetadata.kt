/*
 * Reads one boolean entry from an installed package's manifest meta-data through PackageManager;
 * any exception during the lookup is logged and turned into the caller's default value.
 */
package appinfo2

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object AppMetadata {
    /**
     * 读取指定应用元数据中的布尔值，读取失败时返回默认值
     */
    @JvmStatic
    fun getBooleanMetaValue(context: Context, packageName: String, key: String, defaultValue: Boolean): Boolean {
        // A missing package, null metaData bundle or absent key returns defaultValue.
        return runCatching {
            val pm = context.packageManager
            // Without the GET_META_DATA flag the returned metaData bundle is not filled in, so
            // every key would fall back to defaultValue.
            val ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            ai.metaData.getBoolean(key, defaultValue)
        }.onFailure {
            Log.e("AppUtils", "getBooleanMetaValue error:$it")
        }.getOrDefault(defaultValue)
    }
}
