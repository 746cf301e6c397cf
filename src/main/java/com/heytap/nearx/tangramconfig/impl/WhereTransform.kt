/*
 * Maps each string to itself as a CharSequence, unchanged.
 */
package com.heytap.nearx.tangramconfig.impl

private object WhereTransform : (@ParameterName(name = "it") String) -> CharSequence {
  override fun invoke(it: String) = it.toString()

}
