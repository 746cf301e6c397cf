/*
 * Carries out the TrackEventDao operations by forwarding each one to a ContentProvider with
 * ContentResolver.call and a method name such as "queryEvent" or "insertEvent". Each request
 * Bundle carries appId plus that operation's parameters. Events travel as JSON strings made by
 * TrackEventConverter, and replies are read back as a "queryData" string list or a "count" int.
 * Every provider call is wrapped in a catch of Throwable that logs at debug level and falls back
 * to null or 0, so callers see failure and an empty result the same way.
 */
package track.storage

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.utils.TrackEventConverter
import com.oplus.nearx.track.internal.utils.TrackLogHolder
import event.TrackEvent2
import extensions.readInt
import extensions.readStringList
import provider.EventProviderUris

/**
 * 描述：通过 ContentProvider 进行跨进程操作
 */
class TrackEventProviderDao(
    private val appId: Long,
    private val context: Context
) : TrackEventDao {

    companion object {
        const val TAG = "TrackEventDaoProviderImpl"
    }

    override fun queryEvents(
        start: Long,
        limit: Int,
        dataType: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent2>
    ): List<TrackEvent2>? {
        try {
            val providerBundle = context.contentResolver.call(
                EventProviderUris.getProviderUri(),
                "queryEvent",
                null,
                Bundle().apply {
                    // appId goes into every request Bundle this class builds, alongside the
                    // operation's own keys.
                    putLong("appId", appId)
                    putLong("startIndex", start)
                    putInt("limit", limit)
                    putInt("dataType", dataType)
                    // Net type and upload type are derived from the event class rather than passed
                    // by the caller; updateCacheStatus and countEvents derive the same pair, so
                    // all three calls describe a given clazz the same way.
                    putInt("eventNetType", TrackEventConverter.getEventNetType(clazz))
                    putInt("uploadType", TrackEventConverter.getUploadType(clazz))
                    putInt("eventCacheStatus", eventCacheStatus)
                }
            )
            providerBundle?.let {
                val stringList = it.readStringList("queryData")
                // A null reply Bundle, a missing list or an empty list all fall through to return
                // null rather than an empty list.
                if (!stringList.isNullOrEmpty()) {
                    val eventList = ArrayList<TrackEvent2>()
                    // Strings that fromJson turns into null are dropped silently, so three
                    // returned strings with one unparsable yield a list of two events.
                    stringList.forEach { json ->
                        TrackEventConverter.fromJson(json)?.let { event ->
                            eventList.add(event)
                        }
                    }
                    return eventList
                }
            }
        } catch (t: Throwable) {
            // Catching Throwable also swallows Errors; the failure is only logged at debug level
            // and the method returns null.
            TrackLogHolder.logger.debug(
                TAG,
                "queryEvent: error=$t"
            )
        }
        return null
    }

    override fun insertEvents(data: List<TrackEvent2>): Int {
        try {
            val eventArray = ArrayList<String>()
            data.forEach {
                // Each whole event is serialized to its JSON text, not just its id, before being
                // put in the string array.
                eventArray.add(TrackEventConverter.toJson(it).toString())
            }
            val providerBundle = context.contentResolver.call(
                EventProviderUris.getProviderUri(),
                "insertEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", eventArray)
                }
            )
            providerBundle?.let {
                // The reply's "count" is returned as the number of inserted events; a null reply
                // Bundle skips this and ends at 0.
                return it.readInt("count")
            }
        } catch (t: Throwable) {
            TrackLogHolder.logger.debug(
                TAG,
                "insertEvent: error=$t"
            )
        }

        // 0 stands both for a null reply and for any exception thrown while serializing or calling
        // the provider.
        return 0
    }

    override fun updateCacheStatus(
        ids: List<Long>,
        eventCacheStatus: Int,
        dataType: Int,
        clazz: Class<out TrackEvent2>
    ): Int {
        try {
            val providerBundle = context.contentResolver.call(
                EventProviderUris.getProviderUri(),
                "updateEventCacheStatus",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    // The ids are sent as a LongArray under "_id"; an empty list still makes a
                    // provider call with an empty array.
                    putLongArray("_id", ids.toLongArray())
                    putInt("dataType", dataType)
                    putInt("eventCacheStatus", eventCacheStatus)
                    putInt("eventNetType", TrackEventConverter.getEventNetType(clazz))
                    putInt("uploadType", TrackEventConverter.getUploadType(clazz))
                }
            )
            providerBundle?.let {
                return it.readInt("count")
            }
        } catch (t: Throwable) {
            TrackLogHolder.logger.debug(
                TAG,
                "updateEventCacheStatus: error=$t"
            )
        }

        return 0
    }

    override fun countEvents(dataType: Int, clazz: Class<out TrackEvent2>): Int {
        try {
            val providerBundle = context.contentResolver.call(
                EventProviderUris.getProviderUri(),
                "queryEventCount",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putInt("dataType", dataType)
                    putInt("eventNetType", TrackEventConverter.getEventNetType(clazz))
                    putInt("uploadType", TrackEventConverter.getUploadType(clazz))
                }
            )
            providerBundle?.let {
                // The count reflects only the dataType and class-derived net and upload types sent
                // above, not cache status.
                return it.readInt("count")
            }
        } catch (t: Throwable) {
            TrackLogHolder.logger.debug(
                TAG,
                "queryEventCount: error=$t"
            )
        }

        return 0
    }

    override fun deleteEvents(data: List<TrackEvent2>): Int {
        try {
            val eventArray = ArrayList<String>()
            data.forEach {
                // Deletion sends the full JSON of each event, built the same way as in
                // insertEvents.
                eventArray.add(TrackEventConverter.toJson(it).toString())
            }
            val providerBundle = context.contentResolver.call(
                EventProviderUris.getProviderUri(),
                "removeEvent",
                null,
                Bundle().apply {
                    putLong("appId", appId)
                    putStringArrayList("eventList", eventArray)
                }
            )
            providerBundle?.let {
                return it.readInt("count")
            }
        } catch (t: Throwable) {
            TrackLogHolder.logger.debug(
                TAG,
                "removeEvent: error=$t"
            )
        }

        return 0
    }

    override fun queryEventsAllTypes(
        start: Long,
        limit: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent2>
    ): List<TrackEvent2>? {
        // Passes -1 as dataType and forwards the other arguments unchanged, so the result and the
        // null-on-failure behaviour are those of queryEvents.
        return queryEvents(
            start,
            limit,
            -1,
            eventCacheStatus,
            clazz
        )
    }
}
