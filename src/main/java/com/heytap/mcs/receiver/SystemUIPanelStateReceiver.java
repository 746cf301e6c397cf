/*
 * Reacts to the SystemUI panel-state broadcast. onReceive stamps a MessageProcessLifeModel with
 * the arrival time and hands handlePanelState to ThreadUtils.executeFixed. handlePanelState drops
 * the broadcast unless CrashGuard, app init, commercialization-notice support and the action all
 * pass. It then reads the keyguard, quick-settings and panel extras plus the current orientation.
 * With the A/B pull event set to 1, an expanded panel only reports a pull-down device event.
 * Otherwise, portrait updates the heartbeat collapsed flag, dispatches the life model and posts
 * DelayedEnableTask, or cancels top messages on full collapse. Landscape dispatches with false and
 * posts DelayedEnableLandscapeTask only on SDK 33 or lower.
 */
package com.heytap.mcs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import app.abtest.ABConfig;
import com.heytap.mcs.CrashGuard;
import app.deviceevent.DeviceEvent;
import app.deviceevent.DeviceEventManager;
import app.log.McsLog;
import app.message.MessageLifeDispatcher;
import app.push.notify.CommercializationNoticeChecker;
import logging.BoolLogAppender;
import circular.HeartBeatMessages;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.topmessage.CircularTopMessageUtils;
import com.heytap.mcs.utils.ThreadUtils;

public class SystemUIPanelStateReceiver extends BroadcastReceiver {
    public static final String TAG = "SystemUIReceiver";
    public static final String ACTION_PANEL_STATE = "com.oplus.systemui.state.panel";
    public static final String EXTRA_KEYGUARD_SHOWING = "keyguardShowing";
    public static final String EXTRA_QS_EXPANDED = "qsExpanded";
    public static final String EXTRA_QS_FULLY_EXPANDED = "qsFullyExpanded";
    public static final String EXTRA_PANEL_EXPANDED = "panelExpanded";

    /**
     * Equal to Configuration.ORIENTATION_PORTRAIT, which handlePanelState compares against
     * directly.
     */
    public static final int ORIENTATION_PORTRAIT = 1; // 竖屏的 orientation

    /**
     * Returns false for a null context, null resources or null configuration; the -1 fallback
     * never equals 1.
     */
    public final boolean isPortrait(Context context) {
        if (context == null) {
            return false;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return false;
        }
        Configuration config = resources.getConfiguration();
        int orientation = config != null ? config.orientation : -1;
        return orientation == ORIENTATION_PORTRAIT;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(TAG, "==onReceive==");
        }
        // The start time is taken before the handoff, so it reflects when the broadcast arrived
        // rather than when the worker thread runs.
        final MessageProcessLifeModel startedModel = new MessageProcessLifeModel();
        startedModel.startTime = System.currentTimeMillis();

        ThreadUtils.executeFixed(() -> handlePanelState(intent, context, startedModel));
    }

    /**
     * True only with keyguard hidden, quick settings and panel both closed, and portrait.
     * handlePanelState passes true for portrait because it calls this only inside its portrait
     * branch.
     */
    public final boolean isPanelFullyCollapsed(boolean isKeyguardShowing, boolean isQsExpanded, boolean isPanelExpanded, boolean isPortrait) {
        return !isKeyguardShowing
                && !isQsExpanded
                && !isPanelExpanded
                && isPortrait;
    }

    /**
     * Means the notification panel is open with quick settings closed and no keyguard. For
     * example, (false, false, true) gives true and (false, true, true) gives false.
     */
    public final boolean isPanelExpandedAlone(boolean isKeyguardShowing, boolean isQsExpanded, boolean isPanelExpanded) {
        return !isKeyguardShowing && !isQsExpanded && isPanelExpanded;
    }

    public final void handlePanelState(Intent intent, Context context, MessageProcessLifeModel startedModel) {
        if (!CrashGuard.isEnabled(context)) {
            McsLog.errorWithLineTag(TAG + "-" + "MCS is not in use due to crash many times !");
            return;
        }

        if (intent == null) {
            return;
        }

        if (!BaseApplication.isInitialized()) {
            return;
        }

        // Devices without commercialization-notice support stop here, before the action is even
        // read.
        if(!CommercializationNoticeChecker.isCommercializationNoticeSupported(context)) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLog("sorry, current device not support commercialization notice!");
            }
            return;
        }

        String action = intent.getAction();
        McsLog.debug(TAG + "--action:" + action);

        // Any other action is logged and ignored.
        if (!action.equals(ACTION_PANEL_STATE)) {
            McsLog.debug(TAG + " not receive action:" + ACTION_PANEL_STATE);
            return;
        }

        boolean isKeyguardShowing = intent.getBooleanExtra(EXTRA_KEYGUARD_SHOWING, false);
        boolean isQsExpanded = intent.getBooleanExtra(EXTRA_QS_EXPANDED, false);
        boolean isQsFullyExpanded = intent.getBooleanExtra(EXTRA_QS_FULLY_EXPANDED, false);
        boolean isPanelExpanded = intent.getBooleanExtra(EXTRA_PANEL_EXPANDED, false);
        // Orientation is read when the worker runs, so it can differ from the orientation when the
        // broadcast was sent.
        int deviceOrientation = context.getResources().getConfiguration().orientation;
        boolean isOrientationPortrait = deviceOrientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isOrientationLandscape = deviceOrientation == Configuration.ORIENTATION_LANDSCAPE;

        if (McsLog.logEnabled) {
            BoolLogAppender.appendAndLog(new StringBuilder("keyguardShowing:")
                    .append(isKeyguardShowing).append(",")
                    .append("qsExpanded:").append(isQsExpanded).append(",")
                    .append("panelExpanded:").append(isPanelExpanded).append(",")
                    .append("qsFullyExpanded:").append(isQsFullyExpanded).append(",")
                    .append("isOrientationPortrait:"), isOrientationPortrait, "SystemUIReceiver");
        }
        // When the A/B pull event is 1, an expanded panel in portrait or landscape only reports
        // the pull-down event and returns. That skips the heartbeat flag and the life-model
        // dispatch. Any other orientation falls through to the branches below.
        if (isPanelExpanded && ABConfig.getInstance().getPullNotificationBarEvent() == 1) {

            if (isOrientationPortrait) {
                OplusStatistics.onDeviceEventSceneTrigger(context, "", "portrait_pull_down");
                DeviceEvent deviceEvent = new DeviceEvent("portrait_pull_down", System.currentTimeMillis());
                DeviceEventManager.getInstance().dispatch(deviceEvent);
                McsLog.debug(TAG + " " + "pullNotificationBar push request");
                return;

            } else if (isOrientationLandscape) {
                OplusStatistics.onDeviceEventSceneTrigger(context, "", "landscape_pull_down");
                DeviceEvent deviceEvent = new DeviceEvent("landscape_pull_down", System.currentTimeMillis());
                DeviceEventManager.getInstance().dispatch(deviceEvent);
                McsLog.debug(TAG + " " + "landscapePullNotificationBar push request");
                return;
            }
        }

        if (isOrientationPortrait) {
            // The collapsed flag ignores the keyguard. For example, keyguard showing with quick
            // settings and panel closed still sets it to true.
            HeartBeatMessages.getInstance()
                    .setPanelCollapsed(!isQsExpanded && !isPanelExpanded);

            if (isPanelExpandedAlone(isKeyguardShowing, isQsExpanded, isPanelExpanded)) {
                MessageLifeDispatcher.dispatch(startedModel, true);
                // 5000 ms later, DelayedEnableTask calls
                // AlarmTaskManager.scheduleAndDispatchTimedTask(true).
                ThreadUtils.postWorkerDelayed(new DelayedEnableTask(this), 5000L);

            } else if (isPanelFullyCollapsed(isKeyguardShowing, isQsExpanded,
                    isPanelExpanded, true)) {
                CircularTopMessageUtils.cancelForScene(context, CircularTopMessageUtils.Scene.CLOSE_PANEL_EXPANDED);
            }

        } else if (isOrientationLandscape) {
            // On SDK 33 or lower, quick settings must be closed and the delayed landscape task is
            // posted. Above 33, only keyguard hidden plus panel expanded is required, whatever the
            // quick-settings state, and no delayed task is posted.
            if (Build.VERSION.SDK_INT <= 33) {
                if (isPanelExpandedAlone(isKeyguardShowing, isQsExpanded, isPanelExpanded)) {
                    MessageLifeDispatcher.dispatch(startedModel, false);
                    ThreadUtils.postWorkerDelayed(new DelayedEnableLandscapeTask(this), 5000L);
                }
            } else {
                if (!isKeyguardShowing && isPanelExpanded) {
                    MessageLifeDispatcher.dispatch(startedModel, false);
                }
            }
        }
    }
}
