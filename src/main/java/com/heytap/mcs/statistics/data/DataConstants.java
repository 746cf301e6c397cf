/*
 * Integer codes for statistics log types and the default upload count, with the common-log type
 * marked deprecated.
 */
package com.heytap.mcs.statistics.data;

public class DataConstants {
    public static final int TYPE_MCS_STAT_LOG          = 2;
    public static final int UPLOAD_TYPE_COUNT_DEFAULT  = 1;
    @Deprecated
    public static final int TYPE_COMMON_LOG            = 1;
}
