/*
 * Works out the Android user id for an incoming intent.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.oplus.content.OplusIntent;

import app.log3.Logger2;
import app.util3.UserCompat;

public class UserIdUtils {

    public static final String TAG = "UserIdUtils";

    public static final int USER_ID_RANGE = 100000;

    public static final int INVALID_UID = -1;

    public static final String USER_IDENTIFIER_EXTRA = "userIdentifier";

    /**
     * Tries the UID extra first, then the calling uid carried by the intent, and divides a
     * non-negative uid by USER_ID_RANGE, so uid 1010123 gives user 10. If both give a negative
     * uid, it uses the userIdentifier extra and then UserCompat; any throwable yields 0.
     */
    public static int getUserId(final Context context, final Intent intent) {
        int userId = 0;
        try {
            // 优先从intent extra里面获取uid
            int uid = INVALID_UID;
            final BaseBundle extraBundle = intent.getExtras();
            // containsKey is checked first so that an absent key is not mistaken for a stored
            // value.
            if (extraBundle != null && extraBundle.containsKey("android.intent.extra.UID")) {
                uid = extraBundle.getInt("android.intent.extra.UID", INVALID_UID);
            }
            // 从OplusIntent里面获取uid
            if (uid == INVALID_UID) {
                uid = OplusIntent.getCallingUid(intent);
                Logger2.debugWithTag(TAG, "OplusIntent.getCallingUid uid: " + uid);
            }
            if (uid >= 0) {
                Logger2.debugWithTag(TAG, "getUserIdFromUid uid: " + uid);
                userId = uid / USER_ID_RANGE;
            } else {
                // 获取extra参数
                if (intent.hasExtra(USER_IDENTIFIER_EXTRA)) {
                    userId = intent.getIntExtra(USER_IDENTIFIER_EXTRA, 0);
                } else {
                    userId = UserCompat.getUserId(context);
                }
            }
        } catch (final Throwable e) {
            Logger2.errorWithTagPlain(TAG, "getUserId e: " + e);
        }
        return userId;
    }
}
