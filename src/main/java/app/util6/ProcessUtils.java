/*
 * Works out the name of the current process and whether it is the app's main process.
 * getProcessName first returns the cached name if there is one. Otherwise it asks
 * Application.getProcessName on Android P and later, and falls back to scanning the
 * ActivityManager's running processes for this pid. isMainProcess compares that name with the
 * package name. Context arguments are normalised through getAppContext, which falls back to
 * AppContextHolder when given null.
 */
package app.util6;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.context.AppContextHolder;
import app.log3.Logger2;

import java.util.List;

public final class ProcessUtils {

    public static final String TAG = "ProcessUtils";

    /**
     * Written only after a non-empty name is found, so a failed lookup is retried on the next
     * call; volatile makes a write from one thread visible to others.
     */
    public static volatile String processNameCache;

    @Nullable
    public static Context getAppContext(@Nullable Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            return applicationContext != null ? applicationContext : context;
        }
        return AppContextHolder.getContext();
    }


    @Nullable
    public static String getProcessName(@Nullable Context context) {
        // Once the cache is set, the context argument is ignored entirely.
        if (!TextUtils.isEmpty(processNameCache)) {
            return processNameCache;
        }
        context = getAppContext(context);
        String name = null;
        // Application.getProcessName exists only from API 28, so older devices always go through
        // the ActivityManager scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            name = getProcessNameFromActivityManager(context);
        }
        if (!TextUtils.isEmpty(name)) {
            processNameCache = name;
        }
        return name;
    }

    @Nullable
    public static String getProcessNameFromActivityManager(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                    activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
                return null;
            }
            // Matches this process by pid; returns null if no running entry has that pid.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo != null && processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        } catch (Throwable th) {
            Logger2.errorWithTagAndCausePlain(TAG, "getNameFromActivityManager failed", th);
        }
        return null;
    }

    /**
     * The default process of an app is named after its package, so for package "a.b" a process
     * named "a.b" gives true and "a.b:remote" gives false. A null context with no holder context,
     * an empty package name, or an unknown process name also gives false.
     */
    public static boolean isMainProcess(@Nullable Context context) {
        context = getAppContext(context);
        if (context == null) {
            Logger2.warnWithTag(TAG, "isMainProcess: context is null");
            return false;
        }
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        return !TextUtils.isEmpty(packageName) && packageName.equals(processName);
    }
}
