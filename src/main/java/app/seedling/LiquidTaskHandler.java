/*
 * Declares a handler that creates a task from an optional store, settings and info model and
 * returns a CardShowResult, binds a named task to a seedling card, and reports task updates with a
 * cleanTaskTag flag.
 */
package app.seedling;

import android.content.Context;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.oplus.pantanal.seedling.bean.SeedlingCard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.card.CardShowResult;

public interface LiquidTaskHandler {
    CardShowResult createTask(@NonNull Context context, @Nullable JsonDataStore dataStore,
                              @Nullable CardSettings cardSettings, @Nullable LiquidTaskInfoModel infoModel);

    void bindTaskToCard(@NonNull SeedlingCard card, @NonNull String taskName,
                        @NonNull JsonDataStore dataStore, @NonNull CardSettings cardSettings);

    void notifyTaskUpdate(@NonNull Context context, boolean cleanTaskTag, @Nullable String str,
                          @Nullable LiquidTaskInfoModel infoModel);
}
