package app.deviceevent;

import java.util.UUID;

/**
 * A device event (unlock, charge, notification bar pulled down) as the receivers see it: its name,
 * when it happened, and an id that ties its statistics and its request together.
 */
public class DeviceEvent {
    private final String eventName;
    private final long eventTime;
    private final String eventId;

    public DeviceEvent(String eventName, long eventTime) {
        this.eventName = eventName;
        this.eventTime = eventTime;
        this.eventId = UUID.randomUUID().toString();
    }

    public String getEventName() {
        return eventName;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getEventId() {
        return eventId;
    }
}
