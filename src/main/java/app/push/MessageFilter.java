package app.push;

/**
 * Both checks default to true, so an implementation overrides only the check it wants to restrict.
 */
public interface MessageFilter {

    default boolean shouldDisplay(final String packageName, final String action) {
        return true;
    }

    default boolean shouldSend(final String packageName, final String action) {
        return true;
    }
}
