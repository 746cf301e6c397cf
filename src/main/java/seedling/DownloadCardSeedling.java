/*
 * Shows, refreshes and ends a download progress card through the seedling library, as a singleton
 * LiquidTaskHandler. createTask turns the data store into JSON, builds card options from
 * CardSettings and sends a START intent with a new service instance id, but only when fluid cloud
 * is supported. It returns that id so the caller can target the same card later. bindTaskToCard
 * pushes fresh JSON to an existing card using options whose milestone flag depends on the
 * foreground process. notifyTaskUpdate sends an END intent to that instance. The two option
 * builders differ only in how they set milestone and whether they set grade.
 */
package seedling;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum;
import com.oplus.pantanal.seedling.bean.PanelActionEnum;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum;
import com.oplus.pantanal.seedling.bean.SeedlingIntent;
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum;
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack;
import com.oplus.pantanal.seedling.update.INegativeFeedbackCallback;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import app.card.CardShowResult;
import app.launch.AppLauncher;
import app.log.McsLog;
import app.seedling.CardSettings;
import app.seedling.JsonDataStore;
import app.seedling.LiquidTaskHandler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

public class DownloadCardSeedling implements LiquidTaskHandler {
    public static final String TAG = "a";
    /**
     * Start and end intents share this action, so the END intent in notifyTaskUpdate matches the
     * card started by createTask.
     */
    public static final String ACTION_DOWNLOAD_CARD = "pantanal.intent.business.app.system.MCS_DOWNLOAD_CARD";

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once.
     */
    public static class InstanceHolder {
        public static final DownloadCardSeedling instance = new DownloadCardSeedling();
    }

    public static DownloadCardSeedling getInstance() {
        return DownloadCardSeedling.InstanceHolder.instance;
    }

    @Override
    public CardShowResult createTask(@NonNull Context context, @Nullable JsonDataStore dataStore, @Nullable CardSettings settings, @Nullable LiquidTaskInfoModel taskInfo) {
        // Stays false unless sendSeedling returns 1.
        boolean showResult = false;
        // A null dataStore or null settings returns (false, null) without sending anything.
        if (dataStore != null) {
            JSONObject jsonObject = dataStore.toJson();
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "showNormalCard sendSeedling result jsonObject = " + jsonObject);
            }
            if (settings != null) {
                SeedlingCardOptions seedlingCardOptions = buildCardOptions(settings);
                if (McsLog.logEnabled) {
                    McsLog.d(TAG, "sendSeedling result seedlingCardOptions = " + seedlingCardOptions);
                }
                // The same JSON object is passed as both data arguments, with the START flag and
                // options built from the settings.
                SeedlingIntent seedlingIntent = new SeedlingIntent(System.currentTimeMillis(),
                        ACTION_DOWNLOAD_CARD, SeedlingIntentFlagEnum.START, jsonObject, jsonObject, seedlingCardOptions);
                boolean supportSeedlingCard = SeedlingTool.isSupportSeedlingCard(context);
                boolean supportFluidCloud = SeedlingTool.isSupportFluidCloud(context);
                SeedlingTool seedlingTool = SeedlingTool.INSTANCE;
                // The id is generated before the fluid-cloud check and is dropped if the method
                // returns early.
                String instanceId = seedlingTool.genServiceInstanceId();
                // Multi-instance is enabled so that this instance id singles out this card among
                // several concurrent ones.
                seedlingIntent.setSupportMultiInstance(true);
                boolean supportMulti = seedlingIntent.isSupportMultiInstance();
                if (McsLog.logEnabled) {
                    McsLog.d(TAG, "sendSeedling result supportFluidCloud = " + supportSeedlingCard + " supportFluidCloud " + supportFluidCloud + " supportMultiInstance " + supportMulti);
                }
                seedlingIntent.setServiceInstanceId(instanceId);
                // Only fluid-cloud support gates sending; supportSeedlingCard is logged but not
                // checked.
                if (!supportFluidCloud){
                    return new CardShowResult(false, null);
                }

                // Both callbacks only log; the success decision rests on the returned int.
                int result = seedlingTool.sendSeedling(context, seedlingIntent, new IIntentResultCallBack() {
                    @Override
                    public void onIntentResult(@NonNull String action, int flag, boolean isSuccess) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.d(TAG, "onIntentResult action = " + action + " flag = " + flag + " isSuccess = " + isSuccess);
                        }
                    }

                    @Override
                    public void onIntentResultCodeCallBack(@NonNull String action, int flag, int resultCode) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.d(TAG, "onIntentResultCodeCallBack action = " + action + " flag = " + flag + " resultCode = " + resultCode);
                        }
                    }
                });
                if (McsLog.logEnabled) {
                    McsLog.d(TAG, "sendSeedling result = " + result);
                }
                // Example: a result of 1 gives (true, instanceId); any other value gives (false,
                // instanceId), so the id is returned even when showing failed.
                if (result == 1) {
                    showResult = true;
                }
                return new CardShowResult(showResult, instanceId);
            }
        }
        return new CardShowResult(false, null);
    }

    @Override
    public void bindTaskToCard(@NonNull SeedlingCard card, @NonNull String grayCard, @NonNull JsonDataStore dataStore, @NonNull CardSettings settings) {
        JSONObject jsonObject = dataStore.toJson();
        if (McsLog.isLogEnabled()) {
            McsLog.d(TAG, "updateData SeedlingCard = " + card + " instanceId = " + grayCard + " jsonObject = " + jsonObject + " ");
        }
        // Uses the milestone-aware options, so a debug card from the package currently in the
        // foreground updates with milestone off.
        SeedlingTool.INSTANCE.updateAllCardData(card, grayCard, jsonObject, buildCardOptionsWithMilestone(settings), 1, new INegativeFeedbackCallback() {
            @NonNull
            @Override
            public Pair<JSONObject, SeedlingCardOptions> requestDataOnDisableEntry(@NonNull String entryId, @NonNull Map<Pair<String, String>, Integer> serviceId) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d(TAG, "requestDataOnDisableEntry = " + entryId + " serviceId = " + serviceId + " disableEntryMap ");
                }
                // The disable-entry callback only logs and supplies no replacement data or
                // options.
                return null;
            }
        });
    }

    @Override
    public void notifyTaskUpdate(@NonNull Context context, boolean shouldCancel, @Nullable String grayCard, @Nullable LiquidTaskInfoModel taskInfo) {
        // END carries no data or options; it only identifies which card to close.
        SeedlingIntent seedlingIntent = new SeedlingIntent(System.currentTimeMillis(), ACTION_DOWNLOAD_CARD, SeedlingIntentFlagEnum.END, null, null, null);
        // Cancel turns multi-instance off and sets no instance id; otherwise a non-null id targets
        // that instance, and a null id leaves the intent's defaults unchanged.
        if (shouldCancel) {
            seedlingIntent.setSupportMultiInstance(false);
        } else {
            if (grayCard != null) {
                seedlingIntent.setServiceInstanceId(grayCard);
                seedlingIntent.setSupportMultiInstance(true);
            }
        }
        // No callback is given and the returned value is ignored.
        SeedlingTool.INSTANCE.sendSeedling(context, seedlingIntent, null);
    }

    /**
     * build card options with grade
     */
    public static SeedlingCardOptions buildCardOptions(CardSettings cardSettings) {
        SeedlingCardOptions options = new SeedlingCardOptions();
        Map<SeedlingHostEnum, Boolean> showHostMap = new HashMap<>();
        // Status bar visibility comes from isRemovable and notification visibility from isVisible.
        showHostMap.put(SeedlingHostEnum.StatusBar, cardSettings.isRemovable());
        showHostMap.put(SeedlingHostEnum.Notification, cardSettings.isVisible());
        options.setShowHostMap(showHostMap);
        Map<SeedlingHostEnum, Boolean> canUpdateHostMap = new HashMap<>();
        canUpdateHostMap.put(SeedlingHostEnum.Notification, cardSettings.isEnabled());
        // The lock-screen map holds only the notification host, taken from isEnabled.
        options.setLockScreenShowHostMap(canUpdateHostMap);
        // The title serves as the data source package name; buildCardOptionsWithMilestone compares
        // it with the foreground process name.
        options.setDataSourcePkgName(cardSettings.getTitle());
        Map<PanelActionEnum, CancelPanelActionConfigEnum> panelActionMap = new HashMap<>();
        // Sliding the panel is configured to retract the card.
        panelActionMap.put(PanelActionEnum.PANEL_SLIDE, CancelPanelActionConfigEnum.Retract);
        options.setPanelActionConfigMap(panelActionMap);
        options.setRemindType(12);
        // Milestone follows isDebug directly here, and grade is set from priority; the update
        // builder sets no grade.
        options.setMilestone(cardSettings.isDebug());
        options.setGrade(cardSettings.getPriority());
        return options;
    }

    /**
     * build card options for updating card data
     */
    public static SeedlingCardOptions buildCardOptionsWithMilestone(CardSettings cardSettings) {
        SeedlingCardOptions options = new SeedlingCardOptions();
        Map<SeedlingHostEnum, Boolean> showHostMap = new HashMap<>();
        showHostMap.put(SeedlingHostEnum.StatusBar, cardSettings.isRemovable());
        showHostMap.put(SeedlingHostEnum.Notification, cardSettings.isVisible());
        options.setShowHostMap(showHostMap);
        Map<SeedlingHostEnum, Boolean> canUpdateHostMap = new HashMap<>();
        canUpdateHostMap.put(SeedlingHostEnum.Notification, cardSettings.isEnabled());
        options.setLockScreenShowHostMap(canUpdateHostMap);
        options.setDataSourcePkgName(cardSettings.getTitle());
        Map<PanelActionEnum, CancelPanelActionConfigEnum> panelActionMap = new HashMap<>();
        panelActionMap.put(PanelActionEnum.PANEL_SLIDE, CancelPanelActionConfigEnum.Retract);
        options.setPanelActionConfigMap(panelActionMap);
        options.setRemindType(12);
        // Example: isDebug true with the title equal to the foreground process name gives
        // milestone false; isDebug true with another app in front gives true; isDebug false gives
        // false.
        if (cardSettings.isDebug() && cardSettings.getTitle().equals(AppLauncher.getForegroundProcessName(BaseApplication.getAppContext()))) {
            // milestone is turned off when the card's source package is in the foreground
            options.setMilestone(false);
        } else {
            options.setMilestone(cardSettings.isDebug());
        }
        return options;
    }

}
