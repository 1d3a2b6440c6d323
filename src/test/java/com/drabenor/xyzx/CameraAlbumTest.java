package com.drabenor.xyzx;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.ui.album.AlbumActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Paths;

import stub.device.DeviceStub;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1-E5: the album of the dash cam the phone's Wi-Fi is on, from the home grid, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceStub camera;

    @Before
    public void setUp() throws Exception {
        StubServer.start(Paths.get("src/test/resources/seed/camera.json"));
        camera = CameraWifi.start();
        CameraWifi.join(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.logIn("13900000010", "secret10");
    }

    @Test
    public void picturesVideosAndLockedNewestFirstByDate() throws Exception {
        AlbumActivity album = HomeScreensTest.tile(HomeScreensTest.home(), R.string.picture_ablum, AlbumActivity.class);
        RecyclerView pictures = album.findViewById(R.id.pic_recycler);
        RecyclerView videos = album.findViewById(R.id.video_recycler);
        RecyclerView locked = album.findViewById(R.id.lock_video_container);
        Backend.until(() -> pictures.getChildCount() == 5 && videos.getChildCount() == 4 && locked.getChildCount() == 2);
        // newest day first, each day under its date
        assertEquals("2026-12-15", date(pictures, 0));
        assertEquals("2026-12-14", date(pictures, 3));
        assertEquals("2026-12-14", date(videos, 2));
        assertEquals("2026-12-15", date(locked, 0));
        // thumbnails are kept on the phone for the next time
        DBHelperManager db = new DBHelperManager(app);
        Backend.until(() -> db.querItem("860000000000010", "VID_20261215_082000", "albumVideo") != null
                && db.querItem("860000000000010", "IMG_20261215_081000", "albumPic") != null);
        assertTrue(new File(db.querItem("860000000000010", "VID_20261215_082000", "albumVideo").getThumbnail()).length() > 0);
    }

    private static String date(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_date)).getText().toString();
    }
}
