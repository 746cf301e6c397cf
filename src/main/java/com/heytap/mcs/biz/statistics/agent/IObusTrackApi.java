/*
 * Service contract OBUSAgent uses to flush cached events and to insert one tracked event with its
 * JSON properties.
 */
package com.heytap.mcs.biz.statistics.agent;

import android.content.Context;

import org.json.JSONObject;

public interface IObusTrackApi {

    void flush(Context context, int deleteCachedEvent);

    void trackInsert(final Context context, JSONObject properties, String logTag, String eventId, boolean isImmediate);
}
