/*
 * Holds the numeric resource id for the app name string inside a nested StringIds class.
 */
package app.cloudconfig;

public final class ResourceIds {
    public static final class StringIds {
        public static int app_name = 2131689503;
    }
}
