// Stand-in for the track SDK's uploader, which can't be had (the maker's SDK): posts a module's
// stored events as one JSON batch ({"appId", "events"}) to the statistics server that
// TestEnv.statisticsUrl() names, and removes them once the server has taken them.
package com.heytap.nearx.track.internal.upload

import com.heytap.env.TestEnv
import com.heytap.nearx.track.internal.storage.TrackDbManager
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object UploadManager {
    fun uploadModules(moduleIds: List<Long>) {
        val url = TestEnv.statisticsUrl()
        for (moduleId in moduleIds) {
            val db = TrackDbManager.instance.getDbMainIO(moduleId)
            val events = db.queryEvents()
            if (url.isEmpty() || events.isEmpty()) continue
            val body = JSONObject().put("appId", moduleId).put("events", JSONArray(events.values.map { JSONObject(it) }))
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                if (connection.responseCode == HttpURLConnection.HTTP_OK) db.removeIds(events.keys.toList())
                connection.disconnect()
            } catch (e: IOException) {
                // kept for the next upload
            }
        }
    }
}
