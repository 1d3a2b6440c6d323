// Stand-in for the Places SDK (com.google.android.libraries.places.api.net.PlacesClient): finds
// places in the places file (stub.maps.SeedPlaces), those whose name or address holds the text.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

import stub.maps.SeedPlaces;

public class PlacesClient {
    public PlacesClient(Context context) {
    }

    public interface Callback {
        void onPlaces(List<Place> places);

        void onError(String message);
    }

    /** Up to five places matching the query, with the given fields filled, handed over on the main thread. */
    public void findPlaces(String query, final List<Place.Field> fields, final Callback callback) {
        final List<Place> places = new ArrayList<>();
        for (SeedPlaces.Place p : SeedPlaces.matching(query)) {
            if (places.size() < 5) {
                places.add(new Place(fields.contains(Place.Field.NAME) ? p.name : null,
                        fields.contains(Place.Field.ADDRESS) ? p.formatAddress() : null,
                        fields.contains(Place.Field.LAT_LNG) ? new LatLng(p.lat, p.lng) : null));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPlaces(places);
            }
        });
    }
}
