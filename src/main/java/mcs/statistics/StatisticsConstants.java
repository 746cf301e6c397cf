/*
 * Holds fixed values for statistics reporting: a numeric type code, a package name, a log tag and
 * UTF-8 by name and as a Charset.
 */
package mcs.statistics;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StatisticsConstants {
    public static final int STATISTICS_TYPE = 503;
    public static final String BIZ_PACKAGE_NAME = "com.heytap.mcs.biz.statistics";
    public static final String LOG_TAG = "MCS-statistics";
    // Charset encode name
    public static final String ENCODING_NAME = "UTF-8";
    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

}
