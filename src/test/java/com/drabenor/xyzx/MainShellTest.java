package com.drabenor.xyzx;

import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.ui.square.SquareFragment;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Test
    public void tabsAndBack() {
        App app = (App) org.robolectric.RuntimeEnvironment.getApplication();
        SpUtils.getInstance().saveValue(app, Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u1\",\"phone\":\"13800000000\"}");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        FragmentTabHost host = a.getFragmentTabHost();
        assertEquals(4, host.getTabWidget().getTabCount());
        int[] titles = {R.string.intelligence, R.string.main_dashboard, R.string.main_square, R.string.main_mine};
        for (int i = 0; i < titles.length; i++) {
            TextView title = host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_title);
            assertEquals(app.getString(titles[i]), title.getText().toString());
        }
        host.setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, app.mCurrentTab);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.main_square)) instanceof SquareFragment);
        a.onBackPressed();
        assertEquals(app.getString(R.string.quit_our_application), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // the next main screen opens on the tab chosen last
        assertEquals(2, Robolectric.buildActivity(MainActivity.class).setup().get().getFragmentTabHost().getCurrentTab());
    }
}
