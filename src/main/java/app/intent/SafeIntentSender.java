package app.intent;

import android.content.Context;
import android.content.Intent;

import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;

public class SafeIntentSender {
    public static final String TAG;

    /**
     * Never throws. An Exception is logged when logging is on and gives false, and a failure
     * inside that logging is swallowed too.
     */
    public static boolean sendSafely(Context context, String str, Intent intent, String str2, int userId) {
        try {
            return OplusNotifyHelper.startServiceForUser(context, str, intent, str2, userId);
        } catch (Exception e2) {
            try {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, e2.getMessage());
                }
            } catch (Throwable th) {
                // logging failures are ignored
            }
            return false;
        } catch (Throwable th) {
            // errors other than exceptions are swallowed and reported as failure
            return false;
        }
    }

    static {
        TAG = "a";
    }
}
