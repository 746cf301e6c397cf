package app.liquid.history;

import android.content.Context;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

/**
 * Carries a stored task over into a new request for the same task: the new model keeps the
 * stored card instance, creation time and task type, so the card already shown goes on with the
 * new status instead of a second card being opened.
 */
public final class HistoryTaskMerger {

    public static void merge(Context context, LiquidTaskInfoModel model, LiquidTaskInfoModel history) {
        model.setServiceCardInstanceId(history.getServiceCardInstanceId());
        model.setTaskCreateTime(history.getTaskCreateTime());
        model.setTaskType(history.getTaskType());
    }
}
