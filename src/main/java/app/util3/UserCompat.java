/*
 * Calls Context.getUser and Context.getUserId through reflection, logging any failure and
 * returning null or 0 respectively.
 */
package app.util3;

import android.content.Context;
import android.os.UserHandle;

import java.lang.reflect.Method;

import app.log3.Logger2;

public class UserCompat {
    public static final String TAG = "UserCompat";

    public static UserHandle getUserHandle(Context context) {
        try {
            Method method = Context.class.getMethod("getUser");
            return (UserHandle) method.invoke(context);
        } catch (Exception e) {
            Logger2.errorWithTagAndCausePlain(TAG, "getUser", e);
            return null;
        }
    }

    public static int getUserId(Context context) {
        try {
            Method method = Context.class.getMethod("getUserId");
            // The cast unboxes the Integer result; a null result throws inside the try and also
            // yields 0.
            return (int) method.invoke(context);
        } catch (Exception e) {
            Logger2.errorWithTagAndCausePlain(TAG, "getUserId", e);
            return 0;
        }
    }
}
