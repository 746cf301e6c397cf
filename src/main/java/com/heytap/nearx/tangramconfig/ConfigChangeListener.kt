/*
 * An Int callback that forwards the traced config's id, version and path to the provider's
 * onConfigChanged, but only when the trace state counts as existing or successful.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isSuccess

internal class ConfigChangeListener(
  private val configTrace: ConfigTrace,
  private val provider: EntityProvider<*>
) : (Int) -> Unit {

  override fun invoke(trace: Int) {
    if (configTrace.state.isExist() || configTrace.state.isSuccess()) {
      provider.onConfigChanged(
        configTrace.configId,
        configTrace.configVersion,
        configTrace.configPath
      )
    }
  }
}
