package com.drabenor.xyzx.ui.deviceset;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Off the camera's Wi-Fi: from the home screen's settings entry, each page reads the camera
 * through the backend stand-in and sends its changes there as commands.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBackendTest {
    private static final String CAMERA = "860000000000011";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** The hub shows every row for a camera with a display; unbinding leaves home empty. */
    @Test
    public void hubUnbindsToTheEmptyHome() throws Exception {
        DeviceSettingActivity hub = hub("13900000011", "secret11");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.linked_setting).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.driving_setting).getVisibility());
        hub.findViewById(R.id.unbind_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(hub::isFinishing);
        assertEquals(main.getString(R.string.success_to_unbind_device), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> main.findViewById(R.id.emptyGroup).isShown());
    }

    /** Brightness, volume and screen-off time; a new screen-off time is read back. */
    @Test
    public void displayPage() throws Exception {
        DisPlaySettingActivity page = open(hub("13900000011", "secret11"), R.id.display_setting, DisPlaySettingActivity.class);
        Spinner screen = page.findViewById(R.id.screen_save_time);
        Backend.until(() -> screen.getSelectedItemPosition() == 2);
        assertEquals(6, ((SeekBar) page.findViewById(R.id.light_seekbar)).getProgress());
        assertEquals(4, ((SeekBar) page.findViewById(R.id.volume_seekabr)).getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the spinner lays out the backend's choice
        screen.setSelection(3, false);
        // the page may also send its first choice again as it opens: wait for the user's
        Backend.until(() -> {
            try {
                return "15".equals(settings().getString("screenlock"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** FM, Bluetooth phone (the camera has Bluetooth) and speech switches; FM off is read back. */
    @Test
    public void linkedPage() throws Exception {
        LinkSettingActivity page = open(hub("13900000011", "secret11"), R.id.linked_setting, LinkSettingActivity.class);
        Switch fm = page.findViewById(R.id.fm_swh);
        Backend.until(fm::isChecked);
        assertTrue(((Switch) page.findViewById(R.id.speech_recognition_swh)).isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_bt).getVisibility());
        tap(fm);
        sent();
        assertEquals(0, settings().getInt("fmstate"));
    }

    /** ADAS and the G-sensor levels; a driving level is read back. */
    @Test
    public void drivingPage() throws Exception {
        DrivingSettingActivity page = open(hub("13900000011", "secret11"), R.id.driving_setting, DrivingSettingActivity.class);
        RadioGroup driving = page.findViewById(R.id.driving_level);
        Backend.until(() -> driving.getCheckedRadioButtonId() == R.id.normal_driving_gsensor);
        assertTrue(((Switch) page.findViewById(R.id.adas_swh)).isChecked());
        tap(page.findViewById(R.id.high_driving_gsensor));
        sent();
        assertEquals(20001, settings().getInt("drgsensorlevel"));
    }

    /** Loop length and quality; a new loop length is read back by the page opened again. */
    @Test
    public void recordPage() throws Exception {
        DeviceSettingActivity hub = hub("13900000011", "secret11");
        RecordVideoActivity page = open(hub, R.id.camera_record_setting, RecordVideoActivity.class);
        RadioGroup loop = page.findViewById(R.id.time_group);
        Backend.until(() -> loop.getCheckedRadioButtonId() == R.id.five_radio);
        assertEquals(R.id.high_qulity, ((RadioGroup) page.findViewById(R.id.quilty_group)).getCheckedRadioButtonId());
        tap(page.findViewById(R.id.two_radio));
        sent();
        app.getSharedPreferences("recorder_settings", 0).edit().clear().commit();
        RadioGroup again = open(hub, R.id.camera_record_setting, RecordVideoActivity.class).findViewById(R.id.time_group);
        Backend.until(() -> again.getCheckedRadioButtonId() == R.id.two_radio);
    }

    /** The camera's hotspot name, key and state; turning it off is read back. */
    @Test
    public void hotspotPage() throws Exception {
        WlanSettingsActivity page = open(hub("13900000011", "secret11"), R.id.wlan_settings_action, WlanSettingsActivity.class);
        TextView ssid = page.findViewById(R.id.wlan_ssid);
        Backend.until(() -> "DV4G-0011".contentEquals(ssid.getText()));
        assertEquals("87654321", ((TextView) page.findViewById(R.id.wlan_password)).getText().toString());
        Switch hotspot = page.findViewById(R.id.switch_wlan);
        assertTrue(hotspot.isChecked());
        tap(hotspot);
        sent();
        assertEquals(0, settings().getInt("apstate"));
    }

    /** The device information the backend keeps, found without the serial number the app lacks. */
    @Test
    public void deviceInfoPage() throws Exception {
        CurrentDeviceInfoActivity page = open(hub("13900000011", "secret11"), R.id.device_info, CurrentDeviceInfoActivity.class);
        TextView disk = page.findViewById(R.id.device_disk_size);
        Backend.until(() -> "59.5G".contentEquals(disk.getText()));
        assertEquals("DV-4G-D", text(page, R.id.product_name));
        assertEquals("1.2.0", text(page, R.id.product_version_code));
        assertEquals("89860000000000000011", text(page, R.id.iccid_number));
        assertEquals("12.8G", text(page, R.id.disk_used));
    }

    /** The SIM's data plan; a camera without an ICCID gets its message. */
    @Test
    public void simPage() throws Exception {
        SimInfoActivity page = open(hub("13900000011", "secret11"), R.id.SIM_info, SimInfoActivity.class);
        TextView status = page.findViewById(R.id.status);
        Backend.until(() -> status.length() > 0);
        assertEquals("激活", status.getText().toString());
        assertEquals("9.50GB", text(page, R.id.remaining_trafficnum));
        assertEquals("2026-06-01", text(page, R.id.youxiaoqi));

        open(hub("13900000012", "secret12"), R.id.SIM_info, SimInfoActivity.class);
        Backend.until(() -> main.getString(R.string.no_iccid).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A command to a camera that is offline shows so, and the setting stays as it was. */
    @Test
    public void commandToAnOfflineCamera() throws Exception {
        RecordVideoActivity page = open(hub("13900000012", "secret12"), R.id.camera_record_setting, RecordVideoActivity.class);
        RadioGroup loop = page.findViewById(R.id.time_group);
        Backend.until(() -> loop.getCheckedRadioButtonId() == R.id.two_radio);
        tap(page.findViewById(R.id.five_radio));
        Backend.until(() -> main.getString(R.string.device_offline).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, settingsOf("860000000000012").getInt("record"));
    }

    private DeviceSettingActivity hub(String phone, String password) throws Exception {
        StubServer.start(Paths.get("src/test/resources/seed/device.json"));
        Backend.logIn(phone, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.settingsMain).isShown());
        return open(main, R.id.settingsMain, DeviceSettingActivity.class);
    }

    /** Runs the main looper with its clock moving (the home screen's coroutines) until done holds. */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        Backend.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    public static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        return open(from.findViewById(id), screen);
    }

    /** Clicks the view and starts the screen it asks for. */
    public static <T extends Activity> T open(View clicked, Class<T> screen) {
        clicked.performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private void sent() {
        Backend.until(() -> main.getString(R.string.send_ord_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JSONObject settings() throws Exception {
        return settingsOf(CAMERA);
    }

    /** The camera's settings as the backend answers them. */
    public static JSONObject settingsOf(String imei) throws Exception {
        try (InputStream in = new URL("http://server.example/carwalk/property/setting?imei=" + imei).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }
}
