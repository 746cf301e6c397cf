/*
 * Shared statistics constants: the SDK version number, two log tags and the UTF-8 charset as both
 * a name and a Charset object.
 */
package com.heytap.mcs.statistics.util;

import java.nio.charset.Charset;

public class ConstantsUtil {
    public static final int SDK_VERSION        = 503;
    public static final String TAG             = "com.heytap.mcs.statistics";
    public static final String LOG_TAG         = "MCS-statistics";
    public static final String CHARSET_UTF8    = "UTF-8";
    /**
     * Charset.forName cannot fail here, because every Java platform must support UTF-8.
     */
    public static final Charset CHARSET        = Charset.forName(CHARSET_UTF8);
}
