/*
 * Serves a plugin config's directory on disk as TapManifest query results. queryEntities first
 * asks the trace's current step whether a failure placeholder applies. If not, it decodes the
 * TapManifest file in the directory and resolves each listed plugin to a sibling file's path, and
 * every return records a query statistic. onConfigChanged switches to the trace's new path when
 * the id matches and the path exists, then notifies the single registered listener.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.PluginInfo
import com.heytap.nearx.tangramconfig.bean.TapManifest
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isFailed
import com.heytap.nearx.tangramconfig.statistic.Statistics
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class EntityPluginFileProvider(private val configTrace: ConfigTrace) :
  EntityProvider<TapManifest> {
  private val configId = configTrace.configId

  /**
   * This is a var because onConfigChanged swaps in the new directory.
   */
  private var configFile = File(configTrace.configPath)
  /**
   * Only one listener is held, and registering another replaces it.
   */
  private var fileListener: ((String, File) -> Unit)? = null

  // failed update steps yield a placeholder manifest instead of the file contents
  private fun downloadExceptionHandle(result: MutableList<TapManifest>) {
    // Only steps -8, -3, -2 and -1 add a placeholder. Any other step leaves result empty, so
    // queryEntities goes on to read the directory.
    when (configTrace.currStep) {
      -8 -> {
        result.add(
          TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1)
        )
      }

      -3 -> {
        result.add(TapManifest(configId, -2, emptyList(), null, false, 1))
      }

      -2 -> {
        result.add(TapManifest(configId, -3, emptyList(), null, false, 2))
      }

      -1 -> {
        result.add(
          TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1)
        )
      }
    }
  }

  private fun notifyFileChanged() {
    fileListener?.invoke(configId, configFile)
  }

  fun observeFileChanged(fileListener: (String, File) -> Unit) {
    // Registering the same listener again neither replaces it nor sends another notification.
    if (this.fileListener != fileListener) {
      this.fileListener = fileListener
      // A listener added after the config already exists or has failed is notified right away
      // instead of waiting for the next change.
      if (configTrace.state.isExist() || configTrace.state.isFailed()) {
        notifyFileChanged()
      }
    }
  }

  override fun hasInit(): Boolean {
    // This checks existence only, while queryEntities also requires a directory.
    return configFile.exists()
  }


  override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
    // The path is read again from the trace. A mismatched id or a missing path keeps the old file
    // and sends no notification.
    val newFile = File(configTrace.configPath)
    if (configTrace.configId == configId && newFile.exists()) {
      configFile = newFile
      notifyFileChanged()
    }
  }

  @Suppress("UNCHECKED_CAST")
  @Throws(IOException::class)
  override fun queryEntities(queryParams: EntityQueryParams): List<TapManifest> {
    val result = CopyOnWriteArrayList<TapManifest>()
    val files = CopyOnWriteArrayList<PluginInfo>()
    val fileMap = ConcurrentHashMap<String, String>()

    downloadExceptionHandle(result)
    // A failure placeholder skips reading the directory entirely.
    if (result.isNotEmpty()) {
      Statistics.recordQueryStatistic(configTrace, if (result.isNotEmpty()) "true" else "false")
      return result
    }
    // A missing path or a plain file yields one default TapManifest rather than an empty list.
    if (!configFile.exists() or !configFile.isDirectory) {
      val list =
        listOf(TapManifest())
      Statistics.recordQueryStatistic(configTrace, if (list.isNotEmpty()) "true" else "false")
      return list
    }
    // If listFiles returns null nothing is collected, so the default manifest below is returned.
    // Each other file is indexed by name for the plugin path lookup.
    configFile.listFiles()?.forEach { file ->
      if (file.name == "TapManifest") {
        // A manifest that cannot be read or is empty adds nothing.
        val manifestByte = if (file.canRead()) file.readBytes() else ByteArray(0)
        if (manifestByte.isNotEmpty()) {
          result.add(TapManifest.ADAPTER.decode(manifestByte))
        }
      } else {
        fileMap[file.name] = file.absolutePath
      }
    }
    if (result.isEmpty()) {
      val list =
        listOf(TapManifest())
      Statistics.recordQueryStatistic(configTrace, if (list.isNotEmpty()) "true" else "false")
      return list
    }
    // Each plugin gets the path of a file whose name contains its name, case-sensitively. Plugin
    // "foo" matches "foo.apk" or "foobar.apk", and when several match, whichever comes first in
    // the map's iteration order wins. With no match the path is null.
    result[0].pluginList.forEachIndexed { _, pluginInfo ->
      val decodePath = fileMap.filter { it.key.contains(pluginInfo.pluginName!!, false) }
        .values.firstOrNull()
      val pf = pluginInfo.copy(
        pluginInfo.pluginName,
        pluginInfo.md5,
        pluginInfo.size,
        decodePath
      )
      files.add(pf)
    }

    // Only the first manifest is rewritten, with the resolved plugin list and the true and 0
    // flags.
    result[0] = result[0].copy(
      result[0].artifactId,
      result[0].artifactVersion,
      files, result[0].extInfo, true, 0
    )

    Statistics.recordQueryStatistic(configTrace, if (result.isNotEmpty()) "true" else "false")
    return result
  }
}
