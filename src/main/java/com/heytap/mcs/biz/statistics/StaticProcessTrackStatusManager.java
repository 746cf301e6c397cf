/*
 * Decides whether this process may exit, based on a count of outstanding database tasks kept by
 * ProcessExitController and a flag that is set while an AIDL service call is under way. Callers
 * pair increaseDBAccessCount with minusDBAccessCountAndJudgeNeedExitProcess and set the flag to
 * true and then to false around AIDL work; both the decrement and the clearing of the flag hand
 * off to base-class exit methods. On a non-legacy ROM in the main process, the counting and flag
 * methods return at once and canExitCurrentProcess returns false.
 */
package com.heytap.mcs.biz.statistics;

import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.base.process.ProcessExitController;
import com.heytap.mcs.service.McsService;

import app.notify.oplus.OplusNotifyHelper;

import app.log.McsLog;

import app.context.AppContextHolder;

import app.notification.IntLogHelper;
import app.notification.LogHelper;

import logging.BoolLogAppender;

public class StaticProcessTrackStatusManager extends ProcessExitController {

    private static final String TAG = "Process_StaticProcessTrackStatusManager";


    /**
     * The holder class creates the single instance when getInstance first touches it, and class
     * initialization guarantees that happens once.
     */
    public static class StaticProcessTrackStatusManagerInstanceHolder {
        static StaticProcessTrackStatusManager sInstance = new StaticProcessTrackStatusManager();
    }

    public static StaticProcessTrackStatusManager getInstance() {
        return StaticProcessTrackStatusManagerInstanceHolder.sInstance;
    }

    /**
     * The field is volatile so that canExitCurrentProcess sees the latest value written under
     * aidlStatusLock by another thread.
     */
    private volatile boolean isAidlServiceInProcedure = false;
    public StaticProcessTrackStatusManager(){
        super(BaseApplication.getAppContext());
    }


    Object aidlStatusLock = new Object();

    @Override
    public String getTag() {
        return "StaticProcessTrackStatusManager";
    }


    @Override
    public boolean canExitCurrentProcess() {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return false;
        }
        if (McsLog.isLogEnabled()) {
            BoolLogAppender.appendAndLog(new StringBuilder("canExitCurrentProcess() begin : mCurrentDatabaseServiceCounter:")
                    .append(taskCount()).append(" isAidlServiceInProcedure :"), isAidlServiceInProcedure, TAG);
        }


        // Both conditions must hold: a taskCount() of 0 with no AIDL call gives true, while a
        // count of 1 or a set flag gives false.
        boolean canExit = taskCount() <= 0 && !isAidlServiceInProcedure;
        if (McsLog.logEnabled) {
            LogHelper.logFlag("canExitCurrentProcess() : ", canExit, TAG);
        }

        return canExit;
    }


    public void increaseDBAccessCount() {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }
        increaseTaskCount();
    }

    public void minusDBAccessCountAndJudgeNeedExitProcess(Context ctx) {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }
        int n = decreaseTaskCountAndJudgeExitProcess();
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("minusDBAccessCountAndJudgeNeedExitProcess() : ", n, TAG);
        }
    }


    @Override
    public void notifyCallerExit() {
        Intent i = new Intent(mContext, McsService.class);
        // The exit is signalled by starting McsService with an int extra under the key "message",
        // not by calling the service directly.
        i.putExtra("message", 4118);
        mContext.startService(i);
    }


    public void updateAidlServiceInProcedure(boolean isAidlServiceInProcedure) {
        if (!OplusNotifyHelper.isLegacyRom() && AppContextHolder.isMainProcess()) {
            return;
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateAidlServiceInProcedure :", isAidlServiceInProcedure, TAG);
        }
        synchronized (aidlStatusLock) {
            this.isAidlServiceInProcedure = isAidlServiceInProcedure;
        }

        // Only a change to false leads to a delayed exit check; setting the flag to true just
        // blocks exit until it is cleared.
        if (!isAidlServiceInProcedure) {//service call from aidl done ,check if need exit process
            exitCurrentProcessDelay();
        }
    }
}
