/*
 * Wraps PendingIntent flag handling and broadcast receiver registration so callers need not branch
 * on SDK level. Both registerReceiver implementations return null for a null context. They pass an
 * explicit export flag on SDK 33 and later and use the older overload without it below that. The
 * two convenience methods fix exported to false.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.annotation.Nullable;

public class ReceiverCompat {
    /**
     * From SDK 31 on, ORs in one of two fixed flag bits chosen by mutable; below 31 the flags come
     * back unchanged. For example, flags 0 with mutable true gives 33554432 on SDK 31 and 0 on SDK
     * 30.
     */
    public static int withPendingIntentFlag(int flags, boolean mutable) {
        if (OsUtils.isSdk31OrLater()) {
            int mutableFlag = mutable ? 33554432 : 67108864;
            flags |= mutableFlag;
        }
        return flags;
    }

    /**
     * Registers as not exported on SDK 33 and later.
     */
    public static Intent registerReceiver(Context context, @Nullable BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiverWithExported(context, receiver, filter, false);
    }

    /**
     * Same as registerReceiverWithPermissionAndFlags with exported false.
     */
    public static Intent registerReceiverWithPermission(Context context, @Nullable BroadcastReceiver receiver, IntentFilter filter, @Nullable String permission,
                                                        @Nullable Handler handler) {
        return registerReceiverWithPermissionAndFlags(context, receiver, filter, permission, handler, false);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public static Intent registerReceiverWithPermissionAndFlags(Context context, @Nullable BroadcastReceiver receiver, IntentFilter filter, @Nullable String permission,
                                                                @Nullable Handler handler, boolean exported) {
        if (context == null) {
            return null;
        }
        // Only the SDK 33+ path carries RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED; older releases
        // get the overload without flags.
        if (OsUtils.isSdk33OrLater()) {
            int flag = exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED;
            return context.registerReceiver(receiver, filter, permission, handler, flag);
        } else {
            return context.registerReceiver(receiver, filter, permission, handler);
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public static Intent registerReceiverWithExported(Context context, @Nullable BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (context == null) {
            return null;
        }
        if (OsUtils.isSdk33OrLater()) {
            int flag = exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED;
            return context.registerReceiver(receiver, filter, flag);
        } else {
            return context.registerReceiver(receiver, filter);
        }
    }
}
