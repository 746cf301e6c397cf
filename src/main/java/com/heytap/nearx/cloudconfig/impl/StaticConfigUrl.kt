/*
 * Supplies the fixed update URL given at construction, and binding to a controller does nothing.
 */
package com.heytap.nearx.cloudconfig.impl

import cloudconfig.internal.ConfigUpdateListener
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

internal class StaticConfigUrl(private val configUrl: String) : ConfigUpdateListener {
  override fun getConfigUpdateUrl(): String {
    return configUrl
  }

  /** do nothing  */
  override fun bindCtrl(cloudConfig: CloudConfigCtrl) {}
}
