/*
 * Holds a table name and a count for that table, and toString prints both on one line. dataCount
 * defaults to 0 and tableName to null until set.
 */
package com.heytap.mcs.statistics.monitordata.bean;

public class DataBaseMonitorBean {
    private long dataCount;
    private String tableName;

    public long getDataCount() {
        return this.dataCount;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String toString() {
        return "DataBaseMonitorBean:tableName:" + this.tableName + " - dataCount:" + this.dataCount;
    }
}
