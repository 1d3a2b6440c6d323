/*
 * Signs in two seeded accounts and taps every home-grid tile and mine-tab row, checking that each
 * tap starts the expected activity and that this activity, built from the recorded intent,
 * inflates some layout. tile and click find and tap the target, then both hand off to opens, which
 * drives the main looper, pops the next started intent, compares its class and builds the screen.
 * Tab switches on the home activity decide which fragment's views findViewById reaches, so the
 * order of taps and tab changes matters.
 */
package com.drabenor.xyzx;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenor.xyzx.ui.SeachMiniActivity;
import com.drabenor.xyzx.ui.album.AlbumActivity;
import com.drabenor.xyzx.ui.deviceset.DeviceSettingActivity;
import com.drabenor.xyzx.ui.deviceset.MiniSetActivity;
import com.drabenor.xyzx.ui.ecall.base.WebViewActivity;
import com.drabenor.xyzx.ui.ecall.call.EcallAgreementActivity;
import com.drabenor.xyzx.ui.ecall.module.device.DeviceActivity;
import com.drabenor.xyzx.ui.mine.AboutDocActivity;
import com.drabenor.xyzx.ui.mine.UserGudieActivity;
import com.drabenor.xyzx.ui.mine.UserInfoActivity;
import com.drabenor.xyzx.ui.mine.localRes.ListofProductActivity;
import com.drabenor.xyzx.ui.preview.VideoActivity;
import com.drabenor.xyzx.ui.recharge.RechargeActivity;
import com.drabenor.xyzx.ui.recharge.WebActivity;
import com.drabenor.xyzx.ui.recorder.MyDeviceWarningActivity;
import com.drabenor.xyzx.ui.recorder.NavigationActivity;
import com.drabenor.xyzx.ui.recorder.PickPersonActivity;
import com.drabenor.xyzx.ui.recorder.TakeVideoAndImgActivity;
import com.drabenor.xyzx.ui.square.movecar.BindCarActivity;
import com.drabenor.xyzx.ui.track.TrackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen the home grid and the mine rows open starts and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gridAndMineRowsOpenTheirScreens() throws Exception {
        StubServer.start(Paths.get("src/test/resources/seed/home.json"));
        // Granted before any screen starts, so screens that ask for storage, camera or location
        // find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        // a camera with a display: album, capture, trips, navigation, pick-up
        Backend.logIn("13900000006", "secret6");
        MainActivity main = Backend.home();
        tile(main, R.string.picture_ablum, AlbumActivity.class);
        tile(main, R.string.capture_on_the_moment, TakeVideoAndImgActivity.class);
        tile(main, R.string.track_of_car, TrackActivity.class);
        tile(main, R.string.action_apply_navigation, NavigationActivity.class);
        tile(main, R.string.action_apply_access, PickPersonActivity.class);
        click(main, R.id.settingsMain, DeviceSettingActivity.class);
        click(main, R.id.deviceGroup, DeviceActivity.class);

        // Tab 3 holds the mine rows; settle lets its fragment attach before its views are looked
        // up.
        main.getFragmentTabHost().setCurrentTab(3);
        settle();
        click(main, R.id.mes_device_mine, DeviceActivity.class);
        click(main, R.id.devices_local_album, ListofProductActivity.class);
        click(main, R.id.device_set_mine, UserInfoActivity.class);
        click(main, R.id.img_avater, UserInfoActivity.class);
        click(main, R.id.car_service, WebActivity.class);
        click(main, R.id.helper_mine, UserGudieActivity.class);
        click(main, R.id.about_mine, AboutDocActivity.class);
        // add_device starts no screen; it switches the host to tab 1, whose dashboard buttons the
        // following taps use.
        main.findViewById(R.id.add_device).performClick();
        assertEquals(1, main.getFragmentTabHost().getCurrentTab());

        // the dashboard's buttons, the Mini DV entries among them
        settle();
        click(main, R.id.noNet_btn, SeachMiniActivity.class);
        click(main, R.id.miniset_btn, MiniSetActivity.class);
        click(main, R.id.pic_btn, AlbumActivity.class);
        click(main, R.id.settings_recorder_main, DeviceSettingActivity.class);
        click(main, R.id.recharge_recorder_main, RechargeActivity.class);
        click(main, R.id.device_warnings_ll, MyDeviceWarningActivity.class);
        click(main, R.id.scan_top_entry, BindCarActivity.class);
        main.getFragmentTabHost().setCurrentTab(0);

        // an e-call camera without an activated service: e-call asks for the agreement first
        Backend.logIn("13900000007", "secret7");
        // A new home activity for the second account, whose grid is searched for the e-call tiles.
        main = Backend.home();
        tile(main, R.string.e_call, EcallAgreementActivity.class);
        tile(main, R.string.real_time_preview, VideoActivity.class);
        main.getFragmentTabHost().setCurrentTab(3);
        settle();
        click(main, R.id.about_rescue_service, WebViewActivity.class);
    }

    /** Taps the home grid's tile of label, which opens screen: the screen, started. */
    static <T extends Activity> T tile(MainActivity main, int label, Class<T> screen) throws InterruptedException {
        RecyclerView grid = main.findViewById(R.id.rv_container);
        String text = main.getString(label);
        // Only the tiles the RecyclerView has laid out as children are searched; a tile not among
        // them ends in the AssertionError below.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Tiles are matched by the text of their tv_type label against the resource string, so
            // a changed label makes the tile unfindable.
            if (text.equals(((TextView) item.findViewById(R.id.tv_type)).getText().toString())) {
                item.performClick();
                return opens(screen);
            }
        }
        throw new AssertionError("no tile " + text);
    }

    /** Taps the view id of activity, which opens screen: the screen, started. */
    static <T extends Activity> T click(Activity activity, int id, Class<T> screen) throws InterruptedException {
        activity.findViewById(id).performClick();
        return opens(screen);
    }

    /**
     * Shared check for tile and click: the first settle lets the tap's work reach startActivity,
     * then getNextStartedActivity removes that intent. Each call therefore consumes exactly one
     * started screen, and a tap that started none leaves a null intent and fails the test.
     */
    private static <T extends Activity> T opens(Class<T> screen) throws InterruptedException {
        settle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents, so the target is built here from the same
        // intent, extras included, and set up to resumed.
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        ViewGroup content = opened.findViewById(android.R.id.content);
        // A non-empty android.R.id.content shows that setContentView put a layout in place.
        assertTrue(screen.getSimpleName() + " shows its layout", content.getChildCount() > 0);
        return opened;
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of a 10 ms real sleep and a 20 ms advance of the main looper's clock: about
        // 100 ms of wall time for other threads to post back, and 200 ms of delayed main-thread
        // tasks run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
