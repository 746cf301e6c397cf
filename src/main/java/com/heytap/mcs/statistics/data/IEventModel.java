/*
 * Read-only view of a statistics event's device context, message identity, event name and
 * extension log map, implemented by AbsEventBaseInfoModel and EventModel; toEventInfo gives a text
 * form.
 */
package com.heytap.mcs.statistics.data;

import java.util.Map;

public interface IEventModel extends StatisticBean {
    public String toEventInfo();
    public String getAppPackageName();
    public String getDeviceId();
    public String getEventName();
    public long getEventTime();
    public String getImei();
    public String getInactiveConnect();
    public Map<String, String> getLogMap();
    public String getLogTag();
    public String getMessageId();
    public String getMessageType();
    public String getRegionCode();
    public String getTaskId();
    public String getTimeZone();
}
