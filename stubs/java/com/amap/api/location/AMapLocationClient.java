// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClient): started, it hands
// its listener the phone's position, the setting map.location, on the main thread (once, or every
// interval of its option until stopped); none set: a fix error, as on a phone without a fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stub.maps.SeedPlaces;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            double[] position = SeedPlaces.position();
            AMapLocation fix = position == null
                    ? new AMapLocation(AMapLocation.ERROR_NO_FIX, "no position fix")
                    : new AMapLocation(position, SeedPlaces.nearest(position[0], position[1]));
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(fix);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
