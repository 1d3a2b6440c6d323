/*
 * Drives the first-run tutorial under Robolectric. The pager must hold three pages, its indicators
 * must follow the current page, and start on the last page must store the first-install flag, open
 * login and finish the tutorial.
 */
package com.drabenor.xyzx;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /** Three pages with their indicators; start stores the first-install flag and opens login. */
    @Test
    public void startOnLastPageOpensLogin() {
        // setup() takes the activity through create, start and resume, so its views and pager
        // listener exist before the checks.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(tutorial.findViewById(R.id.ivIndicator1).isSelected());
        // Jumping straight to index 2 must move the selection from the first indicator to the
        // third, not add to it.
        pager.setCurrentItem(2);
        assertTrue(tutorial.findViewById(R.id.ivIndicator3).isSelected());
        assertFalse(tutorial.findViewById(R.id.ivIndicator1).isSelected());

        tutorial.findViewById(R.id.tutorial_start).performClick();
        assertEquals("1", SpUtils.getAdvetiseUri(tutorial, Constant.FIRST_INSTALL));
        // Robolectric records started activities instead of launching them, so this takes the
        // intent sent by the start button.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
