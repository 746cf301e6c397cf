/*
 * A function object that hands out a new, empty concurrent map from BuildKey to weakly held
 * TangramConfigCtrl instances on each invocation.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.device.BuildKey
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object CcMapInitializer : () -> ConcurrentHashMap<BuildKey, WeakReference<TangramConfigCtrl>> {
  override fun invoke(): ConcurrentHashMap<BuildKey, WeakReference<TangramConfigCtrl>> {
    return ConcurrentHashMap()
  }
}
