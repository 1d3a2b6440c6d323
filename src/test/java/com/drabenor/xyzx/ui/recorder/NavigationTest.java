package com.drabenor.xyzx.ui.recorder;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.drabenor.xyzx.HttpCapture;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private HttpCapture http;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SpUtils.getInstance().saveValue(RuntimeEnvironment.getApplication(), Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u1\"}");
        http = new HttpCapture();
    }

    @After
    public void tearDown() {
        http.close();
    }

    /** The geocoder's answer for a tapped point becomes the destination: its address and the tapped longitude and latitude. */
    @Test
    public void tappedPointIsSentAsTheDestination() {
        http.route("/carwalk/device/navigation", "{\"errorCode\":1000}");
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("1 Harbour Road");
        activity.onRegeocodeSearched(new RegeocodeResult(
                new RegeocodeQuery(new LatLonPoint(22.5, 113.9), 500, "autonavi"), address), 1000);
        assertEquals("1 Harbour Road", ((EditText) activity.findViewById(R.id.navigation_seach)).getText().toString());
        View send = activity.findViewById(R.id.navigation_btn);
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        String request = http.await("/carwalk/device/navigation");
        assertTrue(request, request.contains("\"uuid\":\"u1\"") && request.contains("\"address\":\"1 Harbour Road\"")
                && request.contains("\"longitude\":\"113.9\"") && request.contains("\"latitude\":\"22.5\""));
        HttpCapture.until("the screen closed on success", activity::isFinishing);
    }
}
