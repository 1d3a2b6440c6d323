// Stand-in for AMap's search SDK (com.amap.api.services.geocoder.RegeocodeQuery): the point whose
// address is asked for.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    /** radius (metres) and latLonType are the caller's; the nearest place answers whatever they are */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
