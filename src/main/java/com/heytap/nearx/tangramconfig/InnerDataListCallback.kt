/*
 * Consumes a downloaded config file, unzipping it first when isZip is set, then reads it as text.
 * It reports the raw text and a Gson-parsed List of clazz to the callback, along with version info
 * taken from ctrl.dirConfig. needDelete is a flag shared by reference with the caller: it is
 * cleared when unzipping yields no file, and the file that was read is deleted afterwards only
 * while the flag stays true. Every failure goes to onError with code -1.
 */
package com.heytap.nearx.tangramconfig

import com.google.gson.Gson
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.util.UnzipUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.jvm.internal.Ref
import com.google.gson.reflect.TypeToken

internal class InnerDataListCallback<T>(
  private val callback: AbsJSonCallBack<T>?,
  private val isZip: Boolean,
  private val ctrl: TangramConfigCtrl,
  private val needDelete: Ref.BooleanRef,
  private val configCodes: String,
  private val clazz: Class<T>
) : (File) -> Unit {

  override fun invoke(tmpFile: File) {
    var outString = ""
    var file = tmpFile
    try {
      // An empty file reports onError(-1, null) and returns without deleting anything.
      if (file.length() == 0L) {
        callback?.onError(-1, null)
        return
      }
      if (isZip) {
        val unZipFile = UnzipUtils.unAFileZip(tmpFile)
        if (unZipFile != null && unZipFile.exists()) {
          ctrl.logger.debug("Create", "解压后的文件:$unZipFile")
          // From here on the unzipped file is read and deleted, and tmpFile itself is not touched.
          file = unZipFile
        } else {
          // The zip is then read as text and kept on disk.
          needDelete.element = false
        }
      }

      val infoVersion = ConfigVersionInfo(
        configCodes,
        2,
        ctrl.dirConfig.configVersion(configCodes),
        ctrl.dirConfig.configMaxVersion(configCodes),
        ctrl.dirConfig.productVersion()
      )
      BufferedReader(FileReader(file)).use {
        var inputLine = it.readLine()
        while (inputLine != null) {
          // Lines are joined with no separator, so "[{"a":1}," and "{"a":2}]" become
          // [{"a":1},{"a":2}].
          outString += inputLine
          inputLine = it.readLine()
        }
        if (outString.isEmpty()) {
          ctrl.logger.info("CloudConfig", "getJSonConfig方法中未获取有效数据，请检查设置...")
          callback?.onOriginData(outString, infoVersion)
        } else {
          callback?.onOriginData(outString, infoVersion)
          val gson = Gson()
          // Builds the runtime type List<clazz> so Gson creates clazz elements despite erasure.
          val type = TypeToken.getParameterized(MutableList::class.java, clazz).type
          ctrl.logger.info("CloudConfig", "getJSonConfig E : $type")
          val myModels = gson.fromJson<List<T>>(outString, type)
          callback?.onConfigDataList(myModels, infoVersion)
        }
      }
      if (file.exists() && needDelete.element) {
        file.delete()
      }
    } catch (e: Throwable) {
      try {
        ctrl.logger.debug(
          "CloudConfig",
          "CloudConfig 解析数据 ${e.localizedMessage} ${e.message}${e.stackTrace}"
        )
        callback?.onError(-1, e)
      } finally {
        // Runs even if onError throws, so a parse failure still removes the file while needDelete
        // holds.
        if (file.exists() && needDelete.element) {
          file.delete()
        }
      }
    }
  }
}
