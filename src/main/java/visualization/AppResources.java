/*
 * Holds the int identifier of the application name string, which is reassignable because it is not
 * final.
 */
package visualization;

public final class AppResources {

    public static final class Strings {
        public static int app_name = 2131689503;
    }
}
