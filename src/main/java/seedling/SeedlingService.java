/*
 * Turns liquid task data into seedling card updates and hands them to SeedlingTool. createTask and
 * notifyTaskUpdate both build a JSON payload from the task's intent, service, policy and subdomain
 * ids. Each wraps that payload, with the task's event code and metis event, in an IntelligentData
 * stamped with the current time and sends it through updateIntelligentData. createTask marks the
 * task as live and attaches the card JSON and display options, while notifyTaskUpdate marks it as
 * exited and attaches neither. bindTaskToCard instead pushes card JSON straight to an existing
 * card instance through updateAllCardData, and one shared instance is reached through getInstance.
 */
package seedling;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum;
import com.oplus.pantanal.seedling.bean.PanelActionEnum;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum;
import com.oplus.pantanal.seedling.intelligent.IntelligentData;
import com.oplus.pantanal.seedling.update.INegativeFeedbackCallback;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.launch.AppLauncher;
import app.log.McsLog;
import card.CapsuleCard;
import app.seedling.CardSettings;
import app.seedling.JsonDataStore;
import app.seedling.LiquidTaskHandler;
import app.card.CardShowResult;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

public class SeedlingService implements LiquidTaskHandler {
    public static final String TAG = "c";

    /**
     * Keys of the payload sent with each IntelligentData; is_exited is false when a task is
     * created and true in notifyTaskUpdate, while force_rebuild is written only by createTask,
     * always as false.
     */
    public static final String INTENT_ID_KEY = "intent_id";
    public static final String SERVICE_ID_KEY = "service_id";
    public static final String POLICY_NAME_KEY = "policy_name";
    public static final String SUB_DOMAIN_KEY = "sub_domain";
    public static final String INIT_DATA_KEY = "initData";
    public static final String INTENT_PARAMS_KEY = "intent_params";
    public static final String IS_EXITED_KEY = "is_exited";
    public static final String FORCE_REBUILD_KEY = "force_rebuild";

    public SeedlingService() {
    }

    public SeedlingService(int unused) {
    }

    /**
     * Maps CardSettings onto seedling options: isRemovable sets status-bar display, isVisible sets
     * notification display, isEnabled sets notification display on the lock screen, and getTitle
     * becomes the data source package name. A panel slide retracts the card, and the milestone
     * flag and grade are copied straight from isDebug and getPriority.
     */
    private static SeedlingCardOptions buildOptions(CardSettings cardSettings) {
        SeedlingCardOptions seedlingCardOptions = new SeedlingCardOptions();
        Map<SeedlingHostEnum, Boolean> showHostMap = new HashMap<>();
        showHostMap.put(SeedlingHostEnum.StatusBar, cardSettings.isRemovable());
        showHostMap.put(SeedlingHostEnum.Notification, cardSettings.isVisible());
        seedlingCardOptions.setShowHostMap(showHostMap);
        Map<SeedlingHostEnum, Boolean> showScreenHostMap = new HashMap<>();
        showScreenHostMap.put(SeedlingHostEnum.Notification, cardSettings.isEnabled());
        seedlingCardOptions.setLockScreenShowHostMap(showScreenHostMap);
        seedlingCardOptions.setDataSourcePkgName(cardSettings.getTitle());
        Map<PanelActionEnum, CancelPanelActionConfigEnum> panelActionConfigMap = new HashMap<>();
        panelActionConfigMap.put(PanelActionEnum.PANEL_SLIDE, CancelPanelActionConfigEnum.Retract);
        seedlingCardOptions.setPanelActionConfigMap(panelActionConfigMap);
        seedlingCardOptions.setRemindType(12);
        seedlingCardOptions.setMilestone(cardSettings.isDebug());
        seedlingCardOptions.setGrade(cardSettings.getPriority());
        return seedlingCardOptions;
    }

    /**
     * Builds the same host, lock-screen, data-source, panel and remind settings as buildOptions,
     * but sets no grade and may clear the milestone flag depending on the foreground process.
     */
    private static SeedlingCardOptions buildOptionsWithMilestone(CardSettings cardSettings) {
        SeedlingCardOptions seedlingCardOptions = new SeedlingCardOptions();
        Map<SeedlingHostEnum, Boolean> showHostMap = new HashMap<>();
        showHostMap.put(SeedlingHostEnum.StatusBar, cardSettings.isRemovable());
        showHostMap.put(SeedlingHostEnum.Notification, cardSettings.isVisible());
        seedlingCardOptions.setShowHostMap(showHostMap);
        Map<SeedlingHostEnum, Boolean> showScreenHostMap = new HashMap<>();
        showScreenHostMap.put(SeedlingHostEnum.Notification, cardSettings.isEnabled());
        seedlingCardOptions.setLockScreenShowHostMap(showScreenHostMap);
        seedlingCardOptions.setDataSourcePkgName(cardSettings.getTitle());
        Map<PanelActionEnum, CancelPanelActionConfigEnum> panelActionConfigMap = new HashMap<>();
        panelActionConfigMap.put(PanelActionEnum.PANEL_SLIDE, CancelPanelActionConfigEnum.Retract);
        seedlingCardOptions.setPanelActionConfigMap(panelActionConfigMap);
        seedlingCardOptions.setRemindType(12);
        // Example: with isDebug true and title "a", a foreground process "a" gives milestone
        // false, while a foreground process "b" gives true; isDebug false always gives false.
        // getTitle is only read when isDebug is true, and it must then be non-null because equals
        // is called on it.
        if (cardSettings.isDebug() && cardSettings.getTitle().equals(AppLauncher.getForegroundProcessName(BaseApplication.getAppContext()))) {
            seedlingCardOptions.setMilestone(false);
        } else {
            seedlingCardOptions.setMilestone(cardSettings.isDebug());
        }
        return seedlingCardOptions;
    }

    /**
     * The JVM initializes InstanceHolder only on its first access, so the instance is created
     * lazily and only once, under class-initialization locking.
     */
    public static SeedlingService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void notifyTaskUpdate(@NonNull Context context, boolean cleanTaskTag, @Nullable String grayCard, @Nullable LiquidTaskInfoModel liquidTaskInfoModel) {
        JSONObject data = new JSONObject();
        // Without a task model there are no ids to report, so nothing is sent at all.
        if (liquidTaskInfoModel == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "cancelSeedling error: liquidTaskInfoModel is null");
            }
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "cancelSeedling liquidTaskInfoModel:" + liquidTaskInfoModel);
        }
        try {
            data.put(INTENT_ID_KEY, liquidTaskInfoModel.getIntentId());
            data.put(SERVICE_ID_KEY, liquidTaskInfoModel.getServiceId());
            data.put(POLICY_NAME_KEY, liquidTaskInfoModel.getPolicyName());
            data.put(SUB_DOMAIN_KEY, liquidTaskInfoModel.getSubdomain());
            data.put(IS_EXITED_KEY, true);
        } catch (Exception e) {
            if (McsLog.debugEnabled) {
                ErrorLogger.logError(e, new StringBuilder("cancelSeedling error: "), "com.heytap.mcs---");
            }
        }
        // Only the exit payload goes out here; the card JSON and options slots are null, unlike in
        // createTask.
        IntelligentData intelligentData = new IntelligentData(System.currentTimeMillis(), liquidTaskInfoModel.getEventCode(), liquidTaskInfoModel.getMetisEvent(), data, null, null, null);
        if (McsLog.debugEnabled) {
            McsLog.debugTagged("com.heytap.mcs---", "sendSeedling result intelligentData = " + intelligentData);
        }
        SeedlingTool.INSTANCE.updateIntelligentData(context, intelligentData);
    }

    @Override
    public CardShowResult createTask(@NonNull Context context, @Nullable JsonDataStore jsonDataStore, @Nullable CardSettings cardSettings, @Nullable LiquidTaskInfoModel liquidTaskInfoModel) {
        // A null store also fails this check, so a missing store gives the same not-shown result
        // as a store of any other type.
        if (!(jsonDataStore instanceof CapsuleCard)) {
            return new CardShowResult(false, null);
        }
        JSONObject cardJson = jsonDataStore.toJson();
        if (liquidTaskInfoModel == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "sendSeedling error: liquidTaskInfoModel is null");
            }
            return new CardShowResult(false, null);
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged("com.heytap.mcs---", "sendSeedling result jsonObject = " + cardJson);
        }
        // The settings are needed for buildOptions, so without them the card is reported as not
        // shown.
        if (cardSettings == null) {
            return new CardShowResult(false, null);
        }
        SeedlingCardOptions buildOptions = buildOptions(cardSettings);
        if (McsLog.debugEnabled) {
            McsLog.debugTagged("com.heytap.mcs---", "sendSeedling result seedlingCardOptions = " + buildOptions);
        }
        JSONObject data = new JSONObject();
        try {
            data.put(INTENT_ID_KEY, liquidTaskInfoModel.getIntentId());
            data.put(SERVICE_ID_KEY, liquidTaskInfoModel.getServiceId());
            data.put(POLICY_NAME_KEY, liquidTaskInfoModel.getPolicyName());
            data.put(SUB_DOMAIN_KEY, liquidTaskInfoModel.getSubdomain());
            data.put(FORCE_REBUILD_KEY, false);
            data.put(IS_EXITED_KEY, false);
            JSONObject intentParams = new JSONObject();
            // cardJson must hold an "initData" object, or getJSONObject throws and the catch below
            // returns a not-shown result; the object is sent in its string form inside
            // intent_params.
            intentParams.put("initData", cardJson.getJSONObject("initData").toString());
            data.put(INTENT_PARAMS_KEY, intentParams);
        } catch (Exception e) {
            if (McsLog.debugEnabled) {
                ErrorLogger.logError(e, new StringBuilder("sendSeedling error: "), TAG);
            }
            return new CardShowResult(false, null);
        }
        IntelligentData intelligentData = new IntelligentData(System.currentTimeMillis(), liquidTaskInfoModel.getEventCode(), liquidTaskInfoModel.getMetisEvent(), data, cardJson, buildOptions, null);
        if (McsLog.debugEnabled) {
            McsLog.debugTagged("com.heytap.mcs---", "sendSeedling result intelligentData = " + intelligentData);
        }
        SeedlingTool.INSTANCE.updateIntelligentData(context, intelligentData);
        if (McsLog.debugEnabled) {
            McsLog.debugTagged("com.heytap.mcs---", "sendSeedling updateIntelligentData result = unknown");
        }
        // A true result only means the data was handed to updateIntelligentData, whose outcome is
        // never checked.
        return new CardShowResult(true, null);
    }

    /**
     * instanceId is the card instance id. The callback returns null, so no replacement data is given when
     * an entry is disabled.
     */
    @Override
    public void bindTaskToCard(@NonNull SeedlingCard seedlingCard, @NonNull String instanceId, @NonNull JsonDataStore jsonDataStore, @NonNull CardSettings cardSettings) {
        JSONObject json = jsonDataStore.toJson();
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "SeedlingCard = " + seedlingCard + " instanceId = " + instanceId + " jsonObject = " + json + " ");
        }
        if (McsLog.debugEnabled) {
            McsLog.debugTagged(TAG, "updateData cardOption = " + cardSettings.isDebug());
        }
        // Pushes the full card JSON, with the options from buildOptionsWithMilestone, to the card
        // instance named by instanceId.
        SeedlingTool.INSTANCE.updateAllCardData(seedlingCard, instanceId, json, buildOptionsWithMilestone(cardSettings), 1, new INegativeFeedbackCallback() {
            @Override
            @NonNull
            public Pair<JSONObject, SeedlingCardOptions> requestDataOnDisableEntry(@NonNull String str, @NonNull Map<Pair<String, String>, Integer> map) {
                return null;
            }
        });
    }

    public static class InstanceHolder {
        public static final SeedlingService INSTANCE = new SeedlingService(0);
    }
}
