/*
 * Checks run before dispatch; each one replies with an error broadcast and returns true when a
 * command message must be dropped. One rejects an empty app package, the other rejects an invalid
 * device ID unless the command is on a skip list. A single shared instance comes from a lazily
 * loaded holder class.
 */
package app.push.dispatch3;

import android.content.Context;
import android.text.TextUtils;

import app.log.McsLog;
import com.heytap.mcs.taldalor.model.message.CommandMessage;
import device.id.DeviceIdUtil;

public class MessageValidator {

    // 不需要校验设备ID的命令
    public static final int[] UNCHECKED_COMMANDS = {
            12313
    };

    public MessageValidator() { }

    /**
     * The holder class is initialised only on the first call, which gives lazy creation without
     * locking.
     */
    public static MessageValidator getInstance() { return InstanceHolder.instance; }

    public static class InstanceHolder {
        public static MessageValidator instance = new MessageValidator();
    }

    public boolean rejectIfPackageEmpty(Context context, CommandMessage commandMessage) {
        if (TextUtils.isEmpty(commandMessage.getAppPackage())) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("dispatchMessage--message.getAppPackage() is empty!");
            }
            // -4 here and -3 in the device check tell the receiving app which rejection applied.
            ResultBroadcaster.sendErrorResult(context, commandMessage, -4, "appPackage is empty!");
            return true;
        }
        return false;
    }

    public boolean rejectIfDeviceIdInvalid(Context context, CommandMessage commandMessage, String deviceId) {
        boolean needCheck = true;
        for (int command : MessageValidator.UNCHECKED_COMMANDS) {
            if (command == commandMessage.getCommand()) {
                needCheck = false;
                break;
            }
        }
        if (needCheck && !DeviceIdUtil.isValidDeviceId(deviceId)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("dispatchMessage--deviceID is invalid!");
            }
            ResultBroadcaster.sendErrorResult(context, commandMessage, -3, "deviceID is invalid!");
            return true;
        }
        return false;
    }
}
