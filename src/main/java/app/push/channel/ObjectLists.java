/*
 * Returns a two-element unmodifiable list; neither argument may be null.
 */
package app.push.channel;

import java.util.List;

public final class ObjectLists {
    public static List of(Object first, Object second) {
        return ImmutableLists.copyToImmutableList(new Object[]{first, second});
    }
}
