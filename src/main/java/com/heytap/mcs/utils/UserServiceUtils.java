/*
 * Reaches two user-specific APIs by reflection, building a UserHandle from a user ID and starting
 * a service as a given user, each returning null on failure.
 */
package com.heytap.mcs.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import app.log.McsLog;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;

public class UserServiceUtils {

    @Nullable
    public static UserHandle createUserHandle(int userId) {
        UserHandle userHandle = null;
        try {
            Class userHandleClass = Class.forName("android.os.UserHandle");
            Method method = userHandleClass.getMethod("of", int.class);
            // UserHandle.of is static, so the receiver passed to invoke is ignored.
            userHandle = (UserHandle) method.invoke(userHandleClass, userId);
        } catch (Exception e) {
            McsLog.debugTagged("com.heytap.mcs---","getUserHandle: " + e);
        }

        return userHandle;
    }

    public static ComponentName startServiceAsUser(Context context, Intent intent, UserHandle userHandle) {
        try {
            Method method = context.getClass().getMethod("startServiceAsUser", Intent.class, UserHandle.class);
            // Null here can mean a reflection failure or that the start call itself returned null.
            return (ComponentName) method.invoke(context, intent, userHandle);
        } catch (Throwable e) {
            McsLog.debugTagged("com.heytap.mcs---","startServiceAsUser: " + e);
            return null;
        }
    }

}
