/*
 * Holds a coordinate pair plus province, city and district as strings, each starting empty;
 * setters ignore null, so a null argument keeps the previous value.
 */
package address;

/**
 * 地址（简化版）
 */
public class SimpleAddress {
    public String locationX = "";

    public String locationY = "";

    //省份
    public String province = "";

    //市
    public String city = "";

    //区
    public String district = "";

    public String getLocationX() {
        return locationX;
    }

    public void setLocationX(String locationX) {
        // A null argument is dropped, so the field keeps its empty-string default or last value;
        // the same rule holds in every setter below.
        if (locationX != null)
            this.locationX = locationX;
    }

    public String getLocationY() {
        return locationY;
    }

    public void setLocationY(String locationY) {
        if (locationY != null)
            this.locationY = locationY;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        if (province != null)
            this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        if (city != null)
            this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        if (district != null)
            this.district = district;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix unlike the field names, so locationX "1" prints as
        // mLocationX='1'.
        return "SimpleAddress{" +
                "mLocationX='" + locationX + '\'' +
                ", mLocationY='" + locationY + '\'' +
                ", mProvince='" + province + '\'' +
                ", mCity='" + city + '\'' +
                ", mDistrict='" + district + '\'' +
                '}';
    }
}
