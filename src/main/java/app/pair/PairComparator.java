/*
 * Orders Pair objects by delegating to UrlBuilder.compareParams. The int constructor ignores its
 * argument, and a non-Pair argument fails the cast.
 */
package app.pair;

import android.util.Pair;

import java.util.Comparator;

public final class PairComparator implements Comparator {
    public PairComparator() {}

    public PairComparator(int i) {}

    @Override
    public final int compare(Object obj, Object obj2) {
        return UrlBuilder.compareParams((Pair) obj, (Pair) obj2);
    }
}
