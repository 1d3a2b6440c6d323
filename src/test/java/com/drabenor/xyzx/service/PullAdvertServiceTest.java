package com.drabenor.xyzx.service;

import android.app.Application;
import android.content.Intent;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullAdvertServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service as the splash screen starts it. */
    private void pull() {
        PullAdvertService.startAdvertService(app);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PullAdvertService.class, started).create().startCommand(0, 1);
    }

    private String stored() {
        return SpUtils.getAdvetiseUri(app, "advertise_uri");
    }

    /** The backend's first ad is downloaded from the file host and its path kept for the next start. */
    @Test
    public void downloadsTheAdAndStoresItsPath() throws Exception {
        Backend.start();
        pull();
        File ad = new File(app.getExternalFilesDir("advert"), "splash.png");
        Backend.until(() -> ad.getPath().equals(stored()));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/seed/ads/splash.png")), Files.readAllBytes(ad.toPath()));
    }

    /** No ad on the backend: the stored one is dropped, so the next start shows none. */
    @Test
    public void noAdClearsTheStoredOne() throws Exception {
        StubServer.start(null);
        SpUtils.saveAdvertiseUri(app, "advertise_uri", "/old/ad.png");
        pull();
        Backend.until(() -> stored().isEmpty());
        assertEquals("", stored());
    }
}
