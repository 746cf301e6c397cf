package app.deviceevent;

import app.event.config.EventFrequencyControl;

/**
 * Handles one kind of device event: the event is reported only when its switch is on and its
 * frequency limits allow it.
 */
public abstract class DeviceEventHandler {
    public final int type;

    public DeviceEventHandler(int type) {
        this.type = type;
    }

    public abstract boolean checkEventSwitch(DeviceEvent event);

    public abstract boolean checkDailyFrequency(DeviceEvent event);

    public abstract void handleDeviceEventReport(DeviceEvent event);

    public void handle(DeviceEvent event) {
        if (checkEventSwitch(event) && checkDailyFrequency(event)) {
            handleDeviceEventReport(event);
        }
    }

    public void recordEvent(DeviceEvent event) {
        EventFrequencyControl.getInstance().recordEvent(event.getEventName());
    }
}
