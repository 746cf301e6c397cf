package app.deviceevent;

/**
 * A device event (unlock, charge, notification bar pulled down) as the receivers see it: its name,
 * when it happened, and its id, the time that its request and its statistics carry.
 */
public class DeviceEvent {
    private final String eventName;
    private final long eventTime;
    private final long eventId;

    public DeviceEvent(String eventName, long eventTime) {
        this.eventName = eventName;
        this.eventTime = eventTime;
        this.eventId = eventTime;
    }

    public String getEventName() {
        return eventName;
    }

    public long getEventTime() {
        return eventTime;
    }

    public long getEventId() {
        return eventId;
    }
}
