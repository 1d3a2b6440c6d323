/*
 * Drives the navigation, track and post-composer screens against map data loaded from seed files,
 * with location permissions granted and the phone's position fixed through system properties.
 * setUp sets the properties, starts a StubServer from maps.json and signs in; tearDown puts the
 * properties back. The first three tests reach their screen through tile(), which clicks a home
 * grid tile by its label and builds the activity that click started. Results are read from popup
 * windows, toasts, text views, the server's message log and the screens' log output.
 */
package com.drabenor.xyzx;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.drabenor.xyzx.ui.recorder.NavigationActivity;
import com.drabenor.xyzx.ui.recorder.NavigationHelpActivity;
import com.drabenor.xyzx.ui.square.MyLocationActivity;
import com.drabenor.xyzx.ui.square.ShareDynamicActivity;
import com.drabenor.xyzx.ui.track.GaodeMapActivity;
import com.drabenor.xyzx.ui.track.TrackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places, addresses and positions of the map stand-ins, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before setUp overwrites the property, so tearDown
     * can restore the value the run began with.
     */
    private final String places = System.getProperty("map.places");
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("map.places", "src/test/resources/seed/places.json");
        // The position is written as latitude,longitude, the same order as the LatLng the first
        // test passes to the map.
        System.setProperty("map.location", "22.5366,113.9731");
        // Both location permissions are granted up front, so the screens find them held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Kept in a field so tests can read the messages the server received.
        server = StubServer.start(Paths.get("src/test/resources/seed/maps.json"));
        Backend.logIn("13900000009", "secret9");
    }

    @After
    public void tearDown() {
        System.setProperty("map.places", places);
        // Cleared rather than restored, since no earlier value of map.location is kept.
        System.clearProperty("map.location");
    }

    /** A search without a match shows nothing; a tap gets the nearest address; a found place is sent to the car. */
    @Test
    public void navigationSendsAFoundPlaceToTheCar() {
        NavigationActivity nav = tile(Backend.home(), R.string.action_apply_navigation, NavigationActivity.class);
        EditText search = nav.findViewById(R.id.navigation_seach);
        // A query with no match: after settle(100), neither a suggestion popup nor a toast may
        // have appeared.
        search.setText("no such place");
        Backend.settle(100);
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertNull(ShadowToast.getLatestToast());

        // Calls the activity's map-click callback directly; the search field then gets the address
        // nearest that point.
        nav.onMapClick(new LatLng(22.5433, 114.0590)); // the map's tap
        Backend.until(() -> search.getText().toString().equals("广东省深圳市福田区福中三路1号"));

        // The field is emptied before the matching query is typed.
        search.setText("");
        search.setText("世界");
        Backend.until(() -> shadowOf(app).getLatestPopupWindow() != null);
        ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, rows.getAdapter().getCount());
        // Picks the second of the two suggestions; its address must replace the field's text.
        rows.performItemClick(null, 1, 1);
        assertEquals("广东省深圳市南山区留仙大道2199号", search.getText().toString());

        // Sending finishes the screen; the server log must then hold the navigate command with
        // device, address and coordinates, longitude first, and the whole log is the failure
        // message.
        nav.findViewById(R.id.navigation_btn).performClick();
        Backend.until(nav::isFinishing);
        assertTrue(server.messages().toString(), server.messages().contains(
                "Device 860000000000009: navigate to 广东省深圳市南山区留仙大道2199号 at 113.969,22.589"));
        nav.findViewById(R.id.help_btn).performClick();
        // The help button still starts its screen after the navigation screen has begun finishing.
        assertEquals(NavigationHelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a search without a match closed the suggestions, the next search shows them again. */
    @Test
    public void suggestionsComeBackAfterASearchWithoutMatch() {
        NavigationActivity nav = tile(Backend.home(), R.string.action_apply_navigation, NavigationActivity.class);
        EditText search = nav.findViewById(R.id.navigation_seach);
        search.setText("世界");
        Backend.until(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        search.setText("世界x");
        // One extra character makes the query match nothing, which must hide the popup; going back
        // to the matching query must show suggestions again.
        Backend.until(() -> !shadowOf(app).getLatestPopupWindow().isShowing());
        search.setText("世界");
        Backend.until(() -> shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The track tile lists the car's trips, newest first, and the car's address; a trip opens on the map with its path. */
    @Test
    @Config(qualifiers = "h1600dp") // room for the list below the map's 700 px
    public void trackListsTripsAndOpensOneOnTheMap() {
        Activity track = tile(Backend.home(), R.string.track_of_car, TrackActivity.class);
        RecyclerView list = track.findViewById(R.id.track_listview);
        Backend.until(() -> {
            // Each check advances the main looper by 20 ms so the list's loading and layout steps
            // can run until two rows are attached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 2;
        });
        // Row 0 must hold the newest trip, as the list is ordered newest first.
        assertEquals("2026-12-02 18:40", ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());
        // the car's last position (the seed's positions) by the address of the place nearest it
        TextView location = track.findViewById(R.id.locationtext);
        Backend.until(() -> location.getText().toString().equals("福中三路1号"));

        // Clicking a row starts GaodeMapActivity; building it from that intent passes the trip's
        // extras along.
        list.getChildAt(0).findViewById(R.id.itemparent).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GaodeMapActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(GaodeMapActivity.class, intent).setup();
        // the screen's log: the page of points it drew, then the end of the path after that page
        Backend.until(() -> ShadowLog.getLogsForTag("GoogleMapsActivity>>").toString().contains("END offset:400"));
        assertTrue(ShadowLog.getLogsForTag("GoogleMapsActivity>>").toString().contains(
                "result:113.9730:22.5365@114.0102:22.5398@114.0596:22.5434"));
    }

    /** The post composer's location is the phone's place; MyLocationActivity offers its city and its name. */
    @Test
    public void composerTakesThePlaceOfThePhone() {
        MainActivity main = Backend.home();
        // Index 2 is the square tab, which holds the post button.
        main.getFragmentTabHost().setCurrentTab(2); // the square
        // Gives the square fragment time to attach so fab_post exists.
        Backend.settle(100);
        main.findViewById(R.id.fab_post).performClick();
        Intent compose = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareDynamicActivity.class.getName(), compose.getComponent().getClassName());
        ShareDynamicActivity post = Robolectric.buildActivity(ShareDynamicActivity.class, compose).setup().get();
        TextView location = post.findViewById(R.id.location_tv);
        // Turning location on starts the lookup; the text then reads province and city joined to
        // the place name by a hyphen.
        post.findViewById(R.id.enable_or_disenable).performClick();
        Backend.until(() -> location.getText().toString().equals("广东省深圳市-世界之窗"));

        location.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the location click started, so it gets whatever extras the
        // composer sent.
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
        Backend.until(() -> "世界之窗".equals(((TextView) places.findViewById(R.id.location_fine)).getText().toString()));
        assertEquals("深圳市", ((TextView) places.findViewById(R.id.location_coarse)).getText().toString());
        places.findViewById(R.id.location_coarse).performClick();
        // Clicking the city sets the picker's result; receiveResult hands it back to the composer
        // with the same intent that started the picker, and the composer then shows only the city.
        shadowOf(post).receiveResult(intent, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        assertEquals("深圳市", location.getText().toString());
    }

    /** Taps the home tile with the label and starts the screen it opens. */
    private <T extends Activity> T tile(MainActivity main, int label, Class<T> screen) {
        // Only tiles the RecyclerView has attached are children, so a tile never laid out is not
        // found.
        RecyclerView grid = main.findViewById(R.id.rv_container);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (main.getString(label).equals(((TextView) item.findViewById(R.id.tv_type)).getText().toString())) {
                item.performClick();
                Intent intent = shadowOf(app).getNextStartedActivity();
                assertEquals(screen.getName(), intent.getComponent().getClassName());
                // Built from the started intent so the screen receives the extras the tile set.
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
        }
        // Reached when no attached tile shows the label.
        throw new AssertionError("no tile " + main.getString(label));
    }
}
