/*
 * Wraps one AppScatterConfig under the JSON key "data", alongside whatever BaseConfigBean holds,
 * for Gson to fill from JSON. The nested config carries a scatter on/off switch, a sticky scatter
 * interval and a scattered-app count, each read from a capitalised JSON key. @Keep guards the
 * class against shrinking.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.mcs.config.ola.bean.BaseConfigBean;
import com.google.gson.annotations.SerializedName;

@Keep
public class StickySameAppClientConfiguration extends BaseConfigBean {
    /**
     * Null when the JSON has no "data" key, so callers must null-check getData() before reading
     * the scatter settings.
     */
    @SerializedName("data")
    private AppScatterConfig data;

    public StickySameAppClientConfiguration() {
    }

    public AppScatterConfig getData() {
        return data;
    }

    public void setData(AppScatterConfig data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("StickySameAppClientConfiguration{");
        buffer.append("data=").append(this.data);
        // BaseConfigBean's text follows the data directly, with no separator between them.
        buffer.append(super.toString());
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Has no no-arg constructor, so Gson creates it without running a constructor. Any key missing
     * from the JSON then leaves its field at false or 0.
     */
    public static class AppScatterConfig {
        /**
         * The JSON keys are capitalised and Gson matches them case-sensitively, so
         * "appScatterSwitch" in lower camel case would not fill this field.
         */
        @SerializedName("AppScatterSwitch")
        public boolean appScatterSwitch;
        @SerializedName("StickyScatterInterval")
        public int stickyScatterInterval;
        @SerializedName("ScatteredAppsCount")
        public int scatteredAppsCount;

        public AppScatterConfig(boolean appScatterSwitch, int stickyScatterInterval, int scatteredAppsCount) {
            this.appScatterSwitch = appScatterSwitch;
            this.stickyScatterInterval = stickyScatterInterval;
            this.scatteredAppsCount = scatteredAppsCount;
        }

        public int getScatteredAppsCount() {
            return scatteredAppsCount;
        }

        public int getStickyScatterInterval() {
            return stickyScatterInterval;
        }

        public boolean isAppScatterSwitch() {
            return appScatterSwitch;
        }

        public void setAppScatterSwitch(boolean appScatterSwitch) {
            this.appScatterSwitch = appScatterSwitch;
        }

        public void setScatteredAppsCount(int scatteredAppsCount) {
            this.scatteredAppsCount = scatteredAppsCount;
        }

        public void setStickyScatterInterval(int stickyScatterInterval) {
            this.stickyScatterInterval = stickyScatterInterval;
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("AppScatterConfig{");
            // All three values print inside quotes even though they are a boolean and two ints.
            buffer.append("appScatterSwitch='").append(this.appScatterSwitch).append('\'');
            buffer.append(", stickyScatterInterval='").append(this.stickyScatterInterval).append('\'');
            buffer.append(", scatteredAppsCount='").append(this.scatteredAppsCount).append('\'');
            buffer.append('}');
            return buffer.toString();
        }
    }
}
