/*
 * Codes for whether a learned heartbeat interval was settled in doze-style conditions, normal
 * ones, or neither.
 */
package com.heytap.welsaria.connect.heartbeat;

public class HeartTypes {
    public static final int UNSET = 0;
    public static final int NORMAL = 1;
    public static final int DOZE = 2;
}
