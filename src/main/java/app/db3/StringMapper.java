/*
 * Function that casts its input to String and returns NotificationWhiteListStore.quote of it.
 */
package app.db3;

import java.util.function.Function;

public final class StringMapper implements Function {
    public StringMapper() {
    }

    public StringMapper(int i) {
    }

    @Override
    public final Object apply(Object obj) {
        return NotificationWhiteListStore.quote((String) obj);
    }
}
