/*
 * Builds String arrays of the requested length by delegating to
 * NotificationSettingsProvider.newStringArray, for use where an IntFunction array generator is
 * expected.
 */
package app.notifications;

import java.util.function.IntFunction;

public final class ArrayFactory implements IntFunction {

    public ArrayFactory() {}

    @Override // java.util.function.IntFunction
    public final Object apply(int i) {
        return NotificationSettingsProvider.newStringArray(i);
    }

    public ArrayFactory(int i) {}
}
