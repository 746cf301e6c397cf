/*
 * Receives broadcasts and hands the intent to AlarmTask on TaskExecutor's background thread. This
 * happens only when the context and intent are non-null, McsApplication reports it has started and
 * AlarmCondition is satisfied. AlarmTask branches on the action. The activation broadcast may
 * record and launch an auto-start request and then finishes activation. The process-check action
 * and every other action end the current process.
 */
package com.heytap.mcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.McsApplication;
import com.heytap.mcs.utils.AlarmCondition;
import com.heytap.mcs.utils.AutoStartLauncher;
import com.heytap.mcs.utils.AutoStartUtil;
import com.heytap.mcs.utils.LogUtil;
import com.heytap.mcs.utils.TaskExecutor;

public class AlarmEventReceiver extends BroadcastReceiver {

    /**
     * Holds the application context and the received intent so the action can be handled off the
     * broadcast thread.
     */
    static class AlarmTask implements Runnable {

        private final Context context;

        private final Intent intent;

        public AlarmTask(Context context2, Intent intent2) {
            this.context = context2;
            this.intent = intent2;
        }

        public void run() {
            String str = "com.nearme.mcs.process.check.action";
            String str2 = "com.nearme.mcs.activationmaster.broadcast";
            String action = this.intent.getAction();
            if (str2.equals(action)) {
                // Activation is finished after this check either way; only the auto-start launch
                // depends on needAutoStart.
                if (AutoStartUtil.needAutoStart(this.context)) {
                    LogUtil.logWithTag("BuildInfoUtil", "needAutoStart!!!action=" + action);
                    AutoStartUtil.recordAutoStart(this.context);
                    // The auto-start is recorded first, and then a request built from the stored
                    // auto-start info is launched.
                    AutoStartLauncher.launch(this.context, AutoStartUtil.buildAutoStartRequest(this.context, AutoStartUtil.getAutoStartInfo(this.context)));
                }
                AutoStartUtil.finishActivation(this.context);
            } else if (str.equals(action)) {
                LogUtil.log("receive check process clear broadcast!not host app,don't need reset alarm!!");
                AutoStartUtil.exitProcess(this.context, android.os.Process.myPid());
            } else {
                LogUtil.log("not host app,don't need do event task,do exit!!!");
                AutoStartUtil.exitProcess(this.context, android.os.Process.myPid());
            }
        }
    }

    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtil.logWarning("onReceive  context is null or mIntent is null");
        } else if (McsApplication.isStarted()) {
            LogUtil.log("onReceive mIntent.getAction() = " + intent.getAction());
            if (AlarmCondition.isSatisfied()) {
                TaskExecutor.execute(new AlarmTask(context.getApplicationContext(), intent));
            }
        }
    }
}
