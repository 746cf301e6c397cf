/*
 * Serializable value object describing one device: identifiers, brand and model, several version
 * strings, region and timezone. Fields are set only by the sixteen-argument constructor, and no
 * method changes them afterwards. The no-argument constructor leaves every field null, and the
 * getters return fields as stored, null included.
 */
package com.heytap.welsaria.devices;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String clientId;
    private String brand;
    private String model;
    private String androidId;
    private String androidVersion;
    private String osVersion;
    private String romVersion;
    private String otaVersion;
    private String mcsVersion;
    private String regionCode;
    private String regionMark;
    private String duid;
    private String ouid;
    private String guid;
    private String userId;
    private String timezoneCode;

    /**
     * Leaves every field null, so each getter returns null on an instance built this way.
     */
    public DeviceInfo() {

    }

    /**
     * All sixteen parameters are Strings taken in field order, so swapped arguments still compile
     * and land in the wrong fields; callers must keep exactly this order.
     */
    public DeviceInfo(String clientId, String brand, String model, String androidId, String androidVersion, String osVersion, String romVersion, String otaVersion, String mcsVersion, String regionCode, String regionMark, String duid, String ouid, String guid, String userId, String timezoneCode) {
        this.clientId = clientId;
        this.brand = brand;
        this.model = model;
        this.androidId = androidId;
        this.androidVersion = androidVersion;
        this.osVersion = osVersion;
        this.romVersion = romVersion;
        this.otaVersion = otaVersion;
        this.mcsVersion = mcsVersion;
        this.regionCode = regionCode;
        this.regionMark = regionMark;
        this.duid = duid;
        this.ouid = ouid;
        this.guid = guid;
        this.userId = userId;
        this.timezoneCode = timezoneCode;

    }

    public String getAndroidId() {
        return androidId;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDuid() {
        return duid;
    }

    public String getGuid() {
        return guid;
    }

    public String getMcsVersion() {
        return mcsVersion;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public String getOuid() {
        return ouid;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionMark() {
        return regionMark;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getTimezoneCode() {
        return timezoneCode;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Lists fourteen of the sixteen fields, leaving out userId and timezoneCode; a null field
        // prints inside the quotes, e.g. brand='null'.
        return "DeviceInfo{" +
                "clientId='" + clientId + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", androidId='" + androidId + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", romVersion='" + romVersion + '\'' +
                ", otaVersion='" + otaVersion + '\'' +
                ", mcsVersion='" + mcsVersion + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", regionMark='" + regionMark + '\'' +
                ", duid='" + duid + '\'' +
                ", ouid='" + ouid + '\'' +
                ", guid='" + guid + '\'' +
                '}';
    }
}
