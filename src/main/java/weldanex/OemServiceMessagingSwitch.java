/*
 * Receives the switch-off flag and tells ClientManager through event 5 or event 6. Only
 * Boolean.TRUE selects 6, so a null flag is treated the same as false.
 */
package weldanex;

import app.log.McsLog;
import app.push.whitelist.ClientManager;

import app.download.callback.Callback2;

public class OemServiceMessagingSwitch implements Callback2<Boolean> {

    @Override
    public void onResult(Boolean switchOff) {
        if (!Boolean.TRUE.equals(switchOff)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("OemServiceMessagingEnable", "on");
            }
            ClientManager.getInstance().dispatchEvent(5);
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("OemServiceMessagingEnable", "off");
            }
            ClientManager.getInstance().dispatchEvent(6);
        }
    }
}
