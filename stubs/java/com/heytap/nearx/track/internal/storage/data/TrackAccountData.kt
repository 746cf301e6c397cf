// Stand-in for the track SDK's upload account (the requests made in one period), which can't be
// had (the maker's SDK).
package com.heytap.nearx.track.internal.storage.data

data class TrackAccountData(
    val _id: Long,
    val startTime: Long,
    val endTime: Long,
    val postCount: Long,
    val successRequestCount: Long,
    val failRequestCount: Long,
    val failRequestReason: String
)
