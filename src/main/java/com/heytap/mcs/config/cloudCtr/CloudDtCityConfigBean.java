/*
 * Carries a version number and a city list string under the key dt_city_config, both indexed with
 * FieldIndex; the list stays null and the version 0 until set.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class CloudDtCityConfigBean {
    public static final String CLOUD_CONFIG_CODE = "dt_city_config";
    @FieldIndex(index = 1)
    long version;
    @FieldIndex(index = 2)
    String cityList;

    public CloudDtCityConfigBean(){
    }

    public long getVersion() {
        return version;
    }

    public String getCityList() {
        return cityList;
    }


    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * The parameter is named appListString but it fills cityList.
     */
    public void setCityList(String appListString) {
        this.cityList = appListString;
    }

    /**
     * Wraps cityList in single quotes, so an unset list prints as 'null'.
     */
    @Override
    public String toString() {
        return "CloudDtCityConfigBean{"
                + "version=" + version
                + ", cityList='" + cityList + '\''
                + '}';
    }
}
