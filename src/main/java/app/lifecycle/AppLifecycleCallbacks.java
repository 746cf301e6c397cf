package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The download component's activity lifecycle callbacks, registered once by
 * ZendaLioManagerHelper.init. Registering them is what marks the component initialized; the
 * callbacks themselves keep no state.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleCallbacks INSTANCE = new AppLifecycleCallbacks();

    public static AppLifecycleCallbacks getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
