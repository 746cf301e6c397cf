/*
 * Handles command 12323 by unregistering the app through RegisterIdProcessor.unregisterApp with
 * alert "1". It then clears the app's notification permission count and removes it as a suppressed
 * package in CategoryChannelManager, even when unregisterApp found no record. Other commands do
 * nothing. The result is always null, so unregisterApp's result is dropped.
 */
package push.command;

import android.content.Context;

import app.db2.DeviceIdProvider;
import app.result.ApiResult;
import app.util.MiniProgramUtil;
import com.heytap.mcs.addition.category.CategoryChannelManager;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.taldalor.model.message.CommandMessage;

public class AppUnregisterProcessor implements CommandProcessor {
    public AppUnregisterProcessor() {}

    @Override
    public ApiResult process(Context context, CommandMessage dcoreMessage) throws Exception {
        if (12323 == dcoreMessage.getCommand()) {
            String currentDeviceId = DeviceIdProvider.getDeviceId(context);
            String miniProgramPkg = MiniProgramUtil.getMiniProgramPkg(dcoreMessage.getExtra());
            String appPackage = dcoreMessage.getAppPackage();
            RegisterIdProcessor.unregisterApp(context, currentDeviceId, dcoreMessage, miniProgramPkg, "1");
            NotifiPermissionManager.getInstance().clearCount(appPackage);
            CategoryChannelManager.getInstance().removeSuppressedPackage(appPackage);
        }
        return null;
    }

    public AppUnregisterProcessor(int i) {}
}
