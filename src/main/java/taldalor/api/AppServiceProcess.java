/*
 * Decides when the app service process may exit, as a ProcessExitController bound to the
 * application context. Exit is allowed only when no system request is flagged through
 * updateAppServiceStatus, no request is flagged through setRequestInProcess, and the inherited
 * task counter is zero or less. Database accesses raise and lower that counter in pairs. Clearing
 * either flag calls exitCurrentProcessDelay, and setting one calls cancelIdleMsg. Most entry
 * points do nothing while FeatureFacade reports the feature disabled.
 */
package taldalor.api;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.base.process.ProcessExitController;

import java.util.concurrent.atomic.AtomicBoolean;

import app.context.AppContextHolder;
import app.feature.FeatureFacade;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.notification.LogHelper;

/**
 * 应用服务进程的退出管理：没有系统请求和任务时退出当前进程
 */

public class AppServiceProcess extends ProcessExitController {
    public static final String TAG = "a";

    public AppServiceProcess() {
        super(BaseApplication.getAppContext());
    }

    /**
     * The singleton is created when getInstance first touches this holder class, so no lock is
     * needed.
     */
    public static class AppServiceHolder {
        public static AppServiceProcess sAppServiceProcess = new AppServiceProcess();
    }

    public static AppServiceProcess getInstance() {
        return AppServiceHolder.sAppServiceProcess;
    }

    /**
     * Written under mAppStatusFlagObj but read without it; volatile keeps those reads current
     * across threads.
     */
    public volatile boolean mIsAppServiceRequestInProcess = false;
    public AtomicBoolean requestFlag = new AtomicBoolean(false);

    /**
     * 状态标志对象,保证系统请求状态在所有线程中同步
     */
    public final Object mAppStatusFlagObj = new Object();

    /**
     * 外部是否检测需要退出当前进程
     */
    @Override
    public boolean canExitCurrentProcess() {
        // With the feature off, the main process is never reported as exitable; other processes
        // still go through the checks below.
        if (!FeatureFacade.isFeatureEnabled() && AppContextHolder.isMainProcess()) {
            return false;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "canExitCurrentProcess begin");
        }

        boolean isNeedExit = false;
        //在不处于系统请求状态，并且Task计数器为0 ，没有其它线程在占用即可退出
        boolean isNoRequestOrTask = !mIsAppServiceRequestInProcess && taskCount() <= 0 && !requestFlag.get() && !mIsAppServiceRequestInProcess; //procedureTaskCount是其它线程的状态
        isNeedExit = isNoRequestOrTask;
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "canExitCurrentProcess() : " + isNeedExit
                    + " mIsAppServiceRequestInProcess:" + mIsAppServiceRequestInProcess
                    + " procedureTaskCount :" + taskCount());
        }
        return isNeedExit;
    }

    /**
     * 设置是否存在系统请求,用于在对当前进程的退出判断
     */
    public void updateAppServiceStatus(Context context, boolean isInProcess) {
        if (!FeatureFacade.isFeatureEnabled()) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateAppServiceStatus() : ", isInProcess, TAG);
        }
        synchronized (mAppStatusFlagObj) {
            mIsAppServiceRequestInProcess = isInProcess;
        }
        // 现在优化判断对应的进程。在请求系统结束后，在同样满足其它检测条件就退出当前进程
        if (!isInProcess) {
            exitCurrentProcessDelay();
        } else {
            cancelIdleMsg();
        }
    }

    public void setRequestInProcess(boolean isInProcess) {
        // Unlike updateAppServiceStatus, this still records the flag when the feature is off,
        // unless it runs in the main process.
        if (!FeatureFacade.isFeatureEnabled() && AppContextHolder.isMainProcess()) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateAppServiceStatus() : ", isInProcess, TAG);
        }
        requestFlag.set(isInProcess);
        if (!isInProcess) {
            exitCurrentProcessDelay();
        } else {
            cancelIdleMsg();
        }
    }

    @Override
    public void notifyCallerExit() {
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void increaseDBAccessCount() {
        if (!FeatureFacade.isFeatureEnabled()) {
            return;
        }
        increaseTaskCount();
    }

    public void minusDBAccessCountAndJudgeNeedExitProcess(Context context) {
        if (!FeatureFacade.isFeatureEnabled()) {
            return;
        }
        // Call once for each increaseDBAccessCount; the decrement helper returns the remaining
        // count, which is only logged here.
        int taskCount = decreaseTaskCountAndJudgeExitProcess();
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("minusDBAccessCountAndJudgeNeedExitProcess() : ", taskCount, TAG);
        }
    }
}
