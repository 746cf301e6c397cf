package com.heytap.mcs.biz.statistics.data;

/**
 * 统计对象抽象接口
 */

public interface StatisticBean {

    /**
     * 获取数据存储类型
     */
    int getDataType();
}
