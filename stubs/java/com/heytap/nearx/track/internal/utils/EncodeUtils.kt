// Stand-in for the track SDK's encoding helper, which can't be had (the maker's SDK): makes a value
// fit one segment of a uri.
package com.heytap.nearx.track.internal.utils

import android.net.Uri

object EncodeUtils {
    fun encode(value: String): String = Uri.encode(value)
}
