/*
 * Starts a service for a given user through the notify helper's startServiceForUser, returning its
 * result and turning any exception or error into false.
 */
package app.intent;

import android.content.Context;
import android.content.Intent;

import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;

public class SafeIntentSender {
    public static final String TAG;

    public static boolean sendSafely(Context context, String targetPackage, Intent intent, String action, int userId) {
        try {
            return OplusNotifyHelper.startServiceForUser(context, targetPackage, intent, action, userId);
        } catch (Exception e) {
            try {
                // A logging failure inside this handler is also swallowed, so the method never
                // throws.
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, e.getMessage());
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
