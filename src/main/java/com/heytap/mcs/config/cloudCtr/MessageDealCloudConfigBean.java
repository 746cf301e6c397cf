/*
 * Holds eight indexed message-handling settings: a multithread flag, three pool sizes, a preload
 * limit and three boolean switches, each with a default given at declaration. @Keep tells Android
 * shrinking tools to retain the class. MessageDealConfigProvider observes this type under the same
 * code as CLOUD_CONFIG_CODE.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class MessageDealCloudConfigBean {
    public static final String CLOUD_CONFIG_CODE = "message_deal_config";

    /**
     * Defaults to true, unlike the three switches at indexes 6 to 8, which default to false.
     */
    @FieldIndex(index = 1)
    private boolean needSetMultiThread = true;

    /**
     * The default pool sizes are 1024 common, 256 biz and 512 transfer. Nothing here bounds them,
     * so a zero or negative value passed to a setter is kept as given.
     */
    @FieldIndex(index = 2)
    private int commonMessagePoolSize = 1024;

    @FieldIndex(index = 3)
    private int bizMessagePoolSize = 256;

    @FieldIndex(index = 4)
    private int transferMessagePoolSize = 512;

    /**
     * Package-private, unlike its neighbours, and it has a getter but no setter. Outside this
     * package, the shown methods can only read it.
     */
    @FieldIndex(index = 5)
    int multiAppDownMaterialPreloadLimit = 6;

    /**
     * newOlaEnable, alertOnlyOnceSwitch and messageExposureReportSwitch have getters but no
     * setters, so this class offers no way to change them from their false defaults.
     */
    @FieldIndex(index = 6)
    private boolean newOlaEnable = false;

    @FieldIndex(index = 7)
    private boolean alertOnlyOnceSwitch = false;

    @FieldIndex(index = 8)
    private boolean messageExposureReportSwitch = false;

    public boolean getAlertOnlyOnceSwitch() {
        return alertOnlyOnceSwitch;
    }

    public int getBizMessagePoolSize() {
        return bizMessagePoolSize;
    }

    public int getCommonMessagePoolSize() {
        return commonMessagePoolSize;
    }

    public int getMultiAppDownMaterialPreloadLimit() {
        return multiAppDownMaterialPreloadLimit;
    }

    public boolean getNewOlaEnable() {
        return newOlaEnable;
    }

    public int getTransferMessagePoolSize() {
        return transferMessagePoolSize;
    }

    public boolean isMessageExposureReportSwitch() {
        return messageExposureReportSwitch;
    }

    public boolean isNeedSetMultiThread() {
        return needSetMultiThread;
    }

    public void setBizMessagePoolSize(int bizMessagePoolSize) {
        this.bizMessagePoolSize = bizMessagePoolSize;
    }

    public void setCommonMessagePoolSize(int commonMessagePoolSize) {
        this.commonMessagePoolSize = commonMessagePoolSize;
    }

    public void setNeedSetMultiThread(boolean needSetMultiThread) {
        this.needSetMultiThread = needSetMultiThread;
    }

    public void setTransferMessagePoolSize(int transferMessagePoolSize) {
        this.transferMessagePoolSize = transferMessagePoolSize;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("MessageDealCloudConfigBean{");
        buffer.append("needSetMultiThread=").append(this.needSetMultiThread);
        buffer.append(", commonMessagePoolSize=").append(this.commonMessagePoolSize);
        buffer.append(", bizMessagePoolSize=").append(this.bizMessagePoolSize);
        buffer.append(", transferMessagePoolSize=").append(this.transferMessagePoolSize);
        buffer.append(", multiAppDownMaterialPreloadLimit=").append(this.multiAppDownMaterialPreloadLimit);
        buffer.append(", newOlaEnable=").append(this.newOlaEnable);
        buffer.append(", alertOnlyOnceSwitch=").append(this.alertOnlyOnceSwitch);
        buffer.append(", messageExposureReportSwitch=").append(this.messageExposureReportSwitch);
        buffer.append('}');
        return buffer.toString();
    }
}
