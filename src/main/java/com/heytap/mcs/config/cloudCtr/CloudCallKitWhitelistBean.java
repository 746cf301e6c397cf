/*
 * Carries a whitelist of app entries on top of BaseConfigBean, filled from JSON by Gson through
 * @SerializedName keys. Each entry holds a package name, a sign string and an integer check flag.
 * The list sits under the JSON key "data", and the nested CallKitAppBean turns its integer flag
 * into a boolean through isCheckSign.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.mcs.config.ola.bean.BaseConfigBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudCallKitWhitelistBean extends BaseConfigBean {

    public static final String CALL_KIT_CHECK_SIGN_CODE = "callKit_isCheckSign";

    /**
     * Mapped from the JSON key "data", which is why the accessors are getData and setData while
     * the field is named whitelist. It stays null until set or filled from JSON that contains
     * "data".
     */
    @SerializedName("data")
    private List<CallKitAppBean> whitelist;

    public CloudCallKitWhitelistBean() {
    }

    /**
     * The int argument is ignored, so the result is the same as the no-arg constructor, with a
     * null list.
     */
    public CloudCallKitWhitelistBean(int i) {
    }

    public List<CallKitAppBean> getData() {
        return whitelist;
    }

    public void setData(List<CallKitAppBean> whitelist) {
        this.whitelist = whitelist;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CloudCallKitWhitelistBean{");
        buffer.append("data=").append(this.whitelist);
        // Appends BaseConfigBean's toString text directly after the list, with no separator
        // between them.
        buffer.append(super.toString());
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * One whitelist entry. The JSON keys "package", "isCheckSign" and "sign" map onto the three
     * fields.
     */
    public static class CallKitAppBean {
        @SerializedName("package")
        public String packageName;
        /**
         * Only the value 1 counts as checking in isCheckSign. Any other integer, including 0 or a
         * negative value, reads as false.
         */
        @SerializedName("isCheckSign")
        public int checkSign;
        @SerializedName("sign")
        public String sign;

        public CallKitAppBean(String packageName, int checkSign, String sign) {
            this.packageName = packageName;
            this.checkSign = checkSign;
            this.sign = sign;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getSign() {
            return sign;
        }

        public int getCheckSign() {
            return checkSign;
        }

        public void setCheckSign(int checkSign) {
            this.checkSign = checkSign;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        /**
         * Returns true only when checkSign equals 1. For example, 1 gives true, while 0 or 2 both
         * give false.
         */
        public boolean isCheckSign() {
            if (checkSign == 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("AppBean{");
            buffer.append("sign='").append(sign).append('\'');
            buffer.append(", packageName='").append(packageName).append('\'');
            // Prints the raw integer, not the boolean from isCheckSign, so a value of 2 shows as 2
            // even though it means no check.
            buffer.append(", isCheckSign=").append(checkSign);
            buffer.append('}');
            return buffer.toString();
        }
    }
}
