// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocation): a fix of the phone, with
// the address of the nearest place of the places file (stub.maps.SeedPlaces), or an error when
// the phone has no fix.
package com.amap.api.location;

import android.location.Location;

import stub.maps.SeedPlaces;

public class AMapLocation extends Location {
    /** the error code of a request that found no position */
    static final int ERROR_NO_FIX = 1;

    private final int errorCode;
    private final String errorInfo;
    private final SeedPlaces.Place place;

    AMapLocation(double[] position, SeedPlaces.Place place) {
        super("lbs");
        setLatitude(position[0]);
        setLongitude(position[1]);
        setTime(System.currentTimeMillis());
        this.place = place;
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        place = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return place == null || place.province == null ? "" : place.province;
    }

    public String getCity() {
        return place == null || place.city == null ? "" : place.city;
    }

    public String getDistrict() {
        return place == null || place.district == null ? "" : place.district;
    }

    /** the name of the place the phone is at */
    public String getAoiName() {
        return place == null || place.name == null ? "" : place.name;
    }

    public String getAddress() {
        return place == null ? "" : place.formatAddress();
    }

    public String getStreet() {
        return place == null || place.address == null ? "" : place.address;
    }

    public String getStreetNum() {
        return "";
    }

    public String getBuildingId() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public int getGpsAccuracyStatus() {
        return 1;
    }
}
