// Stand-in for the Places SDK (com.google.android.libraries.places.api.Places).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    public static PlacesClient createClient(Context context) {
        // Needs no prior Places.initialize call, unlike the SDK.
        return new PlacesClient(context);
    }
}
