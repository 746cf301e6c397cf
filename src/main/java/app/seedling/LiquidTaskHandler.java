package app.seedling;

import android.content.Context;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.oplus.pantanal.seedling.bean.SeedlingCard;

import compat.annotations.n0_2;
import compat.annotations.p0_2;

import app.card.CardShowResult;

public interface LiquidTaskHandler {
    /**
     * Returns a CardShowResult; store, settings and model here carry a different annotation than
     * in bindTaskToCard.
     */
    CardShowResult createTask(@n0_2 Context context, @p0_2 JsonDataStore dataStore,
                              @p0_2 CardSettings cardSettings, @p0_2 LiquidTaskInfoModel infoModel);

    /**
     * Ties the task named by the string to the given card.
     */
    void bindTaskToCard(@n0_2 SeedlingCard card, @n0_2 String str,
                        @n0_2 JsonDataStore dataStore, @n0_2 CardSettings cardSettings);

    void notifyTaskUpdate(@n0_2 Context context, boolean z, @p0_2 String str,
                          @p0_2 LiquidTaskInfoModel infoModel);
}
