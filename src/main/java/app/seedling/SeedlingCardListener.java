package app.seedling;

import android.content.Context;
import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;

import compat.annotations.n0_2;

import java.util.List;

/**
 * 卡片监听器
 *
 */
public interface SeedlingCardListener {

    /**
     * Optional; the default ignores observed card lists.
     */
    default void onCardObserve(@n0_2 Context context, @n0_2 String filterKey, @n0_2 List<SeedlingCard> list) {}

    void onCardCreate(@n0_2 Context context, @n0_2 SeedlingCard card);

    void onCardUpdate(@n0_2 Context context, @n0_2 SeedlingCard card, @n0_2 Bundle bundle);

    void onSubscribed(@n0_2 Context context, @n0_2 SeedlingCard card);

    void onUnSubscribed(@n0_2 Context context, @n0_2 SeedlingCard card);

    void onShow(@n0_2 Context context, @n0_2 SeedlingCard card);

    void onHide(@n0_2 Context context, @n0_2 SeedlingCard card);

    void onSizeChanged(@n0_2 Context context, @n0_2 SeedlingCard card, int i, int i2);

    void onDestroy(@n0_2 Context context, @n0_2 SeedlingCard card);

    /**
     * Added and removed callbacks get only a string, with no context or SeedlingCard.
     */
    void onCardAdded(String str);

    void onCardRemoved(String str);

    /**
     * The default returns null, so callers must handle a listener that has no card.
     */
    default SeedlingCard getCard() {
        return null;
    }
}
