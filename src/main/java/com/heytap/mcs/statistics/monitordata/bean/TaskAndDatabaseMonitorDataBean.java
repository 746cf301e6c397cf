/*
 * Pairs a list of per-table DataBaseMonitorBean entries with a list of TaskMonitorDataBean
 * entries. Both lists are null until set and are held by reference, so later changes to a passed
 * list show through the getters.
 */
package com.heytap.mcs.statistics.monitordata.bean;

import java.util.List;

public class TaskAndDatabaseMonitorDataBean {
    private List<DataBaseMonitorBean> dataBaseMonitorBeanList;
    private List<TaskMonitorDataBean> taskMonitorDataBeanList;

    public List<DataBaseMonitorBean> getDataBaseMonitorBeanList() {
        return this.dataBaseMonitorBeanList;
    }

    public List<TaskMonitorDataBean> getTaskMonitorDataBeanList() {
        return this.taskMonitorDataBeanList;
    }

    public void setDataBaseMonitorBeanList(List<DataBaseMonitorBean> dataBaseMonitorBeanList) {
        this.dataBaseMonitorBeanList = dataBaseMonitorBeanList;
    }

    public void setTaskMonitorDataBeanList(List<TaskMonitorDataBean> taskMonitorDataBeanList) {
        this.taskMonitorDataBeanList = taskMonitorDataBeanList;
    }
}
