/*
 * Gson target for an AB experiment whose data is one OlaABExperimentConfigDataBean object; setData
 * replaces it after parsing.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Ola AB 实验配置
 */
@Keep
public class OlaABExperimentConfigBean extends BaseConfigBean {
    @SerializedName("data")
    private OlaABExperimentConfigDataBean data;

    public OlaABExperimentConfigBean() {
    }

    public OlaABExperimentConfigDataBean getData() {
        return data;
    }

    public void setData(OlaABExperimentConfigDataBean data) {
        this.data = data;
    }

    /**
     * Reads expHitId straight from the base class, then appends super.toString(); no separators
     * are added between the parts.
     */
    @Override
    public String toString() {
        return "OlaABExperimentConfigBean{" +
                "data=" + data +
                "expHitId=" + expHitId +
                super.toString() +
                '}';
    }
}
