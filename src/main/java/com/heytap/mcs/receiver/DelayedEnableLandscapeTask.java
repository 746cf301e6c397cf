/*
 * A Runnable that SystemUIPanelStateReceiver posts 5000 ms after a landscape panel expand; running
 * it calls scheduleAndDispatchTimedTask(true) on AlarmTaskManager.
 */
package com.heytap.mcs.receiver;

import schedule.AlarmTaskManager;

public class DelayedEnableLandscapeTask implements Runnable {
    private final SystemUIPanelStateReceiver receiver;

    public DelayedEnableLandscapeTask(SystemUIPanelStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        AlarmTaskManager.getInstance().scheduleAndDispatchTimedTask(true);
    }
}
