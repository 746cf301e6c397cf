/*
 * Turns liquid task state into flat string-to-string parameter maps and hands them to the event
 * reporter found through ServiceLocator. Most report methods build their map and then go through
 * reportWithDeviceInfo, which adds client and device identifiers and sends the event under id
 * "10001". The card show, click, expose and end reports share one pattern: they join the trace ids
 * and status names of a group of download tasks with commas, or use the primary task's own values
 * when the group is null or empty. Status names come from the two static tables, chosen by the
 * primary task's card type. Both report and reportDefault log and drop the event when no reporter
 * is registered.
 */
package liquid.statistic;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.log.McsLog;
import app.liquid.task.LiquidTask;
import app.openid.OpenIdInfo;
import app.util4.MapBuilder;
import card.ActionConfig;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.heytap.mcs.liquid.config.LiquidTraceIdStore;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum;

import service.api.EventReporter;
import service.api.ServiceLocator;

import java.util.HashMap;
import java.util.Map;


/**
 * Holds only static members. The two status tables are filled once in the static initializer,
 * which runs before any method can read them.
 */
public class LiquidStatisticUtil {

    public static final String TAG = "LiquidStatisticUtil";

    // 下载任务状态
    public static SparseArray<String> downloadStatusNames;

    // 倒计时任务状态
    public static SparseArray<String> countdownStatusNames;

    static {
        // Codes for download-style cards. Code 4 has no entry, so looking it up returns null
        // rather than a name.
        downloadStatusNames = new SparseArray<>();
        downloadStatusNames.put(1, "downloading");
        downloadStatusNames.put(2, "pause");
        downloadStatusNames.put(3, "download_fail");
        downloadStatusNames.put(10, "down_loading_exception");
        downloadStatusNames.put(5, "download_finish");
        downloadStatusNames.put(6, "cancel");
        downloadStatusNames.put(7, "installing");
        downloadStatusNames.put(8, "install_finish");
        downloadStatusNames.put(9, "finish");

        // Codes for countdown cards, 1 through 5. Codes shared with the download table, such as 5,
        // map to different names depending on which table is picked.
        countdownStatusNames = new SparseArray<>();
        countdownStatusNames.put(1, "counting_down");
        countdownStatusNames.put(2, "counting_interrupt");
        countdownStatusNames.put(3, "counting_failed");
        countdownStatusNames.put(4, "success");
        countdownStatusNames.put(5, "finish");
    }


    /**
     * Builds the launch parameters without sending them. track_ids holds either the single task's
     * trace id or the grouped tasks' ids in map iteration order, and type comes from getTaskType.
     */
    public static Map<String, String> buildLaunchParams(@NonNull LiquidTask task, @Nullable Map<String, DownloadLiquidTask> liquidTasks, String launchPackageName) {
        StringBuilder traceBuilder = new StringBuilder();
        if (liquidTasks == null || liquidTasks.isEmpty()) {
            traceBuilder.append(task.getTraceId());
        } else {
            for (Map.Entry<String, DownloadLiquidTask> entry : liquidTasks.entrySet()) {
                DownloadLiquidTask downloadLiquidTask = entry.getValue();
                traceBuilder.append(downloadLiquidTask.getTraceId());
                traceBuilder.append(",");
            }
            // Drops the trailing comma, so ids "a" and "b" give "a,b," and then "a,b". This branch
            // only runs when the map has an entry, so the builder is never empty here.
            traceBuilder.deleteCharAt(traceBuilder.length() - 1);
        }
        String serviceId = "";
        // service_id stays empty when the task has no card, so the key is always present.
        if (task.getCard() != null) {
            serviceId = task.getCard().getServiceId();
        }
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("type", getTaskType(task));
        eventParams.put("service_id", serviceId);
        eventParams.put("track_ids", traceBuilder.toString());
        eventParams.put("launch_package_name", launchPackageName);
        return eventParams;
    }

    /**
     * Card types 1 and 3 read the download table and type 2 reads the countdown table. Any other
     * card type returns an empty string. A status missing from the chosen table returns null, for
     * example card type 2 with status 6.
     */
    public static String getStatusName(LiquidTask task, int status) {
        String result = "";
        switch (task.getCardType()) {
            case 1:
                result = downloadStatusNames.get(status);
                break;
            case 2:
                result = countdownStatusNames.get(status);
                break;
            case 3:
                result = downloadStatusNames.get(status);
                break;
        }
        return result;
    }

    /**
     * Maps card types 1 and 3 to "client_download" and type 2 to "game_countdown". Any other type
     * yields an empty string, which is then sent as the type parameter.
     */
    public static String getTaskType(LiquidTask taskProperty) {
        String type = "";
        switch (taskProperty.getCardType()) {
            case 1:
                type = "client_download";
                break;
            case 2:
                type = "game_countdown";
                break;
            case 3:
                type = "client_download";
                break;
        }
        return type;
    }

    /**
     * Writes client_id and device_id into the caller's map, so the map must be mutable. Any
     * earlier values under those two keys are replaced before the map goes to report.
     */
    public static void reportWithDeviceInfo(Context context, String eventName, Map<String, String> params) {
        params.put("client_id", OpenIdInfo.getInstance().getClientId());
        params.put("device_id", OpenIdInfo.InstanceHolder.INSTANCE.getDeviceId());
        report(context, "10001", eventName, params);
    }

    /**
     * Reports a cloud config update: the config domain, the current and new versions and the error
     * code, with device identifiers added by reportWithDeviceInfo.
     */
    public static final void reportCloudConfigUpdate(Context context, String domain, @Nullable String currentVersion, @Nullable String newVersion, String errCode) {
        final HashMap<String, String> params = MapBuilder.newPairMap("config_id", domain, "version", currentVersion);
        params.put("cloud_version", newVersion);
        params.put("failed_type", errCode);
        reportWithDeviceInfo(context, "cloud_config_update", params);
    }

    /**
     * When ServiceLocator has no reporter, nothing is sent. The event is only logged, and it is
     * not queued or retried.
     */
    public static void report(Context context, String eventId, String eventName, Map<String, String> params) {
        EventReporter eventReporter = ServiceLocator.getEventReporter();
        if (eventReporter != null) {
            eventReporter.reportEventWithParams(context, eventId, eventName, params);
        } else {
            McsLog.debugTagged("com.heytap.mcs---", "liquid statistic but service null");
        }
    }

    /**
     * Sends an event by name alone, with no context, event id or parameters. It follows the same
     * null-reporter rule as report.
     */
    public static void reportDefault(String eventName) {
        EventReporter eventReporter = ServiceLocator.getEventReporter();
        if (eventReporter != null) {
            eventReporter.reportEvent(eventName);
        } else {
            McsLog.debugTagged("com.heytap.mcs---", "liquid statistic but service null");
        }
    }

    /**
     * Reports a broadcast of the task's card. target_package_name is the target entity only for
     * biz type 1 with loading type 1, is empty for other biz type 1 tasks, and is the invoking
     * package for every other biz type. This rule differs from the one the card show, click and
     * expose reports use.
     */
    public static void reportSeedlingBroadcast(Context context, LiquidTask liquidTask) {
        LiquidTaskInfoModel liquidTaskInfoModel = liquidTask.getTaskModel();
        ActionConfig actionConfig = liquidTask.getPushManager();
        HashMap<String, String> broadcastParams = new HashMap<>();
        broadcastParams.put("track_id", liquidTaskInfoModel.getTraceId());
        broadcastParams.put("invoke_package_name", liquidTaskInfoModel.getPackageName());
        String targetEntityName = "";
        if (liquidTaskInfoModel.getBizType() == 1) {
            if (liquidTaskInfoModel.getLoadingType() == 1) {
                targetEntityName = liquidTaskInfoModel.getTargetEntityName();
            }
        } else {
            targetEntityName = liquidTaskInfoModel.getPackageName();
        }
        broadcastParams.put("target_package_name", targetEntityName);
        broadcastParams.put("service_id", liquidTaskInfoModel.getServiceId());
        broadcastParams.put("type", getTaskType(liquidTask));
        // Here is_reminder reflects the action config's debug flag. The failure report takes it
        // from milestone status instead.
        broadcastParams.put("is_reminder", actionConfig.isDebug() ? "1" : "0");
        reportWithDeviceInfo(context, "seedling_broadcast", broadcastParams);
    }

    /**
     * Passes sender as the failure type and -1 as the updated status. The status keys are only
     * written for failure type -2, so the -1 itself never appears in the report.
     */
    public static void reportBroadcastFailure(Context context, LiquidTaskInfoModel liquidTaskInfoModel, int sender) {
        reportBroadcastFailureWithStatus(context, liquidTaskInfoModel, sender, -1);
    }

    /**
     * Builds the broadcast failure event using the same target-package rule as
     * reportSeedlingBroadcast. The type comes from the model's own cardTypeInfo, not from
     * getTaskType.
     */
    public static void reportBroadcastFailureWithStatus(Context context, LiquidTaskInfoModel liquidTaskInfoModel, int failedType, int updatedStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("type", liquidTaskInfoModel.cardTypeInfo());
        params.put("track_id", liquidTaskInfoModel.getTraceId());
        params.put("invoke_package_name", liquidTaskInfoModel.getPackageName());

        String targetEntityName = "";
        if (liquidTaskInfoModel.getBizType() == 1) {
            if (liquidTaskInfoModel.getLoadingType() == 1) {
                targetEntityName = liquidTaskInfoModel.getTargetEntityName();
            }
        } else {
            targetEntityName = liquidTaskInfoModel.getPackageName();
        }
        params.put("target_package_name", targetEntityName);
        params.put("service_id", liquidTaskInfoModel.getServiceId());
        // failed_type carries the text returned by LiquidTask.describeExitCode, not the raw
        // number.
        params.put("failed_type", LiquidTask.describeExitCode(failedType));
        String isReminder = "0";
        // is_reminder is "1" only when the model's current status is a milestone.
        if (liquidTaskInfoModel.isCurrentStatusMileStone()) {
            isReminder = "1";
        }
        params.put("is_reminder", isReminder);
        // Failure type -2 also saves the trace id through LiquidTraceIdStore and adds the old and
        // new status codes. For example, updatedStatus 1 with a current status of 5 gives
        // current_status "1" and new_status "5".
        if (failedType == -2) {
            LiquidTraceIdStore.getInstance().saveTraceId(liquidTaskInfoModel.getTraceId());
            params.put("current_status", String.valueOf(updatedStatus));
            params.put("new_status", String.valueOf(liquidTaskInfoModel.getCurrentStatus()));
            if (McsLog.isDebugLogEnabled()) {
                McsLog.debugLogTagged(TAG, "onSeedlingBroadcastFailed() -- currentStatus:" + updatedStatus + " newStatus:" + liquidTaskInfoModel.getCurrentStatus());
            }
        }
        reportWithDeviceInfo(context, "seedling_broadcast_fail", params);
    }

    /**
     * Reports the start of a download. download_type is fixed to "client_download" whatever the
     * task's card type is.
     */
    public static void reportDownloadBegin(Context context, LiquidTaskInfoModel taskModel, String processValue) {
        Map<String, String> params = new HashMap<>();
        params.put("track_id", taskModel.getTraceId());
        params.put("invoke_package_name", taskModel.getPackageName());
        params.put("dl_target_name", taskModel.getTargetEntityName());
        params.put("download_content_type", taskModel.getLoadingTaskType());
        params.put("download_type", "client_download");
        // The process key is added only when processValue is non-null and non-empty, as
        // TextUtils.isEmpty decides.
        if (!TextUtils.isEmpty(processValue)) {
            params.put("process", processValue);
        }
        reportWithDeviceInfo(context, "seedling_dl_begin", params);
    }

    /**
     * Uses the same base keys as the begin report, plus the caller's status string as given.
     */
    public static void reportDownloadProcess(Context context, LiquidTaskInfoModel taskModel, String statusValue) {
        Map<String, String> params = new HashMap<>();
        params.put("track_id", taskModel.getTraceId());
        params.put("invoke_package_name", taskModel.getPackageName());
        params.put("dl_target_name", taskModel.getTargetEntityName());
        params.put("download_content_type", taskModel.getLoadingTaskType());
        params.put("status", statusValue);
        params.put("download_type", "client_download");
        reportWithDeviceInfo(context, "seedling_dl_process", params);
    }

    /**
     * Reports a finished download with only the base keys: trace id, invoking package, target
     * name, content type and download type.
     */
    public static void reportDownloadSuccess(Context context, LiquidTaskInfoModel taskModel) {
        Map<String, String> params = new HashMap<>();
        params.put("track_id", taskModel.getTraceId());
        params.put("invoke_package_name", taskModel.getPackageName());
        params.put("dl_target_name", taskModel.getTargetEntityName());
        params.put("download_content_type", taskModel.getLoadingTaskType());
        params.put("download_type", "client_download");
        reportWithDeviceInfo(context, "seedling_dl_success", params);
    }

    /**
     * retryable is put exactly as the caller passes it, with no check or default.
     */
    public static void reportDownloadFail(Context context, LiquidTaskInfoModel taskModel, String retryable) {
        Map<String, String> params = new HashMap<>();
        params.put("track_id", taskModel.getTraceId());
        params.put("invoke_package_name", taskModel.getPackageName());
        params.put("dl_target_name", taskModel.getTargetEntityName());
        params.put("download_content_type", taskModel.getLoadingTaskType());
        params.put("retryable", retryable);
        params.put("download_type", "client_download");
        reportWithDeviceInfo(context, "seedling_dl_fail", params);
    }

    /**
     * Reports that the card was shown. track_ids and task_status are comma-joined in the same
     * iteration order, so the n-th status belongs to the n-th trace id.
     */
    public static void reportCardShow(Context context, @NonNull LiquidTask liquidTask, @Nullable Map<String, DownloadLiquidTask> liquidTasks, @LiquidTask.CardSizeFlag int cardSizeFlag, @NonNull SeedlingCard seedlingCard) {
        StringBuilder traceIds = new StringBuilder();
        StringBuilder taskStatues = new StringBuilder();
        if (liquidTasks == null || liquidTasks.isEmpty()) {
            traceIds.append(liquidTask.getTraceId());
            taskStatues.append(getStatusName(liquidTask, liquidTask.getCurrentStatus()));
        } else {
            for (Map.Entry<String, DownloadLiquidTask> entry : liquidTasks.entrySet()) {
                DownloadLiquidTask downloadLiquidTask = entry.getValue();
                traceIds.append(downloadLiquidTask.getTraceId());
                traceIds.append(",");
                // Each grouped task's status is named using the primary task's card type, not the
                // grouped task's own, so every entry comes from the same table.
                taskStatues.append(getStatusName(liquidTask, downloadLiquidTask.getCurrentStatus()));
                taskStatues.append(",");
            }
            traceIds.deleteCharAt(traceIds.length() - 1);
            taskStatues.deleteCharAt(taskStatues.length() - 1);
        }
        String packageName = liquidTask.getTaskModel().getPackageName();
        String serviceId = liquidTask.getTaskModel().getServiceId();
        String taskTargetPackageName = "";
        // Target package rule shared by the show, click and expose reports. Biz type 1 or 3 uses
        // the target entity only when loading type is 1 and leaves it empty otherwise. Biz type 2
        // uses the invoking package, and any other biz type uses the target entity.
        if (liquidTask.getTaskModel().getBizType() == 1
                || liquidTask.getTaskModel().getBizType() == 3) {
            if (liquidTask.getTaskModel().getLoadingType() == 1) {
                taskTargetPackageName = liquidTask.getTaskModel().getTargetEntityName();
            }
        } else if (liquidTask.getTaskModel().getBizType() == 2) {
            taskTargetPackageName = packageName;
        } else {
            taskTargetPackageName = liquidTask.getTaskModel().getTargetEntityName();
        }

        ActionConfig actionConfig = liquidTask.getPushManager();
        Map<String, String> params = new HashMap<>();
        params.put("type", getTaskType(liquidTask));
        params.put("track_ids", traceIds.toString());
        params.put("task_status", taskStatues.toString());
        params.put("invoke_package_name", packageName);
        params.put("target_package_name", taskTargetPackageName);
        params.put("service_id", serviceId);
        params.put("is_reminder", actionConfig.isDebug() ? "1" : "0");
        reportWithDeviceInfo(context, "seedling_card_show", params);
    }

    /**
     * Reports a card click with the caller's scene, button type, click zone and result. Trace ids,
     * statuses and the target package follow the same rules as reportCardShow.
     */
    public static void reportCardClick(Context context, @NonNull LiquidTask liquidTask, @Nullable Map<String, DownloadLiquidTask> liquidTasks, @LiquidTask.CardSizeFlag int cardSizeFlag, @NonNull SeedlingCard seedlingCard, String clickButtonType, boolean isClickSuccess, @Nullable String failedType, String scene, String clickZone, String groupTrackId, boolean isLocked) {
        String trackExposeType;
        // expose_type is set only for the "status_bar" scene: size flag 9 gives "card" and 7 gives
        // "capsule". Any other flag, or any other scene, gives an empty string.
        if ("status_bar".equals(scene)) {
            if (cardSizeFlag == 9) {
                trackExposeType = "card";
            } else if (cardSizeFlag != 7) {
                trackExposeType = "";
            } else {
                trackExposeType = "capsule";
            }
        } else {
            trackExposeType = "";
        }
        StringBuilder traceIds = new StringBuilder();
        StringBuilder taskStatues = new StringBuilder();
        if (liquidTasks == null || liquidTasks.isEmpty()) {
            traceIds.append(liquidTask.getTraceId());
            taskStatues.append(getStatusName(liquidTask, liquidTask.getCurrentStatus()));
        } else {
            for (Map.Entry<String, DownloadLiquidTask> entry : liquidTasks.entrySet()) {
                LiquidTask task = entry.getValue();
                traceIds.append(task.getTraceId());
                traceIds.append(",");
                taskStatues.append(getStatusName(liquidTask, task.getCurrentStatus()));
                taskStatues.append(",");
            }
            traceIds.deleteCharAt(traceIds.length() - 1);
            taskStatues.deleteCharAt(taskStatues.length() - 1);
        }
        String packageName = liquidTask.getTaskModel().getPackageName();
        String taskTargetPackageName = "";

        if (liquidTask.getTaskModel().getBizType() == 1
                || liquidTask.getTaskModel().getBizType() == 3) {
            if (liquidTask.getTaskModel().getLoadingType() == 1) {
                taskTargetPackageName = liquidTask.getTaskModel().getTargetEntityName();
            }
        } else if (liquidTask.getTaskModel().getBizType() == 2) {
            taskTargetPackageName = packageName;
        } else {
            taskTargetPackageName = liquidTask.getTaskModel().getTargetEntityName();
        }

        ActionConfig actionConfig = liquidTask.getPushManager();

        HashMap<String, String> params = new HashMap<>();
        params.put("type", getTaskType(liquidTask));
        params.put("service_id", liquidTask.getTaskModel().getServiceId());
        params.put("expose_type", trackExposeType);
        params.put("scene", scene);
        params.put("track_ids", traceIds.toString());
        params.put("task_status", taskStatues.toString());
        params.put("invoke_package_name", packageName);
        params.put("target_package_name", taskTargetPackageName);
        params.put("click_button_type", clickButtonType);
        params.put("click_zone", clickZone);
        // group_track_id is left out entirely when the value is null or empty, rather than sent
        // empty.
        if (!TextUtils.isEmpty(groupTrackId)) {
            params.put("group_track_id", groupTrackId);
        }
        // scope_status is "2" when the card is locked and "1" otherwise.
        params.put("scope_status", isLocked ? "2" : "1");
        params.put("click_result", isClickSuccess ? "success" : "fail");
        // A null failedType becomes an empty string, so the failed_type key is always sent with a
        // non-null value.
        if (failedType == null) {
            failedType = "";
        }
        params.put("failed_type", failedType);
        params.put("is_reminder", actionConfig.isDebug() ? "1" : "0");
        reportWithDeviceInfo(context, "seedling_card_click", params);
    }

    /**
     * Reports a card exposure. Unlike the click report, it derives the scene from the card's host
     * instead of taking it as a parameter.
     */
    public static void reportCardExpose(Context context, @NonNull LiquidTask liquidTask, @Nullable Map<String, DownloadLiquidTask> liquidTasks, @LiquidTask.CardSizeFlag int cardSizeFlag, @NonNull SeedlingCard seedlingCard) {
        String trackExposeType;
        // Only size flags 9 and 7 go on to a report, and the flag is checked before any other work
        // is done.
        if (cardSizeFlag == 9) {
            trackExposeType = "card";
        } else {
            if (cardSizeFlag != 7) {
                // Here we don't report.
                return;
            }
            trackExposeType = "capsule";
        }

        SeedlingHostEnum hostEnum = seedlingCard.getHost();
        String scene = "";
        // Status bar, notification and lock screen hosts map to "status_bar", "notification_bar"
        // and "keyguard". Any other host leaves scene empty, but the event is still sent.
        if (hostEnum == SeedlingHostEnum.StatusBar) {
            scene = "status_bar";
        } else if (seedlingCard.getHost() == SeedlingHostEnum.Notification) {
            scene = "notification_bar";
        } else if (seedlingCard.getHost() == SeedlingHostEnum.LockScreen) {
            scene = "keyguard";
        }

        StringBuilder taskIds = new StringBuilder();
        StringBuilder taskStatues = new StringBuilder();
        if (liquidTasks == null || liquidTasks.isEmpty()) {
            taskIds.append(liquidTask.getTraceId());
            taskStatues.append(getStatusName(liquidTask, liquidTask.getCurrentStatus()));
        } else {
            for (Map.Entry<String, DownloadLiquidTask> entry : liquidTasks.entrySet()) {
                DownloadLiquidTask task = entry.getValue();
                taskIds.append(task.getTraceId());
                taskIds.append(",");
                taskStatues.append(getStatusName(liquidTask, task.getCurrentStatus()));
                taskStatues.append(",");
            }
            taskIds.deleteCharAt(taskIds.length() - 1);
            taskStatues.deleteCharAt(taskStatues.length() - 1);
        }

        String packageName = liquidTask.getTaskModel().getPackageName();
        String taskTargetPackageName = "";
        if (liquidTask.getTaskModel().getBizType() == 1
                || liquidTask.getTaskModel().getBizType() == 3) {
            if (liquidTask.getTaskModel().getLoadingType() == 1) {
                taskTargetPackageName = liquidTask.getTaskModel().getTargetEntityName();
            }
        } else if (liquidTask.getTaskModel().getBizType() == 2) {
            taskTargetPackageName = packageName;
        } else {
            taskTargetPackageName = liquidTask.getTaskModel().getTargetEntityName();
        }

        ActionConfig actionConfig = liquidTask.getPushManager();

        Map<String, String> params = new HashMap<>();
        params.put("type", getTaskType(liquidTask));
        params.put("service_id", liquidTask.getTaskModel().getServiceId());
        params.put("expose_type", trackExposeType);
        params.put("scene", scene);
        params.put("track_ids", taskIds.toString());
        params.put("task_status", taskStatues.toString());
        params.put("invoke_package_name", packageName);
        params.put("target_package_name", taskTargetPackageName);
        params.put("is_reminder", actionConfig.isDebug() ? "1" : "0");
        reportWithDeviceInfo(context, "seedling_card_expose", params);
    }

    /**
     * "end_type" is "show_end" only when the task is in its finish state, otherwise it is
     * "unknown". This event carries the same "task_status" key as the other card events.
     */
    public static void reportCardEnd(Context context, LiquidTask liquidTask, Map<String, DownloadLiquidTask> liquidTasks, @LiquidTask.CardSizeFlag int cardSizeFlag) {
        // The string concatenation runs only when logging is enabled, so the task and map are not
        // turned into strings otherwise.
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onSeedlingCardEnd -- originLiquidTask :" + liquidTask + "\n"
                    + "liquidTasks:" + liquidTasks);
        }
        StringBuilder traceIds = new StringBuilder();
        StringBuilder taskStatues = new StringBuilder();
        if (liquidTasks == null || liquidTasks.isEmpty()) {
            traceIds.append(liquidTask.getTraceId());
            taskStatues.append(getStatusName(liquidTask, liquidTask.getCurrentStatus()));
        } else {
            for (Map.Entry<String, DownloadLiquidTask> entry : liquidTasks.entrySet()) {
                DownloadLiquidTask liquidCloudDownloadTask = entry.getValue();
                // Per-task logging is controlled by McsLog.debugEnabled, a different flag from the
                // one checked above.
                if (McsLog.debugEnabled) {
                    McsLog.debugTagged(TAG, "onSeedlingCardEnd -- liquidCloudDownloadTask :" + liquidCloudDownloadTask);
                }
                traceIds.append(liquidCloudDownloadTask.getTraceId());
                traceIds.append(",");
                taskStatues.append(getStatusName(liquidTask, liquidCloudDownloadTask.getCurrentStatus()));
                taskStatues.append(",");
            }
            traceIds.deleteCharAt(traceIds.length() - 1);
            taskStatues.deleteCharAt(taskStatues.length() - 1);
        }
        // The card end event carries no target package or reminder flag, unlike the other card
        // events.
        String packageName = liquidTask.getTaskModel().getPackageName();
        String endType = "unknown";
        if (liquidTask.isInFinishState()) {
            endType = "show_end";
        }
        Map<String, String> endParams = new HashMap<>();
        endParams.put("type", getTaskType(liquidTask));
        endParams.put("service_id", liquidTask.getTaskModel().getServiceId());
        endParams.put("track_ids", traceIds.toString());
        endParams.put("task_status", taskStatues.toString());
        endParams.put("invoke_package_name", packageName);
        endParams.put("end_type", endType);
        reportWithDeviceInfo(context, "seedling_card_end", endParams);
    }

}
