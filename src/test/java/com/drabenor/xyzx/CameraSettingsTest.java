/*
 * Runs the camera's settings pages under Robolectric and checks each one both ways. First the page
 * must show the values held by the DeviceStub from setUp. Then a change made like a user's must
 * reach the camera, which is read back through camera.setting or camera.menu. The Android camera's
 * pages are reached through page(), from the home screen's settings hub. The Mini's pages are
 * reached through miniPage(), which switches SYSTEMTYPE to "Mini" before home opens. Several tests
 * settle after a write and check that the page still shows the new value.
 */
package com.drabenor.xyzx;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.ui.deviceset.CurrentDeviceInfoActivity;
import com.drabenor.xyzx.ui.deviceset.DeviceSettingActivity;
import com.drabenor.xyzx.ui.deviceset.DisPlaySettingActivity;
import com.drabenor.xyzx.ui.deviceset.DrivingSettingActivity;
import com.drabenor.xyzx.ui.deviceset.LinkSettingActivity;
import com.drabenor.xyzx.ui.deviceset.MiniSetActivity;
import com.drabenor.xyzx.ui.deviceset.MiniSystemSetActivity;
import com.drabenor.xyzx.ui.deviceset.RecordVideoActivity;
import com.drabenor.xyzx.ui.deviceset.VideoSetActivity;
import com.drabenor.xyzx.ui.deviceset.WlanSettingsActivity;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import stub.device.DeviceStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings pages of the Android camera the phone's Wi-Fi is on, from the home screen's
 * settings; the Mini's, from the dashboard: each shows the camera's values and a change
 * reaches the camera and is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    /**
     * The Robolectric application, used as the context for the SYSTEMTYPE write in miniPage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in setUp for every test; the tests read back what the pages wrote through setting,
     * menu, settingMode and paths.
     */
    private DeviceStub camera;

    @Before
    public void setUp() throws Exception {
        // Gives every test its own DeviceStub, which tearDown stops again.
        camera = CameraWifi.signedIn();
    }

    @After
    public void tearDown() {
        // the phone leaves the camera's Wi-Fi: later tests reach the camera through the backend
        DeviceStub.stop();
        // The spinner property is set by only one test. Clearing it here gives later tests
        // Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void displayBrightnessVolumeAndScreenOff() throws Exception {
        // a spinner tells of a selection as a phone's does: once, as it lays out a new one (not on each setSelection)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        DeviceSettingActivity hub = HomeScreensTest.click(Backend.home(), R.id.settingsMain, DeviceSettingActivity.class);
        DisPlaySettingActivity page;
        // as on a phone, the page lays out before the camera answers (the stand-in answers under its own lock)
        synchronized (camera) {
            page = HomeScreensTest.click(hub, R.id.display_setting, DisPlaySettingActivity.class);
        }
        SeekBar volume = page.findViewById(R.id.volume_seekabr);
        Spinner screenOff = page.findViewById(R.id.screen_save_time);
        // The page shows the camera's volume and screen-off choice only after its reply arrives,
        // so both are awaited together.
        Backend.until(() -> volume.getProgress() == 6 && screenOff.getSelectedItemPosition() == 2);
        assertEquals(5, ((SeekBar) page.findViewById(R.id.light_seekbar)).getProgress());
        // shown, not chosen: the camera is told nothing (a write stamps setDate)
        Backend.settle(800);
        // setDate still holds its starting value, which proves that only displaying the values
        // sent no write.
        assertEquals("1765000000000", camera.setting("setDate"));
        // Spinner position 3 is written to the camera as screenlock "15".
        screenOff.setSelection(3);
        Backend.until(() -> "15".equals(camera.setting("screenlock")));
        volume.setProgress(8);
        volume.setPressed(true);
        // setProgress alone counts as a change by code. The bar is marked pressed and
        // onStopTrackingTouch is called by hand, as when a drag ends.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        Backend.until(() -> "8".equals(camera.setting("volume")));
        // After settling, the bar must still show 8, so no later reply from the camera has moved
        // it back.
        Backend.settle(800);
        assertEquals(8, volume.getProgress());
    }

    @Test
    public void linkedFmAndBluetoothPhone() throws Exception {
        LinkSettingActivity page = page(R.id.linked_setting, LinkSettingActivity.class);
        CompoundButton fm = page.findViewById(R.id.fm_swh);
        // The FM switch starts off, and the Bluetooth row must be shown once the camera has
        // answered.
        Backend.until(() -> !fm.isChecked() && page.findViewById(R.id.rl_bt).isShown());
        press(fm);
        Backend.until(() -> "1".equals(camera.setting("fmstate")));
        Backend.settle(800);
        // The switch stays on after settling, so the page keeps the value that was written.
        assertEquals(true, fm.isChecked());
    }

    @Test
    public void drivingGSensorLevel() throws Exception {
        DrivingSettingActivity page = page(R.id.driving_setting, DrivingSettingActivity.class);
        RadioButton normal = page.findViewById(R.id.normal_driving_gsensor);
        Backend.until(normal::isChecked);
        press(page.findViewById(R.id.high_driving_gsensor));
        // The high G-sensor choice is written to drgsensorlevel as "20001".
        Backend.until(() -> "20001".equals(camera.setting("drgsensorlevel")));
        Backend.settle(800);
        assertEquals(true, ((RadioButton) page.findViewById(R.id.high_driving_gsensor)).isChecked());
    }

    @Test
    public void recordingLoopLength() throws Exception {
        RecordVideoActivity page = page(R.id.camera_record_setting, RecordVideoActivity.class);
        RadioButton three = page.findViewById(R.id.three_radio);
        // Waits for both the loop length and the quality choice that the camera reported.
        Backend.until(() -> three.isChecked() && ((RadioButton) page.findViewById(R.id.high_qulity)).isChecked());
        press(page.findViewById(R.id.five_radio));
        // Choosing the five-radio button writes record "5".
        Backend.until(() -> "5".equals(camera.setting("record")));
    }

    @Test
    public void deviceInfoWithDiskSizeAndUse() throws Exception {
        CurrentDeviceInfoActivity page = page(R.id.device_info, CurrentDeviceInfoActivity.class);
        Backend.until(() -> text(page, R.id.product_version_code).equals("V1.2.3"));
        assertEquals("29.8GB", text(page, R.id.device_disk_size));
        // three pictures of 223 bytes and three videos of 1704
        assertEquals("5.6KB", text(page, R.id.disk_used));
    }

    @Test
    public void hotspotNameKeyAndSwitch() throws Exception {
        WlanSettingsActivity page = page(R.id.wlan_settings_action, WlanSettingsActivity.class);
        CompoundButton hotspot = page.findViewById(R.id.switch_wlan);
        // The SSID and the switch state both come from the camera's reply, so they are awaited
        // together.
        Backend.until(() -> text(page, R.id.wlan_ssid).equals("XYZX-CAM-0001") && hotspot.isChecked());
        assertEquals("12345678", text(page, R.id.wlan_password));
        // Pressing the switch, which starts checked, turns the hotspot off, and apstate becomes
        // "0".
        press(hotspot);
        Backend.until(() -> "0".equals(camera.setting("apstate")));
    }

    @Test
    public void miniSystemSettingsParkingGuardFormatAndHeartbeat() throws Exception {
        // The controller is kept so the test can pause the page later.
        ActivityController<MiniSystemSetActivity> controller = miniPage(R.id.systemset_go, MiniSystemSetActivity.class);
        MiniSystemSetActivity page = controller.get();
        Backend.until(() -> ((RadioButton) page.findViewById(R.id.low_baohu)).isChecked()
                && ((RadioButton) page.findViewById(R.id.normal_linmin)).isChecked() && "heartbeat".equals(camera.settingMode()));
        press(page.findViewById(R.id.high_baohu));
        Backend.until(() -> "HIGH".equals(camera.menu("ParkingGuard")));
        press(page.findViewById(R.id.low_linmin));
        Backend.until(() -> "LEVEL0".equals(camera.menu("GSensor")));
        page.findViewById(R.id.format_sd).performClick();
        // Formatting only starts once the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the format, the camera lists no files.
        Backend.until(() -> camera.paths(false).isEmpty());
        // Pausing the page must switch the camera's setting mode to "exit".
        controller.pause();
        Backend.until(() -> "exit".equals(camera.settingMode()));
    }

    @Test
    public void miniVideoSoundAndResolution() throws Exception {
        VideoSetActivity page = miniPage(R.id.videoset_go, VideoSetActivity.class).get();
        // The sound switch and the video_eigthP choice both reflect the camera's menu.
        Backend.until(() -> ((CompoundButton) page.findViewById(R.id.voice_swh)).isChecked()
                && ((RadioButton) page.findViewById(R.id.video_eigthP)).isChecked());
        press(page.findViewById(R.id.video_sevenP));
        Backend.until(() -> "720P30".equals(camera.menu("VideoRes")));
        press(page.findViewById(R.id.voice_swh));
        Backend.until(() -> "OFF".equals(camera.menu("SoundRecord")));
    }

    /** A page of the Mini's settings, from the dashboard tab's Mini settings entry. */
    private <T extends Activity> ActivityController<T> miniPage(int row, Class<T> screen) throws Exception {
        // Written before Backend.home(), so home shows the Mini's dashboard.
        SpUtils.getInstance().saveValue(app, Constant.SYSTEMTYPE, "Mini");
        MainActivity main = Backend.home();
        // Tab 1 holds the Mini settings entry. settle lets its fragment attach before miniset_btn
        // is looked up.
        main.getFragmentTabHost().setCurrentTab(1);
        Backend.settle(200);
        MiniSetActivity hub = HomeScreensTest.click(main, R.id.miniset_btn, MiniSetActivity.class);
        hub.findViewById(row).performClick();
        // Builds the page from the intent the hub fired and returns the controller, so callers can
        // drive its lifecycle, such as pause.
        return Robolectric.buildActivity(screen, shadowOf(hub).getNextStartedActivity()).setup();
    }

    /**
     * Opens the settings hub from a fresh home screen, then the row's page, for the Android
     * camera.
     */
    private static <T extends Activity> T page(int row, Class<T> screen) throws Exception {
        DeviceSettingActivity hub = HomeScreensTest.click(Backend.home(), R.id.settingsMain, DeviceSettingActivity.class);
        return HomeScreensTest.click(hub, row, screen);
    }

    /** A tap by the user (the pages ignore changes made by code) */
    static void press(View button) {
        // The pressed state marks the click as the user's. It is cleared afterwards, so later
        // changes made by code still read as code.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    /**
     * The text of the page's TextView with this id.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
