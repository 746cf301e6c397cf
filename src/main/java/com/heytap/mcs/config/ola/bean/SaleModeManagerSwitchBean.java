/*
 * Parses a payload whose "data" object holds only the sale-mode notification switch, without the
 * app list that SaleModeAppManagerBean carries.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * ola实验配置
 */

@Keep
public class SaleModeManagerSwitchBean extends BaseConfigBean {

    /*
     * data : {"saleModeNotificationManager":false}
     */

    @SerializedName("data")
    private SaleModeManagerSwitchDataBean data;

    /**
     * Returns null when "data" is absent, and calling isSaleModeNotificationManagerEnabled on that
     * null would throw.
     */
    public SaleModeManagerSwitchDataBean getData() {
        return data;
    }


    @Override
    public String toString() {
        return "SaleModeManagerSwitchBean{" + "data=" + data + '}';
    }

    @Keep
    public static class SaleModeManagerSwitchDataBean {

        /*
         * saleModeNotificationManager : false
         */

        @SerializedName("saleModeNotificationManager")
        private boolean saleModeNotificationManager = false;

        /**
         * Returns false when the key is absent, because the field's initializer is kept.
         */
        public boolean isSaleModeNotificationManagerEnabled() {
            return saleModeNotificationManager;
        }


        @Override
        public String toString() {
            // Uses the outer class's name, so nested output reads
            // SaleModeManagerSwitchBean{data=SaleModeManagerSwitchBean{saleModeNotificationManager=false}}.
            return "SaleModeManagerSwitchBean{"
                    + "saleModeNotificationManager=" + saleModeNotificationManager + '}';
        }
    }
}
