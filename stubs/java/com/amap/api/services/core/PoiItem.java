// Stand-in for AMap's search SDK (com.amap.api.services.core.PoiItem): a found place of the places
// file (stub.maps.SeedPlaces).
package com.amap.api.services.core;

import stub.maps.SeedPlaces;

public class PoiItem {
    private final SeedPlaces.Place place;

    public PoiItem(SeedPlaces.Place place) {
        this.place = place;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lng);
    }

    public String getTitle() {
        return text(place.name);
    }

    /** the address within its district */
    public String getSnippet() {
        return text(place.address);
    }

    public String getProvinceName() {
        return text(place.province);
    }

    public String getCityName() {
        return text(place.city);
    }

    /** the district's name */
    public String getAdName() {
        return text(place.district);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
