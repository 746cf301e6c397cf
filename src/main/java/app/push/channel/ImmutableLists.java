/*
 * Copies an array into a new unmodifiable list, throwing NullPointerException at the first null
 * element. An empty array gives an empty list.
 */
package app.push.channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableLists {
    public static List copyToImmutableList(Object[] items) {
        ArrayList copy = new ArrayList(items.length);
        for (Object item : items) {
            Objects.requireNonNull(item);
            copy.add(item);
        }
        return Collections.unmodifiableList(copy);
    }
}
