// Stand-in for AMap's search SDK (com.amap.api.services.geocoder.GeocodeSearch): the address of a
// point is that of the nearest place of the places file (stub.maps.SeedPlaces); none: the look-up
// fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import stub.maps.SeedPlaces;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        SeedPlaces.Place place = SeedPlaces.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        if (place == null) {
            throw new AMapException("no place known near " + query.getPoint().getLatitude() + "," + query.getPoint().getLongitude());
        }
        return new RegeocodeAddress(place.formatAddress());
    }

    /** Looks the point up and hands the answer to the listener on the main thread. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        RegeocodeAddress address;
        try {
            address = getFromLocation(query);
        } catch (AMapException e) {
            address = null;
        }
        final RegeocodeResult result = address == null ? null : new RegeocodeResult(query, address);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, result == null ? AMapException.CODE_NOT_FOUND : AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
