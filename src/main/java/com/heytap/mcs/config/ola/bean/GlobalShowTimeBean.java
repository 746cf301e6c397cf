/*
 * Gson target for one global show-time setting: data is a single object, not a list, holding a
 * switch, show time, importance string and a nested five-slot detail object. Unlike the per-app
 * bean it has a data setter and detail getters, and its importance default is a literal "0" rather
 * than OlaConstants.ShowTimeKeys.defaultImportance, so changing that constant leaves this default
 * unchanged.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GlobalShowTimeBean extends BaseConfigBean {
    /**
     * Null if the JSON lacks data; setData can replace it after parsing.
     */
    @SerializedName("data")
    private GlobalShowTimeDataBean data;

    public GlobalShowTimeBean() {
    }

    public GlobalShowTimeDataBean getData() {
        return data;
    }

    public void setData(GlobalShowTimeDataBean data) {
        this.data = data;
    }

    /**
     * Base-class text is appended directly after data with no separator.
     */
    @Override
    public String toString() {
        return "GlobalShowTimeBean{" +
                "data=" + data +
                super.toString()+
                '}';
    }

    public static class GlobalShowTimeDataBean {
        /**
         * Field initializers hold for absent keys because the implicit no-arg constructor runs
         * before Gson fills fields; showTime, having no initializer, stays 0.
         */
        @SerializedName("showTimeSwitch")
        private boolean showTimeSwitch = false;
        @SerializedName("showTime")
        private int showTime;
        @SerializedName("notificationImportance")
        private String notificationImportance = "0";
        /**
         * Null when showTimeDetail is absent, so check it before calling its getters.
         */
        @SerializedName("showTimeDetail")
        private GlobalShowTimeDetailBean showTimeDetail;


        public String getNotificationImportance() {
            return notificationImportance;
        }

        public int getShowTime() {
            return showTime;
        }

        public GlobalShowTimeDetailBean getShowTimeDetail() {
            return showTimeDetail;
        }

        public boolean getShowTimeSwitch() {
            return showTimeSwitch;
        }

        @Override
        public String toString() {
            return "GlobalShowTimeDateBean{" +
                    "showTimeSwitch=" + showTimeSwitch +
                    ", showTime=" + showTime +
                    ", notificationImportance=" + notificationImportance +
                    ", showTimeDetail=" + showTimeDetail + '}';
        }
    }

    public static class GlobalShowTimeDetailBean {

        public int showTimeDetail01;
        public int showTimeDetail02;
        public int showTimeDetail03;
        public int showTimeDetail04;
        public int showTimeDetail05;

        public int getShowTimeDetail01() {
            return showTimeDetail01;
        }

        public int  getShowTimeDetail02() {
            return showTimeDetail02;
        }

        public int getShowTimeDetail03() {
            return showTimeDetail03;
        }

        public int getShowTimeDetail04() {
            return showTimeDetail04;
        }

        public int getShowTimeDetail05() {
            return showTimeDetail05;
        }

        @Override
        public String toString() {
            return "ShowTimeDetailBean{" +
                    "showTimeDetail_01=" + showTimeDetail01 +
                    ", showTimeDetail_02=" + showTimeDetail02 +
                    ", showTimeDetail_03=" + showTimeDetail03 +
                    ", showTimeDetail_04=" + showTimeDetail04 +
                    ", showTimeDetail_05=" + showTimeDetail05 +
                    '}';
        }
    }
}
