// Stand-in for Google Maps (com.google.android.gms.maps.UiSettings): the map's controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private final MapCanvas canvas;

    UiSettings(MapCanvas canvas) {
        this.canvas = canvas;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        canvas.showZoomControls(enabled);
    }
}
