/*
 * Stand-in for the Baidu location SDK's result class (com.baidu.location.BDLocation); the SDK
 * is not served here. It only carries what util.BaiduLBSUtil fills in from Android's own
 * location service: the address, the BD-09 coordinates and Baidu's result code.
 */
package com.baidu.location;

public class BDLocation {

    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private double latitude;
    private double longitude;
    private int locType;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** 61 GPS, 161 network, 62 failed */
    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }
}
