/*
 * Launches the splash activity with stored state set through SpUtils and checks where it goes and
 * when, advancing main-looper time with idleFor. Without FIRST_INSTALL it opens the tutorial at
 * once; with FIRST_INSTALL and a stored user it starts PullAdvertService and opens the main screen
 * after about 1.5 s; with a stored advert path it shows the advert with a skip countdown and then
 * opens login. next() reads started activities from the application's queue, one per call.
 */
package com.drabenor.xyzx;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.service.PullAdvertService;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Consumes one started activity; null when nothing is queued.
     */
    private String next() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** First run: the tutorial opens at once. */
    @Test
    public void firstRunOpensTutorial() {
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TutorialActivity.class.getName(), next());
        assertTrue(splash.isFinishing());
    }

    /** With no stored ad the splash waits 1.5 s, asks for the next ad, then opens the main screen of a stored user. */
    @Test
    public void withoutAdWaitsThenOpensMainForStoredUser() {
        // FIRST_INSTALL marks the app as run before; the stored user JSON gives the splash a
        // signed-in user.
        SpUtils.saveAdvertiseUri(app, Constant.FIRST_INSTALL, "1");
        SpUtils.getInstance().saveValue(app, Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u-1\",\"phone\":\"13800000000\"}");
        launch();
        // At 1400 ms nothing has opened yet, but the advert service has started; 200 ms more (1600
        // ms in all) must open the main screen, so the wait ends between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(next());
        assertEquals(PullAdvertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), next());
    }

    /** Leaving and coming back before the 1.5 s are up opens the main screen once. */
    @Test
    public void pauseAndResumeOpensMainOnce() {
        SpUtils.saveAdvertiseUri(app, Constant.FIRST_INSTALL, "1");
        SpUtils.getInstance().saveValue(app, Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u-1\",\"phone\":\"13800000000\"}");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and resuming at 1000 ms; after 3 s more exactly one MainActivity was started and
        // the queue is then empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), next());
        assertNull(next());
    }

    /** A stored ad shows with a 5 s skip countdown and then login; skip leaves at once. */
    @Test
    public void storedAdCountsDownToLogin() throws Exception {
        File ad = new File(app.getExternalFilesDir("advert"), "splash.png");
        // The seed image is copied into the app's external advert folder, and its path is stored
        // under advertise_uri.
        Files.copy(Paths.get("src/test/resources/seed/ads/splash.png"), ad.toPath());
        SpUtils.saveAdvertiseUri(app, Constant.FIRST_INSTALL, "1");
        SpUtils.saveAdvertiseUri(app, "advertise_uri", ad.getPath());
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        TextView skip = splash.findViewById(R.id.skip_icon);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.advert_img).getVisibility());
        // The skip label is jump_left, then 4 or 5 depending on whether a tick has run, then "s)";
        // Pattern.quote keeps the prefix literal.
        assertTrue(skip.getText().toString().matches(java.util.regex.Pattern.quote(splash.getString(R.string.jump_left)) + "[45]s\\)"));
        // Nothing has opened after 3 s; 2 s more, 5 s in all, must open login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), next());

        // A second launch finds the same stored advert; clicking skip must open login without
        // waiting.
        splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.skip_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), next());
    }
}
