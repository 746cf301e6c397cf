/*
 * Picks revoke messages out of the incoming stream and acts on them through NotificationHelper.
 * accept claims only a non-null message whose kind is 4108. It casts that message to
 * RevokeMessage, passes it to dispatchRevoke and returns true so the caller treats it as handled;
 * every other message returns false. dispatchRevoke chooses one of three branches from the revoke
 * type, the retry count and the revoke message id.
 */
package app.message2;

import android.content.Context;
import android.text.TextUtils;

import app.launch.ExceptionLog;
import app.log.McsLog;
import app.push.notify.NotificationHelper;
import push.task.MessageFilter;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;

import app.context.AppContextHolder;

import packageutil.PackageHelper;

import java.util.ArrayList;

public class RevokeMessageProcessor implements MessageFilter {

  public static final String TYPE_FIVE = "5";
  public static final String TYPE_SIX = "6";
  public static final String TYPE_SEVEN = "7";
  public static final String TYPE_EIGHT = "8";

  public RevokeMessageProcessor() {
  }

  public static void dispatchRevoke(Context paramContext, RevokeMessage paramRevokeMessage) {
    ArrayList localArrayList = new ArrayList();
    try {
      // Type 3 first removes the pending message for the current user's channel. When the app id
      // is in the multi-app list, it removes it again under channel 999 so both copies are
      // cleared. setNotifyChannel changes the passed message, so the message keeps the last
      // channel set.
      if (paramRevokeMessage.getRevokeType() == 3) {

        paramRevokeMessage.setNotifyChannel(AppContextHolder.getUserId());
        NotificationHelper.getInstance().removePendingMessage(paramContext, paramRevokeMessage);
        if (PackageHelper.isInMultiAppList(paramRevokeMessage.getAppId())) {
          paramRevokeMessage.setNotifyChannel(999);
          NotificationHelper.getInstance().removePendingMessage(paramContext, paramRevokeMessage);
        }
      } else if (paramRevokeMessage.retryCount > 0) {
        // With a positive retryCount, pending ids are looked up by type and retryCount is passed
        // as the third argument. This branch wins even when a revoke message id is also present.
        localArrayList.addAll(
            NotificationHelper.getInstance()
                .getPendingIdsForType(paramContext, paramRevokeMessage,
                    paramRevokeMessage.retryCount));
      } else if (!TextUtils.isEmpty(paramRevokeMessage.getRevokeMessageId())) {
        // Reached only when the revoke type is not 3, retryCount is zero or less, and a revoke
        // message id is present. A null or empty id does nothing.
        localArrayList.addAll(NotificationHelper.getInstance()
            .getPendingIds(paramContext, paramRevokeMessage));
      }

    } catch (Exception localException) {
      // Any exception from the helper calls stops here, so accept still returns true. The
      // exception is only logged when logging is on.
      if (McsLog.isLogEnabled()) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("RevokeMessageProcessor-dispatchMessage-:");
        ExceptionLog.logException(localException, localStringBuilder);
      }
    }
  }

  public boolean accept(Context paramContext, BaseMessage2 paramBaseMessage2) {
    if (paramBaseMessage2 != null && paramBaseMessage2.getMessageKind() == 4108) {
      dispatchRevoke(paramContext, (RevokeMessage) paramBaseMessage2);
      return true;
    }
    return false;
  }
}
