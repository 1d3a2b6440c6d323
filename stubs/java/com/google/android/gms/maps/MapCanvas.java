// Part of the Google Maps stand-in: draws the markers on a plain background in Web Mercator
// projection, turns a tap into a marker click or a map click, and holds the zoom buttons.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Unlike a Google Maps view, no map tiles are drawn, only markers, their titles and the location
 * dot on a flat background.
 */
class MapCanvas extends FrameLayout {
    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout zoomControls;
    private final float density;

    MapCanvas(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xD8));
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton("+", 1));
        zoomControls.addView(zoomButton("-", -1));
        zoomControls.setVisibility(GONE);
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    private Button zoomButton(String text, final int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.target, map.zoom + step));
            }
        });
        return button;
    }

    void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /** Size of the whole world in pixels at the current zoom. */
    private double worldSize() {
        return 256 * density * Math.pow(2, map.zoom);
    }

    private PointF world(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        double x = (p.longitude + 180) / 360;
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new PointF((float) (x * worldSize()), (float) (y * worldSize()));
    }

    PointF toScreen(LatLng p) {
        PointF point = world(p);
        PointF centre = world(map.target);
        return new PointF(point.x - centre.x + getWidth() / 2f, point.y - centre.y + getHeight() / 2f);
    }

    LatLng fromScreen(float x, float y) {
        PointF centre = world(map.target);
        double wx = (centre.x + x - getWidth() / 2f) / worldSize();
        double wy = (centre.y + y - getHeight() / 2f) / worldSize();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
            }
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                // Each title is painted under its marker all the time, whereas Google Maps shows
                // it only in an info window.
                canvas.drawText(marker.getTitle(), p.x, p.y + paint.getTextSize(), paint);
            }
        }
        Location here = map.myLocationEnabled ? lastLocation() : null;
        if (here != null) {
            PointF p = toScreen(new LatLng(here.getLatitude(), here.getLongitude()));
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }

    private Location lastLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tap(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    /** A tap within a marker's image (or 24 dp of its point) clicks the marker, else the map. */
    private void tap(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            float half = icon != null ? icon.getWidth() / 2f : 24 * density;
            float top = icon != null ? p.y - icon.getHeight() : p.y - half;
            if (Math.abs(x - p.x) <= half && y >= top && y <= p.y + (icon != null ? 0 : half)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    // The default only centres the camera; Google Maps also opens the marker's
                    // info window.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.zoom));
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
