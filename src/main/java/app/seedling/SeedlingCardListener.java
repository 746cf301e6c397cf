/*
 * Declares callbacks for seedling card events: creation, update with a Bundle, subscription
 * changes, show and hide, size changes and destruction, plus add and remove events keyed by a
 * service instance id.
 */
package app.seedling;

import android.content.Context;
import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 卡片监听器
 *
 */
public interface SeedlingCardListener {

    /**
     * The default does nothing, so implementers that do not observe filtered card lists need not
     * override it.
     */
    default void onCardObserve(@NonNull Context context, @NonNull String filterKey, @NonNull List<SeedlingCard> list) {}

    void onCardCreate(@NonNull Context context, @NonNull SeedlingCard card);

    void onCardUpdate(@NonNull Context context, @NonNull SeedlingCard card, @NonNull Bundle bundle);

    void onSubscribed(@NonNull Context context, @NonNull SeedlingCard card);

    void onUnSubscribed(@NonNull Context context, @NonNull SeedlingCard card);

    void onShow(@NonNull Context context, @NonNull SeedlingCard card);

    void onHide(@NonNull Context context, @NonNull SeedlingCard card);

    void onSizeChanged(@NonNull Context context, @NonNull SeedlingCard card, int oldSize, int newSize);

    void onDestroy(@NonNull Context context, @NonNull SeedlingCard card);

    void onCardAdded(String serviceInstanceId);

    void onCardRemoved(String serviceInstanceId);

    /**
     * Returns null unless an implementer supplies a card.
     */
    default SeedlingCard getCard() {
        return null;
    }
}
