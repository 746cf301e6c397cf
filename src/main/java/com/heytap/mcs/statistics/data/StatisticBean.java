/*
 * Declares getDataType, the single method implementing beans such as McsStatBean provide.
 */
package com.heytap.mcs.statistics.data;

public interface StatisticBean {
    int getDataType();
}
