/*
 * Read-only view of a statistics event that extends StatisticBean. EventModel implements it and
 * exposes the log map with mutable StringBuilder values.
 */
package com.heytap.mcs.biz.statistics.data;

import java.util.Map;

public interface IEventModel extends StatisticBean {
    String getAppPackageName();

    String getChannelId();

    String getDeviceId();

    String getEventName();

    long getEventTime();

    String getExperimentId();

    String getImei();

    String getInactiveConnect();

    /**
     * EventModel returns its own map here, so edits made through it change the event.
     */
    Map<String, StringBuilder> getLogMap();

    String getLogTag();

    String getMessageId();

    String getMessageSource();

    String getMessageType();

    String getPostChannelId();

    String getRegionCode();

    boolean getSendToDcc();

    String getTaskId();

    String getTimeZone();

    Map<String, String> getTransportMap();

    String getUserId();

    String toEventInfo();
}
