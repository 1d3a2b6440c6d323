/*
 * Runs the main activity under Robolectric with a user signed in by setUp and checks its tab
 * shell. The first test checks the four tab titles in order, switches to the square tab and
 * expects the choice recorded in App.mCurrentTab, then presses back twice: the first press only
 * shows the quit toast, the second finishes the screen. The second test sets App.mCurrentTab
 * before building the activity so it opens on the square tab, then checks the three pager pages
 * and the intents its header buttons start, which opened() reads in click order.
 */
package com.drabenor.xyzx;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.drabenor.xyzx.ui.square.AllServiceActivity;
import com.drabenor.xyzx.ui.square.SquareFragment;
import com.drabenor.xyzx.ui.square.movecar.BindCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /** Signed in through the backend stand-in, whose answer to the home tab then keeps the user signed in. */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.logIn("13800000000", "secret1");
    }

    @Test
    public void tabsAndBack() {
        // The activity writes the chosen tab into this App object, so reading it after the switch
        // shows the tab a later main screen will open on.
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the tab host and its tab widget exist before
        // they are read.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        FragmentTabHost host = a.getFragmentTabHost();
        assertEquals(4, host.getTabWidget().getTabCount());
        // Expected titles by tab index, 0 to 3, so index 2 is the square tab used below.
        int[] titles = {R.string.intelligence, R.string.main_dashboard, R.string.main_square, R.string.main_mine};
        for (int i = 0; i < titles.length; i++) {
            TextView title = host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_title);
            assertEquals(a.getString(titles[i]), title.getText().toString());
        }
        host.setCurrentTab(2);
        // FragmentTabHost commits its fragment transaction asynchronously on the main looper;
        // idling runs it, so the square fragment is attached and mCurrentTab is updated before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(2, app.mCurrentTab);
        // The fragment's tag is the tab's title string, so the square fragment is found by
        // R.string.main_square.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.main_square)) instanceof SquareFragment);
        // The first back press must only warn with the quit toast and leave the activity running;
        // only the second press finishes it.
        a.onBackPressed();
        assertEquals(a.getString(R.string.quit_our_application), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // the next main screen opens on the tab chosen last
        assertEquals(2, Robolectric.buildActivity(MainActivity.class).setup().get().getFragmentTabHost().getCurrentTab());
    }

    /** The square tab holds its three pages; the discovery feed's header opens the move-car, store and services screens. */
    @Test
    public void squarePagesAndHeader() {
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        // Set before the activity is built, so it opens on index 2, the square tab, without a
        // click.
        app.mCurrentTab = 2;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the square fragment's transaction run so its pager and header views can be found.
        ShadowLooper.idleMainLooper();
        ViewPager pages = a.findViewById(R.id.square_vp_content);
        assertEquals(3, pages.getAdapter().getCount());
        int[] titles = {R.string.discover, R.string.have_focuse, R.string.store_label};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(a.getString(titles[i]), pages.getAdapter().getPageTitle(i));
        }
        // Each click starts one activity and opened() takes the next one from the queue, so checks
        // must follow the clicks in the same order.
        a.findViewById(R.id.move_car).performClick();
        assertEquals("move_car", opened(app, BindCarActivity.class).getStringExtra("action"));
        a.findViewById(R.id.bind_store).performClick();
        // Both header buttons open BindCarActivity: move-car is told apart by an "action" extra,
        // store binding by the intent's action.
        assertEquals("ACTION_BIND_STORE", opened(app, BindCarActivity.class).getAction());
        a.findViewById(R.id.fuct_more).performClick();
        opened(app, AllServiceActivity.class);
        // Index 2 is the store page; idling lets the pager build it so its web view exists.
        pages.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertNotNull(a.findViewById(R.id.store_wb_view));
    }

    /**
     * Takes the next started activity from the application's queue, fails unless its class is the
     * expected screen, and returns it so callers can check extras or the action.
     */
    private static Intent opened(App app, Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
