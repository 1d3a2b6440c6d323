package com.drabenor.xyzx;

import android.support.v4.app.FragmentTabHost;

import com.drabenor.xyzx.constant.Constant;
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
        assertEquals(2, host.getTabWidget().getTabCount());
        host.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, app.mCurrentTab);
        a.onBackPressed();
        assertEquals(app.getString(R.string.quit_our_application), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
