/*
 * Contract for a statistics backend: set up with the application, re-init, record events from a
 * legacy bean, an event model or a raw key/value map, and upload cached events with a clean-up
 * flag.
 */
package com.heytap.mcs.biz.statistics.agent;

import android.app.Application;
import android.content.Context;

import app.database.StatConstants;

import com.heytap.mcs.biz.statistics.data.IEventModel;
import com.heytap.mcs.biz.statistics.data.McsStatBean;

import java.util.Map;

public interface IAgent {

    void init(Application application);

    void resetInit();

    @Deprecated
    void track(final Context context, McsStatBean mcsStatBean, boolean isImmediate);

    void track(final Context context, IEventModel model);

    void track(Context context, String logTag, String eventId, Map<String, String> logMap);

    void upload(Context attr, long uploadType, @StatConstants.Status int cleanDBEvent);
}
