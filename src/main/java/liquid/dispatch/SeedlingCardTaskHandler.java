/*
 * Routes card lifecycle and size events to the LiquidTask a card belongs to, using a two-step
 * lookup. First the card key is mapped to a trace ID in the shared cache's alias map, then the
 * trace ID is mapped to a task through getTaskByName. The card key is the service instance ID when
 * the service ID equals "268452010", and the service ID otherwise. dispatchCardUpdate fills the
 * alias from the card's init data, other events read it, and handleCardDestroy removes it. Events
 * routed through withTask are logged and dropped when the alias or the task is missing.
 */
package liquid.dispatch;

import app.liquid.task.LiquidTask;
import app.log.McsLog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;
import com.oplus.pantanal.seedling.bean.SeedlingCard;

import androidx.annotation.NonNull;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import seedling.liquid.LiquidCardManager;

public class SeedlingCardTaskHandler {
    public static final String TAG = "i";

    public final TaskCache taskStore;

    public SeedlingCardTaskHandler(TaskCache store) {
        this.taskStore = store;
    }


    /**
     * Events keyed by trace ID skip the card key lookup and go straight to withTask.
     */
    public void dispatchTaskCancel(String traceId, final String taskName) {
        withTask(traceId, task -> cancelTask(taskName, task));
    }

    public void dispatchTaskPause(String traceId, String taskName) {
        withTask(traceId, task -> pauseTask(taskName, task));
    }


    public void dispatchCardCreate(final Context context, final SeedlingCard card) {
        withCardTask(card, task -> notifyCardCreate(context, card, task));
    }

    public void dispatchCardDestroy(final Context context, final SeedlingCard card) {
        withCardTask(card, task -> this.handleCardDestroy(context, card, task));
        // This runs after the task path whether or not a task was found for the card, and
        // dispatchCardShow does the same.
        LiquidCardManager.LiquidCardManagerHolder.INSTANCE.onSwitchCardClicked(card);
    }

    public void dispatchCardHide(final Context context, final SeedlingCard seedlingCard) {
        withCardTask(seedlingCard, task -> notifyCardHide(context, seedlingCard, task));
    }

    public void dispatchCardShow(final Context context, final SeedlingCard card) {
        withCardTask(card, task -> notifyCardShow(context, card, task));
        LiquidCardManager.LiquidCardManagerHolder.INSTANCE.onSwitchCardExposed(card);
    }

    public void dispatchCardSizeChanged(@NonNull final Context context, @NonNull final SeedlingCard card,
                                        final int w, final int h) {
        // Same lookup as withCardTask, done inline and with no logging when the alias or task is
        // missing.
        final String traceId = taskStore.getAliases().get(getCardKey(card));
        if (TextUtils.isEmpty(traceId)) {
            return;
        }

        final LiquidTask task = taskStore.getTaskByName(traceId);
        if (task != null) {
            task.onSizeChanged(context, card, w, h);
        }
    }

    public void dispatchCardUpdate(@NonNull final Context context, @NonNull final SeedlingCard card, final Bundle bundle) {
        if (McsLog.isLogOrHLogEnabled()) {
            String cardDesc = card == null ? " seedlingCard null " : card + " - " + card.getServiceId();
            McsLog.debugLogTagged(TAG, "dispatchUpdate -- seedlingCard: " + cardDesc + ", bundle: " + bundle);
        }

        final String cardKey = getCardKey(card);
        // When a non-empty alias is already stored, the update is only logged, so the bundle is
        // parsed only for a card with no alias or an empty one.
        if (!TextUtils.isEmpty(taskStore.getAliases().get(cardKey))) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "dispatchUpdate -- serviceIdMap is empty for seedlingCard: " + card);
            }

        } else {
            // extractTrackId has already stored the parsed ID under the card key. A non-empty ID
            // therefore stays in the map even when no task has that name yet, and later updates
            // for this card take the logging branch above.
            final String traceId = extractTrackId(card, bundle);
            if (!TextUtils.isEmpty(traceId)) {
                final LiquidTask task = taskStore.getTaskByName(traceId);
                if (task != null) {
                    if ("268452010".equals(card.getServiceId())) {
                        taskStore.getAliases().put(card.getServiceInstanceId(), traceId);
                    } else {
                        taskStore.getAliases().put(card.getServiceId(), traceId);
                    }

                    task.updateCardForName(context, card, traceId);
                }
            }
        }
    }


    /**
     * Reads the trace ID from init data laid out one of two ways: a nested Bundle under initData
     * for service ID "268452010", otherwise a JSON string under initData. Parse failures yield an
     * empty ID. Example: initData {"trackId":"t9"} on another service gives t9, stored under the
     * service ID.
     */
    public final String extractTrackId(final SeedlingCard card, final Bundle parent) {
        Bundle initData;
        String trackId;
        if ("268452010".equals(card.getServiceId())) {
            try {
                initData = parent.getBundle("initData");
            } catch (Exception e) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.errorLogTagged(TAG, "dispatchUpdate error in get initData -- " + e.getLocalizedMessage());
                    McsLog.exceptionLog(e);
                }

                initData = null;
            }

            if (initData != null) {
                // Bundle.getString returns null when trackId is absent, and that null is what gets
                // stored and returned.
                trackId = initData.getString("trackId");
            } else {
                trackId = "";
            }

            taskStore.getAliases().put(card.getServiceInstanceId(), trackId);
            return trackId;
        } else {
            final String initDataJson = parent.getString("initData");
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "dispatchUpdate -- seedlingCard: " + card + ", initData: " + initDataJson);
            }

            if (TextUtils.isEmpty(initDataJson)) {
                trackId = "";
            } else {
                try {
                    final JSONObject initDataObject = new JSONObject(initDataJson);
                    // optString returns an empty string for a missing trackId rather than
                    // throwing.
                    trackId = initDataObject.optString("trackId");
                } catch (JSONException ex) {
                    if (McsLog.logEnabled) {
                        McsLog.errorTagged(TAG, "dispatchUpdate error in get initData -- " + ex.getLocalizedMessage());
                    }

                    trackId = "";
                }
            }

            taskStore.getAliases().put(card.getServiceId(), trackId);
            return trackId;
        }
    }


    public final String getCardKey(@NonNull final SeedlingCard card) {
        return "268452010".equals(card.getServiceId()) ? card.getServiceInstanceId() : card.getServiceId();
    }

    public final void withCardTask(final SeedlingCard card, final Consumer<LiquidTask> consumer) {
        if (card != null) {
            withTask(taskStore.getAliases().get(getCardKey(card)), consumer);
        }
    }

    public final void withTask(final String traceId, final Consumer<LiquidTask> action) {
        if (TextUtils.isEmpty(traceId)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "handle event but traceId null");
            }

        } else {
            final LiquidTask task = taskStore.getTaskByName(traceId);
            if (task != null) {
                action.accept(task);
            } else if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "handle event but task null");
            }
        }
    }

    public final void handleCardDestroy(final Context context, final SeedlingCard card, final LiquidTask task) {
        // An exit status is decided only for a task still at -1, so a status set earlier, such as
        // 5 from a pause, is kept.
        if (task.getExitStatus() == -1) {
            final boolean appSwitchEnabled = LiquidSettingSwitchManager.getInstance().isSwitchOn();
            // Status 2 is set when the app switch is off, or when it is on but the app is not
            // enabled in the cloud config. Status 4 is set only when both are on, and then flag 1
            // is saved under the package name for dispatchTasks to read.
            if (appSwitchEnabled ? !LiquidCloudConfigManager.ManagerHolder.instance.isAppEnabled(task.getPackageName()) : !appSwitchEnabled) {
                task.setExitStatus(2);
            } else {
                task.setExitStatus(4);
                cache2.TaskCache.Holder.INSTANCE.saveInt(task.getPackageName(), 1);
            }

            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "dispatchCardDestroy : exitStatus is :" + task.getExitStatus());
            }
        }

        // Cancel and onDestroy run whatever the status, and removal goes through the manager
        // singleton, which holds the same cache.
        task.cancelTask();
        task.onDestroy(context, card);

        LiquidTaskManager.getInstance().removeTask(task);

        // Which alias is removed depends on card type here, not on the service ID rule in
        // getCardKey.
        if (task.getCardType() == 2) {
            taskStore.getAliases().remove(card.getServiceId());
        } else {
            taskStore.getAliases().remove(card.getServiceInstanceId());
        }
    }


    public static void notifyCardCreate(final Context context, final SeedlingCard card, final LiquidTask task) {
        task.onCardCreate(context, card);
    }

    public static void notifyCardShow(final Context context, final SeedlingCard card, final LiquidTask task) {
        task.onShow(context, card);
    }

    public static void notifyCardHide(final Context context, final SeedlingCard card, final LiquidTask task) {
        task.onHide(context, card);
    }


    /**
     * Pauses and cancels dispatched by trace ID reach the task as onCardAdded and onCardRemoved,
     * with the task name.
     */
    public static void pauseTask(String taskName, final LiquidTask task) {
        task.onCardAdded(taskName);
    }

    public static void cancelTask(String taskName, final LiquidTask task) {
        task.onCardRemoved(taskName);
    }

}
