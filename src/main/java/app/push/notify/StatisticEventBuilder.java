/*
 * Stamps a statistics event builder with the client id, the device id and an event name, then
 * returns that same builder so callers can add more keys.
 */
package app.push.notify;

import com.heytap.mcs.biz.statistics.data.EventModel;

import app.openid.OpenIdInfo;

/**
 * 统计事件构建器。
 */
public final class StatisticEventBuilder {

    public static EventModel.Builder build(OpenIdInfo openIdInfo, EventModel.Builder event, String clientId, String eventName) {
        return event.bizDeviceContext(clientId, openIdInfo.getDeviceId()).eventName(eventName);
    }
}
