// Stand-in for the track SDK's logging, which can't be had (the maker's SDK).
package com.heytap.nearx.track.internal.logging

import android.util.Log

fun String.log(tag: String) {
    Log.d(tag, this)
}
