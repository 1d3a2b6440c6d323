// Stand-in for the Places SDK (com.google.android.libraries.places.api.net.PlacesClient): finds
// places by name with the platform's Geocoder.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {
    private final Geocoder geocoder;

    public PlacesClient(Context context) {
        geocoder = new Geocoder(context);
    }

    public interface Callback {
        void onPlaces(List<Place> places);

        void onError(String message);
    }

    /** Up to five places matching the query, with the given fields filled, handed over on the main thread. */
    public void findPlaces(String query, final List<Place.Field> fields, final Callback callback) {
        try {
            deliver(places(geocoder.getFromLocationName(query, 5), fields), null, callback);
        } catch (IOException e) {
            deliver(null, e.toString(), callback);
        }
    }

    private static List<Place> places(List<Address> addresses, List<Place.Field> fields) {
        List<Place> places = new ArrayList<>();
        for (Address a : addresses != null ? addresses : new ArrayList<Address>()) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                line.append(i == 0 ? "" : ", ").append(a.getAddressLine(i));
            }
            String name = a.getFeatureName() != null ? a.getFeatureName() : line.toString();
            places.add(new Place(fields.contains(Place.Field.NAME) ? name : null,
                    fields.contains(Place.Field.ADDRESS) ? line.toString() : null,
                    fields.contains(Place.Field.LAT_LNG) && a.hasLatitude() && a.hasLongitude()
                            ? new LatLng(a.getLatitude(), a.getLongitude()) : null));
        }
        return places;
    }

    private static void deliver(final List<Place> places, final String error, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (places != null) {
                    callback.onPlaces(places);
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
