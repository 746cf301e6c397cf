/*
 * Consumes a downloaded config file, unzipping it first when isZip is set, then reads it as text.
 * It reports both the raw text and one clsName object parsed by Gson to the callback, with version
 * info taken from ctrl.dirConfig. needDelete is a flag shared by reference: it is cleared when
 * unzipping yields no file, and the file that was read is deleted at the end only while the flag
 * remains true.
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

internal class InnerGetDataCallback<T>(
  private val callback: AbsJSonCallBack<T>?,
  private val isZip: Boolean,
  private val ctrl: TangramConfigCtrl,
  private val needDelete: Ref.BooleanRef,
  private val configCodes: String,
  private val clsName: Class<T>
) : (File) -> Unit {

  override fun invoke(tmpFile: File) {
    var outString = ""
    var file = tmpFile
    try {
      // A zero-length file yields onError(-1, null) and returns before any deletion.
      if (file.length() == 0L) {
        callback?.onError(-1, null)
        return
      }
      if (isZip) {
        val unZipFile = UnzipUtils.unAFileZip(file)
        if (unZipFile != null && unZipFile.exists()) {
          ctrl.logger.info("Create", "解压后的文件:$unZipFile")
          file = unZipFile
        } else {
          // unZipFile is null or missing here, so both logged values may print null.
          ctrl.logger.info("Create", "文件名:${unZipFile?.getName()} 文件大小:${unZipFile?.length()}")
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
          outString += inputLine
          inputLine = it.readLine()
        }
        if (outString.isEmpty()) {
          ctrl.logger.debug("Create", "getJSonConfig方法中未获取有效数据，请检查设置...")
          callback?.onOriginData(outString, infoVersion)
        } else {
          callback?.onOriginData(outString, infoVersion)
          // Gson maps the concatenated text directly onto clsName, and empty text never reaches
          // this line.
          val obj = Gson().fromJson<T>(outString, clsName)
          callback?.onConfigData(obj, infoVersion)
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
        // Runs even when onError throws, so the file is removed whenever needDelete is still true.
        if (file.exists() && needDelete.element) {
          file.delete()
        }
      }
    }
  }
}
