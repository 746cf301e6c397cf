/*
 * Decides whether a notification message's click target can be opened, by picking either the
 * primary or the secondary click-action fields of the message and passing them, with the message's
 * package name, to ActivityCheckUtil.isActivityAvailable, whose answer is returned unchanged.
 */
package app.util;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ActivityCheckUtil;

import app.log.McsLog;

public class ActivityChecker {
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_LINK = 2;
    public static boolean isActivityAvailable(Context context, NotificationMessage2 message, int typeLink) {
        String packageName = message.getPackageName();
        if (McsLog.isLogEnabled()) {
            McsLog.d("checkActivityIsAvailable packageName:" + packageName + " ,typeLink:" + typeLink);
        }
        int actionType;
        String activityName;
        String actionUrl;
        // Only TYPE_LINK selects the secondary click action; TYPE_NORMAL or any other value falls
        // back to the primary action fields.
        if (typeLink == TYPE_LINK) {
            actionType = message.getSecondaryClickActionType();
            activityName = message.getSecondaryClickActionActivity();
            actionUrl = message.getSecondaryClickActionUrl();
        } else {
            actionType = message.getActionType();
            activityName = message.getActionActivity();
            actionUrl = message.getActionUrl();
        }
        return ActivityCheckUtil.isActivityAvailable(context, packageName, actionType, activityName,actionUrl);
    }

}
