/*
 * Learns, for each network, the longest heartbeat interval that still keeps a connection alive,
 * and returns it through nextHeart. A caller sends a beat after markRequestSent, may call
 * updateCounters, and reports the outcome through onHeartResult or onDisconnect. Results first
 * pass a test stage of minimum-length beats. After that, enough consecutive successes step the
 * stored interval up and repeated failures step it back down. The per-network state lives in
 * currentInfo, which is loaded from and saved to the shared HeartbeatHistory. A finished
 * calculation raises a static flag that takeReportPending reads and clears.
 */
package com.heytap.welsaria.connect.heartbeat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.network2.NetworkUtil;

import timing.TimeUtils;

import app.config6.HeartbeatConfig;

import app.log3.Logger2;

import app.power.PowerState;

import app.context.AppContextHolder;

public class HeartbeatController {
    public static final String TAG = "SmartHeartbeat";
    /**
     * Set by onReport on CALC_END and shared by every controller, since it is static.
     */
    public static volatile boolean reportPending = false;
    public final HeartbeatHistory history = HeartbeatHistory.getInstance();
    public final Context context;

    /**
     * Scores of how past beats timed out on mobile data while not interactive; updateCounters
     * moves them and isDozeStyle compares them.
     */
    public int stableCount;
    public int unstableCount;
    /**
     * Elapsed-realtime stamp of the last sent beat, or -1 once updateCounters has used it.
     */
    public long requestTime;

    /**
     * currHeart is the interval in use now. After each result, prevHeart holds the one just
     * reported and lastHeart holds the one before it.
     */
    public long currHeart;
    public long lastHeart;
    public long prevHeart;

    /**
     * Live state for the current network; HeartbeatHistory stores a copy of it on each save.
     */
    public final NetHeartbeatInfo currentInfo = new NetHeartbeatInfo();// persisted

    public boolean waitingForResponse = false;
    /**
     * Results counted since the last reset or disconnect; the test stage lasts while it is within
     * HeartbeatConfig.getNetStableTestCount().
     */
    public int totalHeartCount = 0;

    public HeartbeatController() {
        this.context = AppContextHolder.getContext();
        lastHeart = currHeart = prevHeart = HeartbeatConfig.getMinHeartbeatTime();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static String formatHeart(long heart) {
        return TimeUtils.formatDuration(heart);
    }



    /**
     * Read-and-clear: returns true once per raised flag.
     */
    public static boolean takeReportPending() {
        boolean pending = reportPending;
        if (pending) {
            reportPending = false;
        }
        return pending;
    }

    public final void dumpState() {
        Logger2.debugWithTag(TAG, "Dump: " + currentInfo);
    }

    public NetHeartbeatInfo copyCurrent() {
        // The copy constructor takes lastModifyTime through copyFrom, which caps it at the current
        // wall time; this line restores the stored value as it was.
        NetHeartbeatInfo info = new NetHeartbeatInfo(currentInfo);
        info.lastModifyTime = currentInfo.lastModifyTime;
        return info;
    }

    /**
     * Picks the interval for the next beat and leaves it in currHeart, which onHeartResultFull
     * later compares with the stored value. It returns the minimum during the test stage or when
     * no network label is known. Otherwise it uses the learned value, with three adjustments: a
     * value not learned in doze style is dropped to the minimum once doze style is detected,
     * unless it already sits at the margin. Interactive use caps it at the active margin. Anything
     * outside the range [min, max) falls back to the minimum.
     */
    public long nextHeart() {
        long defaultHeart = HeartbeatConfig.getMinHeartbeatTime();
        if (totalHeartCount < HeartbeatConfig.getNetStableTestCount() || TextUtils.isEmpty(currentInfo.netDetail)) {
            Logger2.debugWithTag(TAG, "Current totalHeartCount: " + totalHeartCount);
            return currHeart = defaultHeart;
        }
        currHeart = currentInfo.currHeart;
        if (isDozeStyle() && currentInfo.heartType != HeartTypes.DOZE && currHeart != HeartbeatConfig.getHeartbeatMargin()) {
            Logger2.debugWithTag(TAG, "DozeStyle heartType:" + currentInfo.heartType + ", lastHeart:" + formatHeart(currHeart));
            currHeart = defaultHeart;
            // Writing the minimum into currentInfo as well makes the learning restart from there,
            // not only this one beat.
            currentInfo.currHeart = currHeart;
        }

        // 交互状态下，心跳不超过活动心跳上限
        if (PowerState.isInteractiveMode(context)) {
            currHeart = Math.min(currentInfo.currHeart, HeartbeatConfig.getActiveHeartbeatMargin());
        }

        if (currHeart >= HeartbeatConfig.getMaxHeartbeatTime() || currHeart < defaultHeart) {
            currHeart = defaultHeart;
            currentInfo.currHeart = currHeart;
        }

        return currHeart;
    }

    public String getHistoryDump() {
        return this.history.getRecordsPrint();
    }

    /**
     * For example, stable 3 and unstable 1 gives true (3 > 2), while stable 4 and unstable 2 gives
     * false (4 is not above 4).
     */
    public final boolean isDozeStyle() {
        return stableCount >= 2 && stableCount > unstableCount * 2;
    }

    /**
     * Scores the last beat only on mobile data with the screen non-interactive. takeTime is the
     * time since sending minus the planned interval. If it reaches
     * HeartbeatConfig.defaultIntervalMs, the stable score rises and the unstable score falls,
     * floored at 0; otherwise the reverse happens.
     */
    public void updateCounters() {
        if (PowerState.isInteractiveMode(context)) {
            return;
        }
        if (!NetworkUtil.isNetworkTypeConnected(context, ConnectivityManager.TYPE_MOBILE)) {
            return;
        }
        if (requestTime > 0) {
            long elapsedTime = elapsedRealtime();
            long takeTime = elapsedTime - requestTime - currHeart;
            if (takeTime >= HeartbeatConfig.defaultIntervalMs) {
                ++stableCount;
                unstableCount = Math.max(unstableCount - 1, 0);
            } else {
                ++unstableCount;
                stableCount = Math.max(stableCount - 1, 0);
            }
            // Consumes the sample so one sent beat is scored at most once.
            requestTime = -1;
        }
    }

    public final void loadCurrent() {
        history.loadIni(currentInfo);
    }

    public void onHeartResult(boolean success, boolean failOfTimeout) {
        onHeartResultFull(success, failOfTimeout, false);
    }

    /**
     * Core learning step. Results that arrive when no response is awaited are ignored, unless they
     * are timeouts. Failures that are not timeouts do not advance totalHeartCount.
     */
    public void onHeartResultFull(boolean success,
                                  boolean failOfTimeout,
                                  boolean failOfOffline) {

        if (!waitingForResponse && !failOfTimeout) {
            Logger2.debugWithTag(TAG, "Not waiting for heartbeat response!");
            return;
        }

        if (!success) {
            // Losing a beat on an interval already judged stable is reported as a disconnect
            // before anything else changes.
            if (totalHeartCount >= HeartbeatConfig.getNetStableTestCount() && currentInfo.isStable) {
                onReport(ReportAction.DISCONNECT, currentInfo, failOfTimeout);
            }
        }

        Logger2.debugWithTag(TAG, "onHeartResult success: " + success
                + ", pre-count: " + totalHeartCount
                + ", wait: " + waitingForResponse
                + ", failOfTimeout: " + failOfTimeout
                + ", failOfOffline: " + failOfOffline
                + ", lastHeart: " + formatHeart(currHeart) + ", stable: " + currentInfo.isStable);

        // Shifts the interval history before any early return, so the check in the success branch
        // sees whether this beat used the same interval as the one before.
        lastHeart = prevHeart;
        prevHeart = currHeart;

        waitingForResponse = false;

        // Without a network label there is no record to update, so nothing is counted.
        if (TextUtils.isEmpty(currentInfo.netDetail)) {
            Logger2.errorWithTagPlain(TAG, "currentNetHeartInfo.netDetail is empty!");
            return;
        }
        if (success || failOfTimeout) {
            ++totalHeartCount;
        }
        // Uses <=, while nextHeart uses <. So the beat sent when the count equals the test count
        // already uses the learned interval, and its result is the first one handled by the
        // learning code below.
        if (totalHeartCount <= HeartbeatConfig.getNetStableTestCount()) {
            // stable network test stage
            currentInfo.minHeartFailCount = success ? 0 : (currentInfo.minHeartFailCount + 1);
            // Six consecutive failures at the minimum interval, not caused by being offline, are
            // reported as a bad network. The counter then restarts.
            if (currentInfo.minHeartFailCount >= 6 && !failOfOffline) {
                onReport(ReportAction.BAD_NETWORK, currentInfo, failOfTimeout);
                currentInfo.minHeartFailCount = 0;
            }
            return;
        }

        // Skips results for a beat whose interval differs from the stored one, for example one
        // capped by interactive mode or reset by nextHeart. Failures at short intervals still
        // count.
        if ((success || currHeart > HeartbeatConfig.getMaxActiveHeartbeatTime())
                && currHeart != currentInfo.currHeart) {
            Logger2.debugWithTag(TAG, "lastHeart: " + formatHeart(currHeart) + " and currHeart: " + formatHeart(currentInfo.currHeart) + " is mismatch!, ignore calc.");
            return;
        }

        if (success) {
            // Counts a success only when this beat used the same interval as the previous result.
            if (currHeart == lastHeart) {
                ++currentInfo.successHeartCount;
                currentInfo.failHeartCount = 0;
            }
        } else {
            // Only a timeout breaks the success streak; other failures just add to failHeartCount.
            if (failOfTimeout) {
                currentInfo.successHeartCount = 0;
            }
            ++currentInfo.failHeartCount;
        }

        if (success && currentInfo.isStable) { // 已处于稳定状态
            if (currentInfo.currHeart >= HeartbeatConfig.getHeartbeatMargin()) {
                Logger2.debugWithTag(TAG, "Reach Max already in stable state. isDozeStyle: " + isDozeStyle());
                return;
            }
            // Once a stable value is older than HeartbeatConfig.getStableExpiredMillis() and the
            // device is not interactive, it tries one step longer and reopens learning with a
            // RE_CALC report.
            long diffTime = System.currentTimeMillis() - currentInfo.lastModifyTime;
            if (diffTime > HeartbeatConfig.getStableExpiredMillis() && currentInfo.currHeart < HeartbeatConfig.getHeartbeatMargin() && !PowerState.isInteractiveMode(context)) {
                Logger2.debugWithTag(TAG, "tryProbeBiggerHeart currHeart: " + currentInfo.currHeart + ", diffTime: " + formatHeart(diffTime));
                currentInfo.currHeart += HeartbeatConfig.getHeartbeatStep();
                currentInfo.successHeartCount = 0;
                currentInfo.isStable = false;
                currentInfo.failHeartCount = 0;
                onReport(ReportAction.RE_CALC, currentInfo, false);
                saveCurrent();
            }
            return;
        }

        if (success) {
            // After HeartbeatConfig.getBaseSuccessCount() matching successes, the interval either
            // settles at the margin or grows.
            if (currentInfo.successHeartCount >= HeartbeatConfig.getBaseSuccessCount()) {
                if (currentInfo.currHeart >= HeartbeatConfig.getHeartbeatMargin()) {
                    Logger2.debugWithTag(TAG, "Reach Max already in unstable state, isDozeStyle: " + isDozeStyle());
                    currentInfo.currHeart = HeartbeatConfig.getHeartbeatMargin();
                    currentInfo.successHeartCount = 0;
                    currentInfo.isStable = true;
                    currentInfo.heartType = isDozeStyle() ? HeartTypes.DOZE : HeartTypes.NORMAL;
                    currentInfo.lastModifyTime = System.currentTimeMillis();
                    onReport(ReportAction.CALC_END, currentInfo, false);
                } else {
                    long curHeart;
                    currentInfo.successHeartCount = 0;
                    curHeart = currentInfo.currHeart;
                    // Doze style jumps straight to the margin. Otherwise it adds one step (the
                    // active step when interactive), capped at the margin. For example, with a 60
                    // s step and a 270 s margin, 240 s becomes 270 s.
                    if (isDozeStyle()) {
                        currentInfo.currHeart = HeartbeatConfig.getHeartbeatMargin();
                    } else {
                        boolean isActive = PowerState.isInteractiveMode(context);
                        currentInfo.currHeart += (isActive ? HeartbeatConfig.getActiveHeartbeatStep() : HeartbeatConfig.getHeartbeatStep());
                        currentInfo.currHeart = Math.min(currentInfo.currHeart, HeartbeatConfig.getHeartbeatMargin());
                    }
                    Logger2.debugWithTag(TAG, "increase curHeart form " + formatHeart(curHeart) + " to " + formatHeart(currentInfo.currHeart));
                }
            }
        } else {
            long curMin = HeartbeatConfig.getMinHeartbeatTime();
            // The interval is already at the minimum, so there is nothing lower to fall back to.
            if (currHeart == curMin) {
                Logger2.debugWithTag(TAG, "Down Min already whether stable: " + currentInfo.isStable + ", isDozeStyle: " + isDozeStyle());
                return;
            }
            if (currentInfo.failHeartCount >= HeartbeatConfig.getMaxHeartbeatFailCount()) {
                // A stable value that keeps failing is discarded. Learning restarts from the
                // minimum.
                if (currentInfo.isStable) {
                    Logger2.debugWithTag(TAG, "In stable sate, it can't use " + formatHeart(currentInfo.currHeart) + " to Keep TCP alive.");
                    currentInfo.currHeart = curMin;
                    currentInfo.successHeartCount = 0;
                    currentInfo.isStable = false;
                    onReport(ReportAction.RE_CALC, currentInfo, failOfTimeout);
                    currentInfo.failHeartCount = 0;
                } else {
                    if (isDozeStyle()) {
                        currentInfo.currHeart = curMin;
                    } else {
                        // Backs off one step plus the success step, floored at the minimum. For
                        // example, with a 60 s step and a 30 s success step, 300 s becomes 210 s,
                        // which is then declared stable.
                        currentInfo.currHeart -= (HeartbeatConfig.getHeartbeatStep() + HeartbeatConfig.getSuccessStep());
                        currentInfo.currHeart = Math.max(currentInfo.currHeart, curMin);
                    }
                    currentInfo.successHeartCount = 0;
                    currentInfo.failHeartCount = 0;
                    currentInfo.isStable = true;
                    currentInfo.heartType = isDozeStyle() ? HeartTypes.DOZE : HeartTypes.NORMAL;
                    currentInfo.lastModifyTime = System.currentTimeMillis();
                    Logger2.debugWithTag(TAG, "Finish Adaptive Calc, choose the proper value " + formatHeart(currentInfo.currHeart) + ", heartType: " + currentInfo.heartType);
                    onReport(ReportAction.CALC_END, currentInfo, failOfTimeout);
                }
            }
        }
        // Reached only by paths that may have changed currentInfo; the early returns above skip
        // the save.
        dumpState();
        saveCurrent();
    }

    /**
     * Must run before each beat is sent. onHeartResultFull drops non-timeout results unless
     * waitingForResponse is true, and updateCounters needs requestTime.
     */
    public void markRequestSent() {
        requestTime = elapsedRealtime();
        waitingForResponse = true;
    }

    /**
     * Records the drop as a failure, then restarts the test stage so the next beats use the
     * minimum interval.
     */
    public void onDisconnect(boolean failOfTimeout, boolean failOfOffline) {
        onHeartResultFull(false, failOfTimeout, failOfOffline);
        totalHeartCount = 0;
        currentInfo.successHeartCount = 0;
        if (!currentInfo.isStable) {
            Logger2.debugWithTag(TAG, "DisConnect, netDetail: " + currentInfo.netDetail + ", lastHeart: " + formatHeart(currHeart));
        } else {
            // With a learned value stored, the in-use interval falls back to the minimum.
            currHeart = HeartbeatConfig.getMinHeartbeatTime();
        }
    }

    /**
     * Reloads the record only if the network label has changed (see loadIni), then restarts the
     * test stage and the interval history.
     */
    public void reset() {
        loadCurrent();

        totalHeartCount = 0;
        lastHeart = prevHeart = HeartbeatConfig.getMinHeartbeatTime();
    }


    /**
     * Codes passed to onReport; actionName gives their log names, and unknown codes log as "None".
     */
    public static class ReportAction {
        public static final int CALC_END = 0;
        public static final int RE_CALC = 1;
        public static final int DISCONNECT = 2;
        public static final int BAD_NETWORK = 3;

        public static String actionName(int action) {
            switch (action) {
                case CALC_END:
                    return "CalcEnd";
                case RE_CALC:
                    return "ReCalc";
                case DISCONNECT:
                    return "Disconnect";
                case BAD_NETWORK:
                    return "BadNetwork";
                default:
                    return "None";
            }
        }
    }

    /**
     * Logs every report, but only CALC_END raises the pending flag.
     */
    public final void onReport(int action, NetHeartbeatInfo currInfo, boolean failOfTimeout) {
        Logger2.debugWithTag(TAG, "onReport action: " + ReportAction.actionName(action) + ", failOfTimeout: " + failOfTimeout + ", " + currInfo);
        if (action == ReportAction.CALC_END) {
            reportPending = true;
        }
    }

    /**
     * saveIni also stamps currentInfo.lastModifyTime with the current wall time.
     */
    public final void saveCurrent() {
        history.saveIni(currentInfo);
    }
}
