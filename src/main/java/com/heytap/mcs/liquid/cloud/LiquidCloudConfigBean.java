package com.heytap.mcs.liquid.cloud;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

/**
 * The fluid cloud config: the pop frequency rules (JSON), the global frequency, the apps that may
 * show liquid cards (JSON), and the config's version.
 */
@Keep
public class LiquidCloudConfigBean {
    @FieldIndex(index = 1)
    private String data1 = "";

    @FieldIndex(index = 2)
    private int data2;

    @FieldIndex(index = 3)
    private String data3 = "";

    @FieldIndex(index = 4)
    private long data4;

    public String getData1() {
        return data1;
    }

    public int getData2() {
        return data2;
    }

    public String getData3() {
        return data3;
    }

    public long getData4() {
        return data4;
    }

    @Override
    public String toString() {
        return "LiquidCloudConfigBean{data1=" + data1 + ", data2=" + data2 + ", data3=" + data3 + ", data4=" + data4 + "}";
    }
}
