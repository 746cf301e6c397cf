/*
 * Gson target whose data is a single object carrying a style switch and a total screenshot limit;
 * setData lets code replace it after parsing.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * <p>描述: 本地消息样式Ab实验配置</p >
 */
@Keep
public class LocalMessageStyleSwitchBean extends BaseConfigBean {
    /**
     * Null when the JSON lacks data.
     */
    @SerializedName("data")
    private LocalMessageStyleSwitchData data;

    public LocalMessageStyleSwitchBean() {
    }

    public LocalMessageStyleSwitchData getData() {
        return data;
    }

    public void setData(LocalMessageStyleSwitchData data) {
        this.data = data;
    }

    /**
     * Prints only data, not the base-class fields.
     */
    @Override
    public String toString() {
        return "LocalMessageStyleSwitchBean{" +
                "data=" + data +
                '}';
    }

    public static class LocalMessageStyleSwitchData {
        /**
         * Stays false when the key is absent, since the implicit no-arg constructor runs field
         * initializers before Gson fills the keys that are present.
         */
        @SerializedName("local_msg_style_manager_switch")
        private boolean localMessageStyleSwitch = false;
        /**
         * 0 when total_screenshot_limit is absent.
         */
        @SerializedName("total_screenshot_limit")
        private int totalScreenshotLimit = 0;

        public int getTotalScreenshotLimit() {
            return totalScreenshotLimit;
        }

        public boolean getLocalMessageStyleSwitch() {
            return localMessageStyleSwitch;
        }

        @Override
        public String toString() {
            return "LocalMessageStyleSwitchData{" +
                    "localMessageStyleSwitch=" + localMessageStyleSwitch +
                    ", totalScreenshotLimit=" + totalScreenshotLimit +
                    '}';
        }
    }
}
