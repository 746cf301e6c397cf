/*
 * Keeps the process Application in static fields, set once by init and read by the getters, and
 * lazily caches the current user id on the first getUserId call after init.
 */
package app.context;

import android.app.Application;
import android.content.Context;

import app.log3.Logger2;
import app.util3.UserCompat;

/**
 * 单例的AppContext，仅在进程中常驻绑定一次
 */
public class AppContextHolder {

    public static volatile Application appContext;
    public static Integer userId;
    public static volatile boolean initialized = false;
    /**
     * Set by the application once it knows whether this is the main process; false until then.
     */
    public static volatile boolean mainProcess = false;

    public static final String TAG = "WelsaRiaContextEnv";

    public static Context getContext() {
        return appContext;
    }

    public static Application getApplication() {
        return appContext;
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    /**
     * 获取当前userId
     */
    public static int getUserId() {
        // Before init this returns 0 without caching anything, so a later call after init still
        // resolves the real id.
        if (appContext == null) {
            Logger2.debugWithTag(TAG, "appContext = null");
            return 0;
        }
        // After the first lookup the cached id is returned for the rest of the process.
        if (userId == null) {
            Logger2.debugWithTag(TAG, "userIdInThisContext = null");
            userId = UserCompat.getUserId(appContext);
        }
        return userId;
    }

    /**
     * 设置AppContext
     */
    public static void init(Context context) {
        // Only the first call takes effect, and later calls keep the first Application; a context
        // that is not an Application is swapped for its application context.
        if (!initialized) {
            if (context instanceof Application) {
                appContext = (Application) context;
            } else {
                appContext = (Application) context.getApplicationContext();
                if(appContext == null) throw new RuntimeException("set app context fail, use application context");
            }
            initialized = true;
        }
    }

}
