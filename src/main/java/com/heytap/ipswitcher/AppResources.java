/*
 * Holds the integer identifier used for the app name string resource.
 */
package com.heytap.ipswitcher;

public final class AppResources {

    public static final class StringResources {
        public static int app_name = 2131689503;
    }
}
