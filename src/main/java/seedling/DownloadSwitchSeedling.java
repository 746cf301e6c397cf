/*
 * Drives the download switch card as a LiquidTaskHandler. createTask sends a START intent with
 * fixed options and no data, ignoring the data store, settings and task info. notifyTaskUpdate
 * sends a bare END intent, ignoring its cancel flag and grayCard. No service instance id is
 * created, so results carry a null id and nothing can address a particular instance. Unlike
 * DownloadCardSeedling, the intent is sent without first checking device support, and each send's
 * success is judged by its return code alone.
 */
package seedling;

import android.content.Context;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum;
import com.oplus.pantanal.seedling.bean.PanelActionEnum;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum;
import com.oplus.pantanal.seedling.bean.SeedlingIntent;
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum;
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import app.card.CardShowResult;
import app.log.McsLog;
import app.seedling.CardSettings;
import app.seedling.JsonDataStore;
import app.seedling.LiquidTaskHandler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class DownloadSwitchSeedling implements LiquidTaskHandler {
    public static final String ACTION_DOWNLOAD_SWITCH = "pantanal.intent.business.app.system.MCS_DOWNLOAD_SWITCH";

    public static class InstanceHolder {
        public static final DownloadSwitchSeedling instance = new DownloadSwitchSeedling();
    }

    public static DownloadSwitchSeedling getInstance() {
        return DownloadSwitchSeedling.InstanceHolder.instance;
    }

    @Override
    public CardShowResult createTask(@NonNull Context context, @Nullable JsonDataStore dataStore, @Nullable CardSettings settings, @Nullable LiquidTaskInfoModel taskInfo) {
        // Options are the same on every call, whatever the arguments.
        SeedlingCardOptions seedlingCardOptions = buildSwitchOptions();

        if (McsLog.isLogEnabled()) {
            McsLog.d("com.heytap.mcs---", "sendSeedling result seedlingCardOptions = " + seedlingCardOptions);
        }

        // Both data payloads are null, so the card shows only what the options define.
        SeedlingIntent seedlingIntent = new SeedlingIntent(System.currentTimeMillis(),
                ACTION_DOWNLOAD_SWITCH, SeedlingIntentFlagEnum.START, null, null, seedlingCardOptions);
        if (McsLog.logEnabled) {
            McsLog.d("TestLiquidCloudActivity", "seedlingIntent download switch " + seedlingIntent);
        }
        // The callbacks only log. The returned code alone decides the result.
        int result = SeedlingTool.INSTANCE.sendSeedling(context, seedlingIntent, new IIntentResultCallBack() {
            @Override
            public void onIntentResult(@NonNull String action, int flag, boolean isSuccess) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d("com.heytap.mcs---", "onIntentResult action = " + action + " flag = " + flag + " isSuccess = " + isSuccess);
                }
            }

            @Override
            public void onIntentResultCodeCallBack(@NonNull String action, int flag, int resultCode) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d("com.heytap.mcs---", "onIntentResultCodeCallBack action = " + action + " flag = " + flag + " resultCode = " + resultCode);
                }
            }
        });
        if (McsLog.logEnabled) {
            McsLog.d("com.heytap.mcs---", "sendSeedling result = " + result);
        }
        // Shown only when the send returns 1. The id is null on both outcomes.
        return new CardShowResult(result == 1, null);
    }

    @Override
    public void bindTaskToCard(@NonNull SeedlingCard card, @NonNull String instanceId, @NonNull JsonDataStore dataStore, @NonNull CardSettings settings) {

    }

    @Override
    public void notifyTaskUpdate(@NonNull Context context, boolean shouldCancel, @Nullable String grayCard, @Nullable LiquidTaskInfoModel taskInfo) {
        // Sent without an instance id or multi-instance flag, so it is not tied to a specific
        // instance.
        SeedlingIntent seedlingIntent = new SeedlingIntent(System.currentTimeMillis(),
                ACTION_DOWNLOAD_SWITCH, SeedlingIntentFlagEnum.END, null, null, null);
        SeedlingTool.INSTANCE.sendSeedling(context, seedlingIntent, null);
    }

    /**
     * Fixed options: status bar shown, notification and lock-screen notification hidden, panel
     * slide retracts, and milestone on. No data source package or grade is set, unlike the
     * download card builders.
     */
    public static SeedlingCardOptions buildSwitchOptions() {
        SeedlingCardOptions options = new SeedlingCardOptions();
        Map<SeedlingHostEnum, Boolean> showHostMap = new HashMap<>();
        showHostMap.put(SeedlingHostEnum.StatusBar, true);
        showHostMap.put(SeedlingHostEnum.Notification, false);
        options.setShowHostMap(showHostMap);
        Map<SeedlingHostEnum, Boolean> canUpdateHostMap = new HashMap<>();
        canUpdateHostMap.put(SeedlingHostEnum.Notification, false);
        options.setLockScreenShowHostMap(canUpdateHostMap);
        Map<PanelActionEnum, CancelPanelActionConfigEnum> panelActionMap = new HashMap<>();
        panelActionMap.put(PanelActionEnum.PANEL_SLIDE, CancelPanelActionConfigEnum.Retract);
        options.setPanelActionConfigMap(panelActionMap);
        options.setRemindType(12);
        options.setMilestone(true);
        return options;
    }


}
