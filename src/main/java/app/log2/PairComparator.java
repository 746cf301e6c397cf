/*
 * Orders android.util.Pair values by delegating each comparison to BatchJsonHelper.comparePairs.
 */
package app.log2;

import android.util.Pair;

import java.util.Comparator;

/**
 * Comparator for pairs.
 */
public final class PairComparator implements Comparator<Pair> {

    @Override
    public int compare(Pair o1, Pair o2) {
        return BatchJsonHelper.comparePairs(o1, o2);
    }
}
