/*
 * Defines the JSON request body as a header of device and client details plus a data part with the
 * event, position ids, entry id and app items. MixRequestBuilder fills one MixHeader and one
 * MixData through their static setters, and build wraps those same two objects. Gson reads the
 * private fields and takes JSON keys from their names. @Keep stops code shrinking from renaming or
 * removing those classes and members.
 */
package com.heytap.mcs.addition.deepthinker.api;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.UUID;

@Keep
public class MixRequest {
    /**
     * Event names sent as deviceEvent; ClientPushNetworkHelper sends MarkListener and GeoFencing
     * as matching string literals rather than through these constants.
     */
    public static final String DEVICE_EVENT_BADGE_COVERT = "MarkListener";
    public static final String DEVICE_EVENT_GEO_APP_EXIT = "AppExit";
    public static final String DEVICE_EVENT_GEO_APP_LAUNCH = "AppLaunch";
    public static final String DEVICE_EVENT_GEO_CHARGING = "DeviceCharging";
    public static final String DEVICE_EVENT_GEO_FENCING = "GeoFencing";
    public static final String DEVICE_EVENT_GEO_UNLOCK = "DeviceUnlock";
    public static final String DEVICE_EVENT_LANDSCAPE_PULL_NOTIFICATION_BAR = "landscapeNotificationDown";
    public static final String DEVICE_EVENT_PULL_NOTIFICATION_BAR = "portraitNotificationDown";
    public static final String DEVICE_EVENT_SCREEN_LIGHTS_UP = "ScreenLightsUp";
    private MixData data;
    private MixHeader header;

    /**
     * SOURCE retention means this annotation is not kept in class files and cannot be seen through
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnly {
    }

    /**
     * Each builder creates its header and data up front, so the header's mediaReqId is fixed when
     * the builder is created, not when build is called.
     */
    public static class MixRequestBuilder {
        public MixData data = new MixData();
        public MixHeader header = new MixHeader();

        public MixRequestBuilder() {
        }

        /**
         * Each with method writes straight into the builder's header or data and returns this for
         * chaining; calling one twice keeps the last value.
         */
        public MixRequestBuilder withImei(String imei) {
            MixHeader.setImei(this.header, imei);
            return this;
        }

        public MixRequestBuilder withOuId(String ouId) {
            MixHeader.setOuId(this.header, ouId);
            return this;
        }

        public MixRequestBuilder withDuId(String duId) {
            MixHeader.setDuId(this.header, duId);
            return this;
        }

        public MixRequestBuilder withApiVersion(String apiVersion) {
            MixHeader.setApiVersion(this.header, apiVersion);
            return this;
        }

        public MixRequestBuilder withAndroidVersion(String androidVersion) {
            MixHeader.setAndroidVersion(this.header, androidVersion);
            return this;
        }

        public MixRequestBuilder withModel(String model) {
            MixHeader.setModel(this.header, model);
            return this;
        }

        public MixRequestBuilder withSystemId(String systemId) {
            MixHeader.setSystemId(this.header, systemId);
            return this;
        }

        public MixRequestBuilder withVersionName(String versionName) {
            MixHeader.setVersionName(this.header, versionName);
            return this;
        }

        public MixRequestBuilder withVersionCode(Long versionCode) {
            MixHeader.setVersionCode(this.header, versionCode);
            return this;
        }

        public MixRequestBuilder withPkgName(String pkgName) {
            MixHeader.setPkgName(this.header, pkgName);
            return this;
        }

        public MixRequestBuilder withClientIp(String clientIp) {
            MixHeader.setClientIp(this.header, clientIp);
            return this;
        }

        public MixRequestBuilder withOsVersion(String osVersion) {
            MixHeader.setOsVersion(this.header, osVersion);
            return this;
        }

        public MixRequestBuilder withMake(String make) {
            MixHeader.setMake(this.header, make);
            return this;
        }

        public MixRequestBuilder withUa(String ua) {
            MixHeader.setUa(this.header, ua);
            return this;
        }

        /**
         * A null or empty poiId is ignored, leaving the field null so Gson's default settings omit
         * it from the JSON; an earlier non-empty value also survives.
         */
        public MixRequestBuilder withPoiId(String poiId) {
            if (!TextUtils.isEmpty(poiId)) {
                MixHeader.setPoiId(this.header, poiId);
            }
            return this;
        }

        public MixRequestBuilder withClientTime(long clientTime) {
            MixHeader.setClientTime(this.header, clientTime);
            return this;
        }

        public MixRequestBuilder withDeviceEvent(String deviceEvent) {
            MixData.setDeviceEvent(this.data, deviceEvent);
            return this;
        }

        public MixRequestBuilder withPosIds(List<String> posIds) {
            MixData.setPosIds(this.data, posIds);
            return this;
        }

        /**
         * Same rule as withPoiId: an empty enterId neither sets nor clears the field.
         */
        public MixRequestBuilder withEnterId(String enterId) {
            if (!TextUtils.isEmpty(enterId)) {
                MixData.setEnterId(this.data, enterId);
            }
            return this;
        }

        public MixRequestBuilder withAppItems(List<AppReq> appItems) {
            MixData.setAppItems(this.data, appItems);
            return this;
        }

        /**
         * Hands over the builder's own objects without copying, so calling build twice gives two
         * requests sharing one header, one data part and one mediaReqId, and later with calls
         * change both.
         */
        public MixRequest build() {
            return new MixRequest(this.header, this.data);
        }
    }

    @Keep
    public static class AppReq {
        private String pkgName;
        private boolean install;

        public AppReq(String pkgName, boolean install) {
            this.pkgName = pkgName;
            this.install = install;
        }

        /**
         * Leaves pkgName null and install false.
         */
        public AppReq() {
        }

        public String toString() {
            return "AppReq{pkgName='" + this.pkgName + "', install=" + this.install + '}';
        }
    }

    @Keep
    public static class MixData {
        private List<AppReq> appItems;
        private String deviceEvent;
        private String enterId;
        private List<String> posIds;

        public MixData() {
        }

        public static void setAppItems(MixData instance, List<AppReq> appItems) {
            instance.appItems = appItems;
        }

        public static void setDeviceEvent(MixData instance, String deviceEvent) {
            instance.deviceEvent = deviceEvent;
        }

        public static void setEnterId(MixData instance, String enterId) {
            instance.enterId = enterId;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show up in the request.
         */
        public static void setPosIds(MixData instance, List<String> posIds) {
            instance.posIds = posIds;
        }

        public String toString() {
            return "MixData{deviceEvent='" + this.deviceEvent + "', posIds=" + this.posIds + ", enterId='" + this.enterId + "', appItems=" + this.appItems + '}';
        }
    }

    @Keep
    public static class MixHeader {
        private String androidVersion;
        private String apiVersion;
        private String clientIp;
        private long clientTime;
        private String duId;
        private String imei;
        private String make;
        private String model;
        private String osVersion;
        private String ouId;
        private String pkgName;
        private String poiId;
        private String systemId;
        private String ua;
        private Long versionCode;
        private String versionName;
        /**
         * A random UUID generated when the header is constructed; it is echoed to callers as
         * mediaReqId so results can be matched to the request.
         */
        private String mediaReqId = UUID.randomUUID().toString();

        public MixHeader() {
        }

        /**
         * Setters are static and take the target header explicitly; they store each value as
         * given, without validation.
         */
        public static void setAndroidVersion(MixHeader instance, String androidVersion) {
            instance.androidVersion = androidVersion;
        }

        public static void setApiVersion(MixHeader instance, String apiVersion) {
            instance.apiVersion = apiVersion;
        }

        public static void setClientIp(MixHeader instance, String clientIp) {
            instance.clientIp = clientIp;
        }

        public static void setClientTime(MixHeader instance, long clientTime) {
            instance.clientTime = clientTime;
        }

        public static void setDuId(MixHeader instance, String duId) {
            instance.duId = duId;
        }

        public static void setImei(MixHeader instance, String imei) {
            instance.imei = imei;
        }

        public static void setMake(MixHeader instance, String make) {
            instance.make = make;
        }

        public static void setModel(MixHeader instance, String model) {
            instance.model = model;
        }

        public static void setOsVersion(MixHeader instance, String osVersion) {
            instance.osVersion = osVersion;
        }

        public static void setOuId(MixHeader instance, String ouId) {
            instance.ouId = ouId;
        }

        public static void setPkgName(MixHeader instance, String pkgName) {
            instance.pkgName = pkgName;
        }

        public static void setPoiId(MixHeader instance, String poiId) {
            instance.poiId = poiId;
        }

        public static void setSystemId(MixHeader instance, String systemId) {
            instance.systemId = systemId;
        }

        public static void setUa(MixHeader instance, String ua) {
            instance.ua = ua;
        }

        public static void setVersionCode(MixHeader instance, Long versionCode) {
            instance.versionCode = versionCode;
        }

        public static void setVersionName(MixHeader instance, String versionName) {
            instance.versionName = versionName;
        }

        public String getMediaReqId() {
            return this.mediaReqId;
        }

        public String toString() {
            return "MixHeader{imei='" + this.imei + "', ouId='" + this.ouId + "', duId='" + this.duId + "', apiVersion='" + this.apiVersion + "', androidVersion='" + this.androidVersion + "', model='" + this.model + "', systemId='" + this.systemId + "', versionName='" + this.versionName + "', versionCode=" + this.versionCode + ", pkgName='" + this.pkgName + "', clientIp='" + this.clientIp + "', osVersion='" + this.osVersion + "', make='" + this.make + "', ua='" + this.ua + "', poiId='" + this.poiId + "', clientTime='" + this.clientTime + "', mediaReqId='" + this.mediaReqId + "'}";
        }
    }

    /**
     * Delegates to the header, so it returns the UUID fixed when the builder was created.
     */
    public String getMediaReqId() {
        return this.header.getMediaReqId();
    }

    /**
     * Private, so code outside this class gets instances from MixRequestBuilder.build.
     */
    private MixRequest(MixHeader header, MixData data) {
        this.header = header;
        this.data = data;
    }

    /**
     * Nests the toString output of the header and the data; the header's form lists every header
     * field.
     */
    public String toString() {
        return "MixRequest{header=" + this.header + ", data=" + this.data + '}';
    }
}
