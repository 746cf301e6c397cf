/*
 * Starts McsSdkService with the chosen action type, the app's own package name and a fromMcs
 * marker of 1. run does nothing until setActionType has stored a value other than -1.
 */
package task;

import android.content.Context;
import android.content.Intent;

import app.log.McsLog;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.appservice.McsSdkService;
import push.task2.PushRunnable;

/**
 * 通过 McsSdkService 触发批量静态事件的任务
 */
public class BatchStaticEventTask implements PushRunnable {
    public static final String TAG = "BatchStaticEventTriggerTask";
    /**
     * -1 means unset; volatile, so a value set on one thread is seen by the thread that runs the
     * task.
     */
    public volatile int actionType = -1;

    public final void startMcsService(Context context, int staticType) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "doUnregisterActionWhenAppHasBeenRemoved :" + context.getPackageName());
        }
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, McsSdkService.class);
        serviceIntent.putExtra("type", staticType);
        serviceIntent.putExtra("appPackage", context.getPackageName());
        serviceIntent.putExtra("fromMcs", 1);
        context.startService(serviceIntent);
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public void run() {
        if (this.actionType != -1) {
            startMcsService(BaseApplication.getAppContext(), this.actionType);
        }
    }
}
