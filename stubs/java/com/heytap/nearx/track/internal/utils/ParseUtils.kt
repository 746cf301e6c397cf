// Stand-in for the track SDK's parsing helper, which can't be had (the maker's SDK). A bean comes as
// its JSON fields plus "className", the bean's class; an account as ContentValues named by its fields.
package com.heytap.nearx.track.internal.utils

import android.content.ContentValues
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

object ParseUtils {
    private val gson = Gson()

    fun parseBean(value: String?): Any? = runCatching {
        val json = JsonParser.parseString(value).asJsonObject
        gson.fromJson(json, Class.forName(json.get("className").asString))
    }.getOrNull()

    fun parseAccount(values: ContentValues): TrackAccountData = TrackAccountData(
        values.getAsLong("_id") ?: 0,
        values.getAsLong("startTime") ?: 0,
        values.getAsLong("endTime") ?: 0,
        values.getAsLong("postCount") ?: 0,
        values.getAsLong("successRequestCount") ?: 0,
        values.getAsLong("failRequestCount") ?: 0,
        values.getAsString("failRequestReason") ?: ""
    )
}
