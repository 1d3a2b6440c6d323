/*
 * Drives the camera's album and live-view screens under Robolectric, opened from the home grid
 * through HomeScreensTest.tile, and checks them against the DeviceStub that setUp takes from
 * CameraWifi.signedIn(). The screens load asynchronously, so every check polls with Backend.until,
 * which runs the main looper until the condition holds, and never sleeps. Actions are real clicks
 * on list rows and buttons. Results are read from the camera's file list, from files written to
 * the phone's download folders, from the thumbnail rows in DBHelperManager, or from the URL a
 * player was handed. tearDown stops the device stub after every test.
 */
package com.drabenor.xyzx;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.ui.adapter.DeviceVideoAdapter;
import com.drabenor.xyzx.ui.mine.localRes.ListofProductActivity;
import com.drabenor.xyzx.ui.mine.localRes.LocalAlbumOfMineActivity;
import com.drabenor.xyzx.ui.album.AlbumActivity;
import com.drabenor.xyzx.ui.album.DevicePictureFragment;
import com.drabenor.xyzx.ui.album.HelperGuideActivity;
import com.drabenor.xyzx.ui.album.VideoPlayActivity;
import com.drabenor.xyzx.ui.deviceset.DeviceBackendTest;
import com.drabenor.xyzx.ui.preview.VideoActivity;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.jzvd.JZVideoPlayer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.device.DeviceStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album of the dash cam the phone's Wi-Fi is on and its live view, from the home grid,
 * against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {
    /**
     * The Robolectric application, used as the context for DBHelperManager queries and SpUtils
     * writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in setUp for every test; tests read its file list through paths(false) to see
     * deletions reach the camera.
     */
    private DeviceStub camera;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with its own DeviceStub, which tearDown stops
        // again.
        camera = CameraWifi.signedIn();
    }

    @After
    public void tearDown() {
        // the phone leaves the camera's Wi-Fi: later tests reach the camera through the backend
        DeviceStub.stop();
    }

    /**
     * The camera's files appear in three lists: pictures, videos and locked videos.
     */
    @Test
    public void picturesVideosAndLockedNewestFirstByDate() throws Exception {
        AlbumActivity album = HomeScreensTest.tile(Backend.home(), R.string.picture_ablum, AlbumActivity.class);
        RecyclerView pictures = album.findViewById(R.id.pic_recycler);
        RecyclerView videos = album.findViewById(R.id.video_recycler);
        RecyclerView locked = album.findViewById(R.id.lock_video_container);
        // The three lists fill from separate camera replies, so the test waits for all three row
        // counts together before it reads any row.
        Backend.until(() -> pictures.getChildCount() == 5 && videos.getChildCount() == 4 && locked.getChildCount() == 2);
        // newest day first, each day under its date
        assertEquals("2026-12-15", date(pictures, 0));
        // Row 3 of the pictures still carries the earlier day than row 0, so rows run from the
        // newest day down.
        assertEquals("2026-12-14", date(pictures, 3));
        assertEquals("2026-12-14", date(videos, 2));
        assertEquals("2026-12-15", date(locked, 0));
        // thumbnails are kept on the phone for the next time
        DBHelperManager db = new DBHelperManager(app);
        // Thumbnails are cached after the lists show. querItem(device id, file name, kind) returns
        // null until the row exists, so both kinds are polled.
        Backend.until(() -> db.querItem("860000000000010", "VID_20261215_082000", "albumVideo") != null
                && db.querItem("860000000000010", "IMG_20261215_081000", "albumPic") != null);
        // The cached row must point to a real, non-empty image file. A row whose thumbnail was
        // never written fails here.
        assertTrue(new File(db.querItem("860000000000010", "VID_20261215_082000", "albumVideo").getThumbnail()).length() > 0);
    }

    @Test
    public void savedPicturesAndDownloadedVideosShowInTheLocalAlbum() throws Exception {
        // SettingsContant reads the external storage folder once, while Robolectric makes one per test
        File pictures = new File(SettingsContant.DOWN_LOAD_PIC_RES), videos = new File(SettingsContant.DOWN_LOAD_VID_RES);
        // Pointing this test's external storage at the grandparent of the picture folder makes the
        // paths fixed earlier in SettingsContant fall inside this test's storage.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().getParentFile().toPath());
        // and files that earlier tests saved there stay: the album starts empty
        for (File dir : new File[]{pictures, videos}) {
            // listFiles returns null while the folder does not exist yet; the loop condition
            // covers that case.
            File[] old = dir.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
        }
        MainActivity main = Backend.home();
        AlbumActivity album = HomeScreensTest.tile(main, R.string.picture_ablum, AlbumActivity.class);
        RecyclerView grid = album.findViewById(R.id.pic_recycler);
        DBHelperManager db = new DBHelperManager(app);
        // Waits for both picture thumbnails as well as the five rows, so the rows are complete
        // before any of them is ticked.
        Backend.until(() -> grid.getChildCount() == 5 && db.querItem("860000000000010", "IMG_20261215_181500", "albumPic") != null
                && db.querItem("860000000000010", "IMG_20261215_081000", "albumPic") != null);
        // Rows 1 and 2 are ticked only after getRititle() is clicked, and download_btn_album saves
        // exactly those two. That is why the folder must end up holding two files.
        album.getRititle().performClick();
        grid.getChildAt(1).findViewById(R.id.iv_photo_checked_rl).performClick();
        grid.getChildAt(2).findViewById(R.id.iv_photo_checked_rl).performClick();
        album.findViewById(R.id.download_btn_album).performClick();
        // list() is null until the download creates the folder, hence the null check before the
        // length.
        Backend.until(() -> pictures.list() != null && pictures.list().length == 2);

        // a video, with the camera out of reach for a moment: the download is resumed once it answers again
        album.getTabLayout().getTabAt(1).select();
        RecyclerView list = album.findViewById(R.id.video_recycler);
        album.getRititle().performClick();
        list.getChildAt(1).findViewById(R.id.iv_photo_checked_rl).performClick();
        // Stopping the stub before the download click makes the first attempt fail. settle(300)
        // lets that failure run on the looper before CameraWifi.start() brings a camera back.
        DeviceStub.stop();
        album.findViewById(R.id.download_btn_vid).performClick();
        Backend.settle(300);
        CameraWifi.start();
        File video = new File(videos, "VID_20261215_082000.mp4");
        // The download counts as done once the local file is exactly as long as clip.mp4, the clip
        // that plays() also expects from the camera.
        Backend.until(() -> video.length() == new File("stubs/server/seed/camera/clip.mp4").length());
        // The adapter's progress map is keyed by the path on the camera, not the phone's path, and
        // must reach 100 for this file.
        assertEquals(Integer.valueOf(100), ((DeviceVideoAdapter) list.getAdapter()).getProgressDownloading().get("/sdcard/DCIM/Video/VID_20261215_082000.mp4"));
        // it now plays from the phone
        list.getChildAt(1).findViewById(R.id.iv_image).performClick();
        // getNextStartedActivity returns the intent the row click fired. Building
        // VideoPlayActivity from it opens the player as the app would.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        // Once downloaded, the video plays from its local file path instead of a camera URL.
        assertEquals(video.getPath(), ((VDVideoPlayerStandard) player.findViewById(R.id.video_player)).getCurrentUrl());

        // the local album (mine tab) lists both
        main.getFragmentTabHost().setCurrentTab(main.getFragmentTabHost().getTabWidget().getTabCount() - 1);
        Backend.settle(200);
        ListofProductActivity products = HomeScreensTest.click(main, R.id.devices_local_album, ListofProductActivity.class);
        RecyclerView rows = products.findViewById(R.id.list_product);
        // A click on the first product row starts the local album, which the next line builds from
        // the started intent.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        LocalAlbumOfMineActivity local = Robolectric.buildActivity(LocalAlbumOfMineActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        // firstFile reads child (0, 0) of the page's expandable list. The picture named 181500 is
        // expected there, ahead of the one named 081000.
        assertEquals(new File(pictures, "IMG_20261215_181500.jpg").getPath(), firstFile(local.getmLocalPic()));
        assertEquals(video.getPath(), firstFile(local.getLocalVid()));
    }

    /**
     * The Mini's album, where files carry names like FILE0002 and deletion runs both from the list
     * and from the player.
     */
    @Test
    public void miniDeletesFromTheListAndFromThePlayer() throws Exception {
        // SYSTEMTYPE must be written before Backend.home(), so the screens opened afterwards take
        // the Mini's path.
        SpUtils.getInstance().saveValue(app, Constant.SYSTEMTYPE, "Mini");
        AlbumActivity album = HomeScreensTest.tile(Backend.home(), R.string.picture_ablum, AlbumActivity.class);
        album.getTabLayout().getTabAt(1).select();
        RecyclerView list = album.findViewById(R.id.video_recycler);
        DBHelperManager db = new DBHelperManager(app);
        Backend.until(() -> list.getChildCount() == 4 && db.querItem("860000000000010", "FILE0002", "albumVideo") != null);
        album.getRititle().performClick();
        list.getChildAt(1).findViewById(R.id.iv_photo_checked_rl).performClick();
        album.findViewById(R.id.delete_btn_vid).performClick();
        // Waits for both effects of the delete: the camera no longer lists the file, and the list
        // has dropped from 4 rows to 2.
        Backend.until(() -> !camera.paths(false).contains("/SD/Normal/FILE0002.MP4") && list.getChildCount() == 2);

        // After the delete, row 1 opens the player. Its own delete button must remove FILE0001
        // from the camera and close the player.
        list.getChildAt(1).findViewById(R.id.iv_image).performClick();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.delete_at_album).performClick();
        Backend.until(() -> !camera.paths(false).contains("/SD/Normal/FILE0001.MP4") && player.isFinishing());
    }

    @Test
    public void playsALockedVideoStreamedFromTheCamera() throws Exception {
        AlbumActivity album = HomeScreensTest.tile(Backend.home(), R.string.picture_ablum, AlbumActivity.class);
        // Tab 2 holds the locked videos.
        album.getTabLayout().getTabAt(2).select();
        RecyclerView locked = album.findViewById(R.id.lock_video_container);
        Backend.until(() -> locked.getChildCount() == 2);
        locked.getChildAt(1).findViewById(R.id.iv_image).performClick();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        plays(player.findViewById(R.id.video_player));
    }

    /** The live view plays the camera's stream. */
    @Test
    public void liveViewPlaysTheCamerasStream() throws Exception {
        // Signs in to the backend first, which none of the album tests do, before the live-view
        // tile is opened.
        Backend.logIn("13900000011", "secret11");
        VideoActivity live = HomeScreensTest.tile(Backend.home(), R.string.real_time_preview, VideoActivity.class);
        plays(live.findViewById(R.id.live_player));
    }

    /** Off the camera's Wi-Fi the album shows that it is not connected, with the way to the connect guide and its hotspot switch. */
    @Test
    public void offTheCamerasWifiTheAlbumShowsItsNotConnected() throws Exception {
        CameraWifi.join(false);
        // The flag is static and keeps its value across tests in the same JVM, so it is set here
        // before the album opens.
        DevicePictureFragment.isFirstGoConnect = true;
        AlbumActivity album = HomeScreensTest.tile(Backend.home(), R.string.picture_ablum, AlbumActivity.class);
        View notConnected = album.getDevicePictureFragment().getView().findViewById(R.id.net_failed);
        Backend.until(notConnected::isShown);
        HelperGuideActivity guide = HomeScreensTest.click(album, R.id.wlan_net_connected, HelperGuideActivity.class);
        // the guide's hotspot switch turns the camera's hotspot on through the backend, which then holds it
        guide.findViewById(R.id.wifi_ap).performClick();
        Backend.until(() -> guide.getString(R.string.settings_change_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, DeviceBackendTest.settingsOf("860000000000010").getInt("apstate"));
    }

    /** The player streams the camera's video from the device stand-in. */
    private static void plays(VDVideoPlayerStandard player) throws Exception {
        // Fetches whatever URL the player was given. try-with-resources closes the response.
        try (Response stream = new OkHttpClient().newCall(new Request.Builder().url(String.valueOf(player.getCurrentUrl())).build()).execute()) {
            // The whole body must match clip.mp4 byte for byte, so a truncated or different stream
            // fails.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/seed/camera/clip.mp4")), stream.body().bytes());
        }
        // started on it (it plays once the screen's surface is there, which this host draws none of)
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
    }

    /**
     * Returns child (0, 0) of the page's pic_expand list as a string. The page's view must exist
     * and its first group must have at least one child.
     */
    private static String firstFile(Fragment page) {
        return String.valueOf(((ExpandableListView) page.getView().findViewById(R.id.pic_expand)).getExpandableListAdapter().getChild(0, 0));
    }

    /**
     * Reads item_date of a laid-out row. getChildAt only sees attached rows, so row must be on
     * screen.
     */
    private static String date(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_date)).getText().toString();
    }
}
