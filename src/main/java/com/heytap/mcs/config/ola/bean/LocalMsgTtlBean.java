/*
 * Gson target for a single local-message clearing setting: a switch, a frequency and a list of
 * ClearTimeSlotEntity slots, which ClearTimeSlotFunction can map to start dates.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.notification.ClearTimeSlotEntity;

@Keep
public class LocalMsgTtlBean extends BaseConfigBean {
    /**
     * Null when the JSON lacks data; setData can replace it.
     */
    @SerializedName("data")
    private LocalMsgTtlData data;

    public LocalMsgTtlBean() {
    }

    public LocalMsgTtlData getData() {
        return data;
    }

    public void setData(LocalMsgTtlData data) {
        this.data = data;
    }

    /**
     * Base-class text follows data without a separator.
     */
    @Override
    public String toString() {
        return "LocalMsgTtlBean{" +
                "data=" + data +
                super.toString() +
                '}';
    }

    public static class LocalMsgTtlData {
        /**
         * false unless the JSON sets clearSwitch.
         */
        @SerializedName("clearSwitch")
        private boolean clearSwitch = false;
        /**
         * 20 applies only when clearFrequency is absent; an explicit value, even 0, replaces it.
         */
        @SerializedName("clearFrequency")
        private int clearFrequency = 20;
        /**
         * Null, not empty, when clearTimeSlot is missing.
         */
        @SerializedName("clearTimeSlot")
        private List<ClearTimeSlotEntity> clearTimeSlot;


        public int getClearFrequency() {
            return clearFrequency;
        }

        public boolean getClearSwitch() {
            return clearSwitch;
        }

        public List<ClearTimeSlotEntity> getClearTimeSlot() {
            return clearTimeSlot;
        }

        @Override
        public String toString() {
            return "LocalMsgTtlDataBean{" +
                    "clearSwitch=" + clearSwitch +
                    ", clearFrequency=" + clearFrequency +
                    ", clearTimeSlot=" + clearTimeSlot +
                    '}';
        }
    }
}
