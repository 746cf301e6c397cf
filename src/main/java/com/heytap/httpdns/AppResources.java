/*
 * Holds a numeric Android string resource id in a mutable static field of a nested class.
 */
package com.heytap.httpdns;

public final class AppResources {

    public static final class StringResources {
        public static int app_name = 2131689503;
    }
}
