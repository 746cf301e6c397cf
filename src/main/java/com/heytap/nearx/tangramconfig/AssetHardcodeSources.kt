/*
 * Supplies hardcoded config bytes by reading the whole named asset from the application's assets,
 * opening a fresh stream on every sourceBytes call.
 */
package com.heytap.nearx.tangramconfig

import android.content.Context
import com.heytap.nearx.tangramconfig.api.IHardcodeSources

/**
 * 基于 [asset] 的 assets 硬编码源.
 */
internal class AssetHardcodeSources(private val context: Context, private val asset: String) :
  IHardcodeSources {

  override fun sourceBytes(): ByteArray {
    val inputStream = context.assets.open(asset)
    val data = inputStream.readBytes()
    inputStream.close()
    return data
  }
}
