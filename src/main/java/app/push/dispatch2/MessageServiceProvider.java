package app.push.dispatch2;

import app.notify.rom.RomNotifyHelper;
import com.heytap.mcs.biz.message.MessageProcessManager;
import com.heytap.mcs.biz.message.MessageProcessor;
import com.heytap.mcs.biz.message.MessageProcessor2;

public class MessageServiceProvider {

    /**
     * Legacy ROMs get MessageProcessManager and all others get MessageProcessor2. This is decided
     * on every call, not cached.
     */
    public static MessageProcessor getMessageService() {
        if(RomNotifyHelper.isLegacyRom()) {
            return MessageProcessManager.getInstance();
        }
        return MessageProcessor2.getInstance();
    }

}
