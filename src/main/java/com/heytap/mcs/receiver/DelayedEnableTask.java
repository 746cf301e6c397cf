/*
 * A Runnable posted 5000 ms after a portrait panel expand; when it runs, it asks AlarmTaskManager
 * to schedule and dispatch the timed task with true.
 */
package com.heytap.mcs.receiver;

import schedule.AlarmTaskManager;

public class DelayedEnableTask implements Runnable {
    private final SystemUIPanelStateReceiver receiver;

    public DelayedEnableTask(SystemUIPanelStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        AlarmTaskManager.getInstance().scheduleAndDispatchTimedTask(true);
    }
}
