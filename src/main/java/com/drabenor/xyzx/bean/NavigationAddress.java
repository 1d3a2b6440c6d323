/*
 * Value object for one search hit: all five fields are final and set once by the constructor, with
 * getters only.
 */
package com.drabenor.xyzx.bean;

/**
 * 导航目的地：POI 搜索结果的一条
 */
public class NavigationAddress {
    private final double longitude;
    private final double latitude;
    private final String title;
    private final String desc;
    private final String address;

    /**
     * Takes longitude before latitude, the reverse of the usual lat/lng order, so check argument
     * order at call sites.
     */
    public NavigationAddress(double longitude, double latitude, String title, String desc, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.desc = desc;
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getAddress() {
        return address;
    }
}
