/*
 * Starts the request for notification whitelist data. It logs the parse type when logging is on,
 * then wraps a NotificationWhiteListRequestTask in an InitPermissionTask named
 * "NotificationWhiteListTask" and submits it through ThreadUtils.executeFixed. The method returns
 * nothing itself; the result callback is handed to the request task along with the context, debug
 * flag and parse type.
 */
package whitelist;

import android.content.Context;

import com.heytap.mcs.biz.whitelist.HttpNotificationWhiteListManagerResult;
import com.heytap.mcs.biz.whitelist.task.NotificationWhiteListRequestTask;
import com.heytap.mcs.utils.ThreadUtils;

import app.callback2.ResultCallback;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.task2.InitPermissionTask;
import device2.DeviceRegistrar;

public class WhiteListFetcher {
    /**
     * Evaluates to "Debug_DeviceRegistrar", so these logs share the registrar's tag.
     */
    public static final String TAG = "Debug_" + DeviceRegistrar.class.getSimpleName();

    public static void requestWhiteListData(
            final Context context,
            final boolean isDebug,
            final ResultCallback<HttpNotificationWhiteListManagerResult> resultCallback,
            final int parseType) {

        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("requestNotificationWhiteListData begin . parserType:", parseType, TAG);
        }

        ThreadUtils.executeFixed(
                new InitPermissionTask("NotificationWhiteListTask",
                        new NotificationWhiteListRequestTask(
                                context,
                                isDebug,
                                resultCallback,
                                parseType
                        )
                )
        );

    }

}
