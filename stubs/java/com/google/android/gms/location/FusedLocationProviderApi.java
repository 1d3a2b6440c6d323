// Stand-in for Google Play services (com.google.android.gms.location.FusedLocationProviderApi): the
// device's last position, the setting map.location (stub.maps.SeedPlaces); none: no position.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import stub.maps.SeedPlaces;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to " + LocationServices.API);
        }
        // The position comes from SeedPlaces, not the device; none gives null, and
        // getLocationAvailability then reports unavailable.
        double[] position = SeedPlaces.position();
        if (position == null) {
            return null;
        }
        Location last = new Location("fused");
        last.setLatitude(position[0]);
        last.setLongitude(position[1]);
        last.setTime(System.currentTimeMillis());
        return last;
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(getLastLocation(client) != null);
    }
}
