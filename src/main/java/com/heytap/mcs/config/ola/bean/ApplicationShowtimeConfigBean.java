/*
 * Gson target for a per-app show-time config: the JSON data array becomes a list of
 * ApplicationShowTimeDataBean, each naming a package with its switch, show time, importance and an
 * optional nested detail object. Fields have getters only, so values come from deserialization or
 * field defaults, and @Keep stops shrinkers from removing or renaming the members reflection
 * needs.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.heytap.mcs.config.ola.OlaConstants;

import java.util.List;

/**
 * <p>描述: 按应用提升通知驻留时间配置</p >
 */
@Keep
public class ApplicationShowtimeConfigBean extends BaseConfigBean {
    /**
     * Null when the JSON has no data key, so callers must check before iterating.
     */
    @SerializedName("data")
    private List<ApplicationShowTimeDataBean> data;

    public ApplicationShowtimeConfigBean() {
    }

    public List<ApplicationShowTimeDataBean> getData() {
        return data;
    }


    @Override
    public String toString() {
        // super.toString() is appended right after the list with no separator, so the base-class
        // text runs into the data text.
        return "ApplicationShowtimeConfigBean{" +
                "data=" + data +
                super.toString() +
                '}';
    }

    public static class ApplicationShowTimeDataBean {
        @SerializedName("app_package_name")
        private String appPackageName;
        /**
         * The initializer survives a missing key because the implicit no-arg constructor runs
         * before Gson fills the keys that are present.
         */
        @SerializedName("showTimeSwitch")
        private boolean showTimeSwitch = false;
        @SerializedName("showTime")
        private int showTime;
        /**
         * Kept as a String; defaults to OlaConstants' defaultImportance, "0", when absent.
         */
        @SerializedName("notificationImportance")
        private String notificationImportance = OlaConstants.ShowTimeKeys.defaultImportance;
        /**
         * Null when the JSON lacks showTimeDetail.
         */
        @SerializedName("showTimeDetail")
        private ApplicationShowTimeDetailBean showTimeDetail;


        public String getAppPackageName() {
            return appPackageName;
        }


        public String getNotificationImportance() {
            return notificationImportance;
        }


        public int getShowTime() {
            return showTime;
        }


        public ApplicationShowTimeDetailBean getShowTimeDetail() {
            return showTimeDetail;
        }

        public boolean getShowTimeSwitch() {
            return showTimeSwitch;
        }

        @Override
        public String toString() {
            return "ApplicationShowtimeConfigDataBean{" +
                    "appPackageName=" + appPackageName +
                    ", showTimeSwitch=" + showTimeSwitch +
                    ", showTime=" + showTime +
                    ", notificationImportance=" + notificationImportance +
                    ", showTimeDetail=" + showTimeDetail + '}';
        }
    }

    public static class ApplicationShowTimeDetailBean {

        public int showTimeDetail01;
        public int showTimeDetail02;
        public int showTimeDetail03;
        public int showTimeDetail04;
        public int showTimeDetail05;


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
