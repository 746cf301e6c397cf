package app.build;

/**
 * Resource ids of this library.
 */
public final class AppResources {
    public static final class Strings {
        /**
         * Not final, so this is not a compile-time constant and can be reassigned at runtime.
         */
        public static int app_name = 2131689503;
    }
}
