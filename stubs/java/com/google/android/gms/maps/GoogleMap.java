// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap): the map's state (camera, markers,
// listeners), drawn by the fragment's MapCanvas.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<Marker> markers = new ArrayList<>();
    final MapCanvas canvas;
    private final UiSettings uiSettings;
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    boolean myLocationEnabled;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;

    GoogleMap(MapCanvas canvas) {
        this.canvas = canvas;
        uiSettings = new UiSettings(canvas);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Shows the device's last known position, which needs the location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        canvas.invalidate();
    }

    public void clear() {
        markers.clear();
        canvas.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        canvas.invalidate();
        return marker;
    }

    /** Moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = Math.max(0, Math.min(21, update.zoom));
        canvas.invalidate();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** False lets the map do its default: centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }
}
