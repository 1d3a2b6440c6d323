package com.drabenor.xyzx;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.ui.adapter.DeviceVideoAdapter;
import com.drabenor.xyzx.ui.mine.localRes.ListofProductActivity;
import com.drabenor.xyzx.ui.mine.localRes.LocalAlbumOfMineActivity;
import com.drabenor.xyzx.ui.album.AlbumActivity;
import com.drabenor.xyzx.ui.album.VideoPlayActivity;
import com.drabenor.xyzx.utils.SpUtils;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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

    @Test
    public void savedPicturesAndDownloadedVideosShowInTheLocalAlbum() throws Exception {
        // SettingsContant reads the external storage folder once, while Robolectric makes one per test
        File pictures = new File(SettingsContant.DOWN_LOAD_PIC_RES), videos = new File(SettingsContant.DOWN_LOAD_VID_RES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().getParentFile().toPath());
        MainActivity main = HomeScreensTest.home();
        AlbumActivity album = HomeScreensTest.tile(main, R.string.picture_ablum, AlbumActivity.class);
        RecyclerView grid = album.findViewById(R.id.pic_recycler);
        DBHelperManager db = new DBHelperManager(app);
        Backend.until(() -> grid.getChildCount() == 5 && db.querItem("860000000000010", "IMG_20261215_181500", "albumPic") != null
                && db.querItem("860000000000010", "IMG_20261215_081000", "albumPic") != null);
        album.getRititle().performClick();
        grid.getChildAt(1).findViewById(R.id.iv_photo_checked_rl).performClick();
        grid.getChildAt(2).findViewById(R.id.iv_photo_checked_rl).performClick();
        album.findViewById(R.id.download_btn_album).performClick();
        Backend.until(() -> pictures.list() != null && pictures.list().length == 2);

        // a video, with the camera out of reach for a moment: the download is resumed once it answers again
        album.getTabLayout().getTabAt(1).select();
        RecyclerView list = album.findViewById(R.id.video_recycler);
        album.getRititle().performClick();
        list.getChildAt(1).findViewById(R.id.iv_photo_checked_rl).performClick();
        DeviceStub.stop();
        album.findViewById(R.id.download_btn_vid).performClick();
        Backend.settle(300);
        CameraWifi.start();
        File video = new File(videos, "VID_20261215_082000.mp4");
        Backend.until(() -> video.length() == new File("stubs/server/seed/camera/clip.mp4").length());
        assertEquals(Integer.valueOf(100), ((DeviceVideoAdapter) list.getAdapter()).getProgressDownloading().get("/sdcard/DCIM/Video/VID_20261215_082000.mp4"));

        // the local album (mine tab) lists both
        main.getFragmentTabHost().setCurrentTab(main.getFragmentTabHost().getTabWidget().getTabCount() - 1);
        Backend.settle(200);
        ListofProductActivity products = HomeScreensTest.click(main, R.id.devices_local_album, ListofProductActivity.class);
        RecyclerView rows = products.findViewById(R.id.list_product);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        LocalAlbumOfMineActivity local = Robolectric.buildActivity(LocalAlbumOfMineActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        assertEquals(new File(pictures, "IMG_20261215_181500.jpg").getPath(), firstFile(local.getmLocalPic()));
        assertEquals(video.getPath(), firstFile(local.getLocalVid()));
    }

    @Test
    public void miniDeletesFromTheListAndFromThePlayer() throws Exception {
        SpUtils.getInstance().saveValue(app, Constant.SYSTEMTYPE, "Mini");
        AlbumActivity album = HomeScreensTest.tile(HomeScreensTest.home(), R.string.picture_ablum, AlbumActivity.class);
        album.getTabLayout().getTabAt(1).select();
        RecyclerView list = album.findViewById(R.id.video_recycler);
        DBHelperManager db = new DBHelperManager(app);
        Backend.until(() -> list.getChildCount() == 4 && db.querItem("860000000000010", "FILE0002", "albumVideo") != null);
        album.getRititle().performClick();
        list.getChildAt(1).findViewById(R.id.iv_photo_checked_rl).performClick();
        album.findViewById(R.id.delete_btn_vid).performClick();
        Backend.until(() -> !camera.paths(false).contains("/SD/Normal/FILE0002.MP4") && list.getChildCount() == 2);

        list.getChildAt(1).findViewById(R.id.iv_image).performClick();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.delete_at_album).performClick();
        Backend.until(() -> !camera.paths(false).contains("/SD/Normal/FILE0001.MP4") && player.isFinishing());
    }

    private static String firstFile(Fragment page) {
        return String.valueOf(((ExpandableListView) page.getView().findViewById(R.id.pic_expand)).getExpandableListAdapter().getChild(0, 0));
    }

    private static String date(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_date)).getText().toString();
    }
}
