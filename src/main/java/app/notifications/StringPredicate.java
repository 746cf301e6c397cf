/*
 * Tests each element by casting it to String and passing it to
 * NotificationSettingsProvider.isValidPkg.
 */
package app.notifications;

import java.util.function.Predicate;

public final class StringPredicate implements Predicate {

    public StringPredicate() {}

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        return NotificationSettingsProvider.isValidPkg((String) obj);
    }

    public StringPredicate(int i) {}
}
