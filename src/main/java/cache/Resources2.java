/*
 * Holds the integer resource id used for the application's name string.
 */
package cache;

public final class Resources2 {
    public static final class StringRes {
        public static int app_name = 2131689503;
    }
}
