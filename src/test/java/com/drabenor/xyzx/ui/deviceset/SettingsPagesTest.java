/*
 * Drives the device settings pages with no real server, routing their HTTP paths to canned answers
 * through HttpCapture. Before each test a user and a device (cpu1, sn1, im1) are saved in SpUtils;
 * the capture is closed after. On the server side the pages read /carwalk/property/setting and
 * send /carwalk/cmd/setting; on the camera side they use /GetSettings and /SetSettings. Each test
 * routes answers and builds a page, then waits with HttpCapture.until for the values to reach the
 * controls. It then taps a control and checks with await which request went out, and what SpUtils
 * cached or how the control went back.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.drabenor.xyzx.HttpCapture;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings pages map the camera's and the server's values to their controls and back. Off the
 * camera's Wi-Fi (its probe answers no "200") they use the server; on it, the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * A fresh capture per test; route adds answers by path, await returns a recorded request's
     * text.
     */
    private HttpCapture http;

    @Before
    public void setUp() throws Exception {
        SpUtils.getInstance().saveValue(RuntimeEnvironment.getApplication(), Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u1\"}");
        // deviceSn "sn1" is what the server request carries as serialnumber.
        SpUtils.getInstance().saveValue(RuntimeEnvironment.getApplication(), Constant.SHAREDPREFRENCE_DEVICEINFO,
                "{\"deviceId\":\"cpu1\",\"deviceSn\":\"sn1\",\"imei\":\"im1\"}");
        http = new HttpCapture();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones too, so no routes outlive their test.
        http.close();
    }

    private void onCameraWifi() {
        // Answering the probe with "200" turns the pages to the camera's paths.
        http.route("/NetType", "200");
    }

    @Test
    public void drivingLevelsMapBetweenCodesAndRadios() {
        // The test expects 20003 to show as low driving and 30002 as normal parking; drgsensor 1
        // hides the driving overlay and gsensor 0 shows the parking overlay.
        http.route("/carwalk/property/setting", "{\"errorCode\":1000,\"data\":{\"drgsensor\":1,\"gsensor\":0,"
                + "\"drgsensorlevel\":20003,\"gsensorlevel\":30002,\"setDate\":5}}")
                .route("/carwalk/cmd/setting", "{\"errorCode\":1000}");
        DrivingSettingActivity activity = Robolectric.buildActivity(DrivingSettingActivity.class).setup().get();
        // The property read is keyed by the stored device's serial number.
        assertTrue(http.await("/carwalk/property/setting").contains("serialnumber=sn1"));
        RadioGroup driving = activity.findViewById(R.id.driving_level);
        HttpCapture.until("the server's levels", () -> driving.getCheckedRadioButtonId() == R.id.low_driving_gsensor);
        assertEquals(R.id.normal_parking_gsensor, ((RadioGroup) activity.findViewById(R.id.parking_level)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parking_overlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.driving_overlay).getVisibility());

        // High driving is sent as code 20001.
        tap(activity.findViewById(R.id.high_driving_gsensor));
        assertTrue(http.await("/carwalk/cmd/setting").contains("\"cmd\":\"DRGSENSORLEVEL:20001\""));
        // The server's 1000 accepts the command, and the accepted level is then cached under
        // drgsensor_level.
        HttpCapture.until("the level saved", () -> (int) SpUtils.getDringValue(activity, "drgsensor_level", SpUtils.DataType.INTEGER) == 20001);
    }

    /** "15" holds a "5": the screen-off value still picks the 15-minute entry (position 3), which is what is cached. */
    @Test
    public void screenOffMinutesMapToSpinnerPositions() {
        http.route("/carwalk/property/setting", "{\"errorCode\":1000,\"data\":{\"brightness\":30,\"volume\":9,\"screenlock\":\"15\",\"setDate\":5}}");
        DisPlaySettingActivity activity = Robolectric.buildActivity(DisPlaySettingActivity.class).setup().get();
        Spinner screen = activity.findViewById(R.id.screen_save_time);
        HttpCapture.until("the server's values", () -> screen.getSelectedItemPosition() == 3);
        // Volume needs no mapping: 9 from the server is progress 9.
        assertEquals(9, ((SeekBar) activity.findViewById(R.id.volume_seekabr)).getProgress());
        assertEquals(3, (int) SpUtils.getDisplaySettings(activity, "screen_save", SpUtils.DataType.INTEGER));
    }

    /** On the camera's Wi-Fi the loop length goes to the camera as JSON, and what it confirms is cached. */
    @Test
    public void recordLengthIsPostedToTheCamera() {
        onCameraWifi();
        // The camera answers errorCode 0, not the server's 1000. record 5 selects five_radio, and
        // quality 1080 selects high_qulity.
        http.route("/GetSettings", "{\"errorCode\":0,\"data\":{\"record\":5,\"quality\":1080,\"setDate\":" + Long.MAX_VALUE + "}}")
                .route("/SetSettings", "{\"code\":200}");
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        RadioGroup time = activity.findViewById(R.id.time_group);
        HttpCapture.until("the camera's values", () -> time.getCheckedRadioButtonId() == R.id.five_radio);
        assertEquals(R.id.high_qulity, ((RadioGroup) activity.findViewById(R.id.quilty_group)).getCheckedRadioButtonId());

        tap(activity.findViewById(R.id.two_radio));
        // The recorded request lists its content type in brackets, then the body with the value
        // sent as the string "2".
        String post = http.await("/SetSettings");
        assertTrue(post, post.contains("[application/json; charset=utf-8]"));
        assertTrue(post, post.contains("\"key\":\"record\"") && post.contains("\"value\":\"2\""));
        // Cached only once the camera answers code 200.
        HttpCapture.until("the length saved", () -> (int) SpUtils.getRecordValue(activity, "recoder_cycle", SpUtils.DataType.INTEGER) == 2);
    }

    /** A refused hotspot change puts the switch back and closes the waiting dialog. */
    @Test
    public void refusedHotspotChangeIsUndone() {
        // apstate 0 starts the switch off. The command answer carries 1607 instead of 1000, which
        // the page treats as refused.
        http.route("/carwalk/property/setting", "{\"errorCode\":1000,\"data\":{\"apstate\":0,\"ssid\":\"cam-1\",\"apkey\":\"k1\",\"setDate\":5}}")
                .route("/carwalk/cmd/setting", "{\"errorCode\":1607}");
        WlanSettingsActivity activity = Robolectric.buildActivity(WlanSettingsActivity.class).setup().get();
        TextView ssid = activity.findViewById(R.id.wlan_ssid);
        HttpCapture.until("the server's values", () -> "cam-1".contentEquals(ssid.getText()));

        Switch hotspot = activity.findViewById(R.id.switch_wlan);
        tap(hotspot);
        // Tapping the off switch sends APSTATE:1.
        assertTrue(http.await("/carwalk/cmd/setting").contains("\"cmd\":\"APSTATE:1\""));
        // The dialog shown while the command waits; it must close when the refusal arrives.
        Dialog dialog = ShadowDialog.getLatestDialog();
        HttpCapture.until("the dialog closed", () -> !dialog.isShowing());
        assertFalse(hotspot.isChecked());
    }

    /** Recognition on hides the link page's overlay; a command the server or the camera does not take puts the switch back. */
    @Test
    public void linkSwitchFollowsWhatTheDeviceTakes() {
        // One answer serves both the server and the camera: fmstate 0 starts FM off, speechre 1
        // turns recognition on. The server's command route answers with an empty body.
        String settings = "{\"errorCode\":1000,\"data\":{\"fmstate\":0,\"speechre\":1,\"setDate\":" + Long.MAX_VALUE + "}}";
        http.route("/carwalk/property/setting", settings).route("/carwalk/cmd/setting", "");
        // First pass off the camera's Wi-Fi; second pass with the probe at "200" and SetSettings
        // answering code 500.
        for (boolean camera : new boolean[]{false, true}) {
            if (camera) {
                onCameraWifi();
                http.route("/GetSettings", settings).route("/SetSettings", "{\"code\":500}");
            }
            LinkSettingActivity activity = Robolectric.buildActivity(LinkSettingActivity.class).setup().get();
            Switch speech = activity.findViewById(R.id.speech_recognition_swh);
            HttpCapture.until("the device's values", speech::isChecked);
            assertEquals(View.GONE, activity.findViewById(R.id.overlay_view).getVisibility());
            Switch fm = activity.findViewById(R.id.fm_swh);
            tap(fm);
            // The switch turns on at once, before any answer, and only goes back once the answer
            // arrives.
            assertTrue(fm.isChecked());
            http.await(camera ? "/SetSettings" : "/carwalk/cmd/setting");
            HttpCapture.until("the switch back", () -> !fm.isChecked());
        }
    }

    /** Without a stored device, off the camera's Wi-Fi, each page closes its loading dialog. */
    @Test
    public void pagesWithoutAStoredDeviceCloseTheirDialog() {
        // Removes the device saved in setUp from the Constant.APPInfo preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.APPInfo, 0).edit()
                .remove(Constant.SHAREDPREFRENCE_DEVICEINFO).commit();
        for (Class<? extends BaseActivity> page : Arrays.asList(CurrentDeviceInfoActivity.class, LinkSettingActivity.class,
                RecordVideoActivity.class, DisPlaySettingActivity.class)) {
            Robolectric.buildActivity(page).setup();
            // The latest dialog right after setup is the page's loading dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            HttpCapture.until(page.getSimpleName() + "'s dialog closed", () -> !dialog.isShowing());
        }
    }

    /** The ICCID the camera reports is shown and cached. */
    @Test
    public void cameraIccidIsShown() {
        onCameraWifi();
        // The camera's /DeviceInfo answer has no errorCode, only data.
        http.route("/DeviceInfo", "{\"data\":{\"iccid\":\"89860012345678901234\",\"versionname\":\"2.1\"}}");
        CurrentDeviceInfoActivity activity = Robolectric.buildActivity(CurrentDeviceInfoActivity.class).setup().get();
        TextView iccid = activity.findViewById(R.id.iccid_number);
        // Waits on the version, which comes in the same answer as the ICCID.
        HttpCapture.until("the camera's info", () -> "2.1".contentEquals(((TextView) activity.findViewById(R.id.product_version_code)).getText()));
        assertEquals("89860012345678901234", iccid.getText().toString());
        // The same ICCID is cached under icc_id.
        assertEquals("89860012345678901234", SpUtils.getDeviceInfo(activity, "icc_id"));
    }

    /** Without the server the last SIM answer is shown: sizes in units, the date's day, the status by its number. */
    @Test
    public void cachedSimInfoShowsWhenTheServerFails() {
        // Only the cache is seeded; no SIM route is set, so the server request fails and the page
        // falls back to it.
        SpUtils.getInstance().saveValue(RuntimeEnvironment.getApplication(), SimInfoActivity.SIMINFO,
                "{\"remainUsage\":1048576,\"effectDate\":\"2024-05-01 08:00:00\",\"simStatus\":3}");
        SimInfoActivity activity = Robolectric.buildActivity(SimInfoActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        HttpCapture.until("the cached info", () -> status.length() > 0);
        assertEquals("激活", status.getText().toString());
        // 1048576 / 1024 / 1024 = 1.00, shown as "1.00MB".
        assertEquals("1.00MB", ((TextView) activity.findViewById(R.id.remaining_trafficnum)).getText().toString());
        // The date keeps only the part before the space.
        assertEquals("2024-05-01", ((TextView) activity.findViewById(R.id.youxiaoqi)).getText().toString());
    }

    /** The Mini DV's "key=value" menu lines set the sound switch and the resolution. */
    @Test
    public void miniVideoSettingsShowTheCameraMenu() {
        // The camera answers with "0" and "OK" lines, then "key=value" lines; routes match on part
        // of the request.
        http.route("value=enter", "0\nOK\n")
                .route("property=Camera.Menu.*", "0\nOK\nCamera.Menu.SoundRecord=ON\nCamera.Menu.VideoRes=1080P30\n");
        ActivityController<VideoSetActivity> controller = Robolectric.buildActivity(VideoSetActivity.class).setup();
        VideoSetActivity activity = controller.get();
        RadioGroup level = activity.findViewById(R.id.video_level);
        // VideoRes=1080P30 selects video_eigthP, and SoundRecord=ON turns voice_swh on.
        HttpCapture.until("the camera's menu", () -> level.getCheckedRadioButtonId() == R.id.video_eigthP);
        assertTrue(((Switch) activity.findViewById(R.id.voice_swh)).isChecked());
        // Ends the page's lifecycle while HttpCapture is still open, so any requests from pause or
        // destroy still get answers.
        controller.pause().stop().destroy();
    }

    /**
     * Holds the pressed state during the click, so a listener that checks isPressed sees a user's
     * tap rather than a change made in code.
     */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }
}
