/*
 * Turns geofence requests into event subscriptions and hands them to the injected manager.
 * addGeofence and removeGeofencesByIds each put their data in a Bundle, wrap it in one Event of
 * type 10002 inside an EventConfig, and pass it to the manager along with the caller's callback.
 * unregisterCallback passes only the callback. Each method returns the manager's Int result
 * unchanged.
 */
package app.geofence

import android.content.Context
import android.os.Bundle
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.Event
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.EventConfig
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.IEventCallback
import com.oplus.deepthinker.sdk.app.geofence.GeofenceRequest
import com.oplus.deepthinker.sdk.app.i_2

class GeofenceClient(
    val context: Context,
    val manager: i_2
) {

    fun addGeofence(geofenceRequest: GeofenceRequest, callback: IEventCallback): Int {
        val bundle: Bundle = Bundle()
        bundle.putParcelable("geofence_request", geofenceRequest)
        val events: HashSet<Event> = HashSet<Event>()
        // removeGeofencesByIds uses this same event type 10002; only the bundle key and the
        // manager method differ.
        val event: Event = Event(10002, bundle)
        events.add(event)
        val eventConfig: EventConfig = EventConfig(events)
        return manager.r0(callback, eventConfig)
    }

    fun unregisterCallback(callback: IEventCallback): Int {
        return manager.W(callback)
    }

    fun removeGeofencesByIds(callback: IEventCallback, ids: ArrayList<String>): Int {
        val bundle: Bundle = Bundle()
        // An empty ids list still produces an event, with an empty list stored under this key.
        bundle.putStringArrayList("geofence_ids", ids)
        val events: HashSet<Event> = HashSet<Event>()
        val event: Event = Event(10002, bundle)
        events.add(event)
        val eventConfig: EventConfig = EventConfig(events)
        return manager.u0(callback, eventConfig)
    }
}
