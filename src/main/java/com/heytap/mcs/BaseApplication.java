/*
 * Application subclass that installs MultiDex when its base context is attached, and exposes
 * static accessors for an application, a context and an initialized flag.
 */
package com.heytap.mcs;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class  BaseApplication extends Application {
    public static Application application;
    public static Context appContext;
    public static volatile boolean initialized;

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext(){
        return appContext;
    }

   public static boolean isInitialized(){
       return initialized;
   }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run right after super.attachBaseContext so that classes in
        // secondary dex files can be loaded before onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
