/*
 * Works out which Android user an incoming Intent belongs to. getUserId first asks OplusIntent for
 * the calling uid and, when that is unknown (-1), falls back to a "userIdentifier" extra and then
 * the standard UID extra. getUserIdFromUid then turns a uid into a user id, or returns the
 * context's user id when the uid is -1.
 */
package com.heytap.mcs.utils;

import android.content.Intent;

import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.oplus.content.OplusIntent;
import app.context.AppContextHolder;
import app.log.McsLog;

public class UserIdUtil {

    public static final int INVALID_USER_ID = -1;

    public static final int PER_USER_RANGE = 100000;

    public static int getUserId(Intent intent) {
        int userId = AppContextHolder.getUserId();
        try {
            int uid = OplusIntent.getCallingUid(intent);
            // A "userIdentifier" extra is already a user id, so it is returned without the uid
            // division.
            if (uid == -1 && intent.hasExtra("userIdentifier")) {
                return intent.getIntExtra("userIdentifier", userId);
            }
            // Fall back to the uid carried in the extras when the caller is unknown
            if (uid == -1 && intent.getExtras() != null) {
                uid = intent.getExtras().getInt("android.intent.extra.UID", -1);
            }
            userId = getUserIdFromUid(uid);
        } catch (Throwable throwable) {
            McsLog.errorTagged("com.heytap.mcs---", "exception: " + throwable);
        }
        return userId;
    }

    public static int getUserIdFromUid(int uid) {
        if (uid == -1) {
            McsLog.debugTagged("com.heytap.mcs---", "context userId " + AppContextHolder.getUserId());
            return AppContextHolder.getUserId();
        }
        // Uses the same value as PER_USER_RANGE; for example, uid 1010123 gives user 10.
        int userId = uid / 100000;
        IntLogAppender.appendAndLog(new StringBuilder("userId "), userId, "com.heytap.mcs---");
        return userId;
    }
}
