/*
 * Exercises the jobs of the mine tab inside MainActivity against StubServer loaded from the seed
 * file: binding a device by QR code, opening served web pages, changing the avatar and nickname,
 * clearing the cache, browsing the local album and switching language. Each test signs in through
 * Backend and builds the next screen from the intent that the previous one recorded on the
 * application's shadow. Backend.until then polls until the background work shows up in the server
 * account, in the User stored in SpUtils, or in the views. The helpers mine, scan, choose and
 * openLocalAlbum bring the UI to each step. Gallery takes the place of the media store so that a
 * gallery pick resolves to a local file.
 */
package com.drabenor.xyzx.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.ui.mine.localRes.ListofProductActivity;
import com.drabenor.xyzx.ui.mine.localRes.LocalAlbumOfMineActivity;
import com.drabenor.xyzx.ui.ecall.store.DeviceStore;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's jobs from MainActivity against the backend stand-in on the sample seed. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /** the picture the phone's camera and gallery answer with */
    private static final Path PICTURE = Paths.get("stubs/server/seed/avatars/driver.png");
    /**
     * The Robolectric application, whose shadow records the activities and popup windows that the
     * screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to read the account fields that the flows are expected to change on the server.
     */
    private StubServer server;

    @Before
    public void backend() throws Exception {
        // The server is started again from the seed before each test, so every test begins from
        // the accounts as the seed defines them.
        server = StubServer.start(Paths.get("stubs/server/seed/seed.json"));
        // Granting both permissions up front lets the camera, gallery and storage steps proceed
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Bind by QR from home's empty state and from the mine tab; an unknown code shows its message. */
    @Test
    public void bindByScanFromHomeAndMine() throws Exception {
        // This account has no device yet, which is why home opens on its empty state.
        Backend.logIn("13800000031", "secret31");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> main.findViewById(R.id.emptyGroup).isShown());
        main.findViewById(R.id.addDeviceBtn).performClick();
        // An unknown code must leave the account unbound and raise the unknown-code toast.
        scan(main, "NO-SUCH-CODE");
        Backend.until(() -> "unknown QR code".equals(ShadowToast.getTextOfLatestToast()));
        Backend.settle(600); // the button takes one tap in 500 ms
        main.findViewById(R.id.addDeviceBtn).performClick();
        // After a known code is scanned, home switches to its content view and the server records
        // the device id for the account.
        scan(main, "DV4G0001");
        Backend.until(() -> main.findViewById(R.id.contentGroup).isShown());
        assertEquals("860000000000001", server.account("13800000031").device);

        Backend.logIn("13800000032", "secret32");
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> second.findViewById(R.id.emptyGroup).isShown());
        // On a second account the same scan starts from the device row of the mine tab rather than
        // from home.
        mine(second).findViewById(R.id.mes_device_mine).performClick();
        scan(second, "NO-SUCH-CODE");
        // Here the toast is compared with the string resource, so the check holds in whatever
        // language the resources resolve to.
        Backend.until(() -> second.getString(R.string.devices_qrcode_unknown).equals(ShadowToast.getTextOfLatestToast()));
        second.findViewById(R.id.mes_device_mine).performClick();
        scan(second, "EC4G0002");
        // The binding also updates the app's DeviceStore, which is polled before the server
        // account is checked.
        Backend.until(() -> "860000000000002".equals(DeviceStore.INSTANCE.getDevice().getDeviceId()));
        assertEquals("860000000000002", server.account("13800000032").device);
    }

    /** The car-service and user-guide rows open their pages, served by the stand-in. */
    @Test
    public void mineRowsOpenServedPages() throws Exception {
        Backend.logIn("13800000000", "secret1");
        MainActivity main = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.car_service).performClick();
        // shownUrl builds the web screen that the row started, and page fetches that URL from the
        // server to check its body.
        assertTrue(page(shownUrl(R.id.webView)).contains("Car service"));
        main.findViewById(R.id.helper_mine).performClick();
        assertTrue(page(shownUrl(R.id.web_of_rescure)).contains("User guide"));
    }

    /** A new avatar from the camera and from the gallery, uploaded and kept; nickname, shown and kept by the next avatar; cache cleared. */
    @Test
    public void profileAvatarNicknameAndCache() throws Exception {
        Backend.logIn("13800000000", "secret1");
        MainActivity main = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.device_set_mine).performClick();
        // The controller is kept so that the profile can later be paused and resumed, as it would
        // be when returning from the nickname screen.
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        UserInfoActivity info = profile.get();

        // The current picture is kept so the upload can be detected by the server's value
        // changing.
        String before = server.account("13800000000").picture;
        info.findViewById(R.id.setimglayout).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photograph).performClick();
        // Taking a photo starts the camera for a result, and its intent carries the output URI.
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the capture-path entry of the app's file provider: its external cache folder
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written to the file named by the URI's last path segment before the
        // result arrives, since the activity reads the photo from that file.
        Files.copy(PICTURE, new File(info.getExternalCacheDir(), output.getLastPathSegment()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The camera result carries no data intent; the activity works only from the output file.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Backend.until(() -> !before.equals(server.account("13800000000").picture));
        String fromCamera = server.account("13800000000").picture;
        // The stored User keeps its picture Base64-encoded, so it is decoded before being compared
        // with the server's value.
        Backend.until(() -> storedPicture().endsWith(fromCamera));

        info.findViewById(R.id.setnamelayout).performClick();
        UpdataNameActivity name = Robolectric.buildActivity(UpdataNameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // "Driver1" has no spaces and fewer than 12 characters, so it passes the form's rules and
        // is sent.
        name.<android.widget.EditText>findViewById(R.id.username_ed).setText("Driver1");
        name.findViewById(R.id.sureupdata).performClick();
        // The nickname screen finishes itself once the update has succeeded.
        Backend.until(name::isFinishing);
        assertEquals("Driver1", server.account("13800000000").username);
        profile.pause().resume(); // back on the profile: the new name, which a new avatar keeps
        assertEquals("Driver1", info.<TextView>findViewById(R.id.username).getText().toString());
        info.findViewById(R.id.setimglayout).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_from_album).performClick();
        // The permission result is delivered by hand under request code 0x01, and only after it
        // does the gallery pick intent appear.
        info.onRequestPermissionsResult(0x01, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Gallery is registered under the MediaStore authority, so the query on the picked image
        // URI returns PICKED's path.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Files.copy(PICTURE, Gallery.PICKED.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        Backend.until(() -> !fromCamera.equals(server.account("13800000000").picture));
        Backend.until(() -> storedPicture().endsWith(server.account("13800000000").picture));
        // The stored picture URL is fetched from the server, and a non-empty body shows the upload
        // was stored there.
        assertTrue(page(storedPicture()).length() > 0);
        // The avatar upload keeps the nickname changed earlier rather than replacing it with an
        // older value.
        assertEquals("Driver1", EncodeUtils.decodeBase64(SpUtils.getInstance().getUser(app).username));

        File cached = new File(app.getCacheDir(), "old.bin");
        // A 4096-byte file in the cache folder gives the clear-cache action something to delete.
        Files.write(cached.toPath(), new byte[4096]);
        info.findViewById(R.id.app_cached_cleared).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs after the confirm button of the dialog is tapped, so the file is polled
        // until it is gone.
        Backend.until(() -> !cached.exists());
        assertEquals(info.getString(R.string.clean_over), ShadowToast.getTextOfLatestToast());
    }

    /** Downloaded files in the local album: a Mini-only phone opens the Mini album; select, delete, select again. */
    @Test
    public void localAlbumAfterADownload() throws Exception {
        // DOWN_LOAD_PIC_RES is the folder of the other camera, and going two parents up gives the
        // storage root to reset.
        File pictures = new File(SettingsContant.DOWN_LOAD_PIC_RES);
        // SettingsContant reads the external storage folder once, while Robolectric makes one per test
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().getParentFile().toPath());
        File mini = new File(SettingsContant.DOWN_LOAD_MINI_PIC_RES);
        mini.mkdirs();
        // With only a file in the Mini folder present, the product list offers the Mini row, and
        // that row opens an album with the action "Mini".
        new File(mini, "IMG_20261201_080000.JPG").createNewFile();
        Backend.logIn("13800000000", "secret1");
        MainActivity main = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Mini", openLocalAlbum(main, true).getAction());

        pictures.mkdirs();
        // Two of these pictures share a date and the third has another, which gives the album two
        // date groups.
        for (String name : new String[]{"IMG_20261202_080000.jpg", "IMG_20261202_090000.jpg", "IMG_20261203_080000.jpg"}) {
            new File(pictures, name).createNewFile();
        }
        Intent xiaoyu = openLocalAlbum(main, false);
        LocalAlbumOfMineActivity album = Robolectric.buildActivity(LocalAlbumOfMineActivity.class, xiaoyu).setup().get();
        View page = album.getmLocalPic().getView();
        TextView count = album.findViewById(R.id.select_content_tx);
        album.findViewById(R.id.select_tx_local).performClick();
        check(page, 0);
        // Selecting the first picture and deleting it removes one file from disk, so three become
        // two.
        page.findViewById(R.id.delete_confirm).performClick();
        assertEquals(2, pictures.listFiles().length);
        album.findViewById(R.id.select_tx_local).performClick();
        check(page, 0);
        // Entering select mode again after deleting starts a fresh selection, so one tap shows a
        // count of 1.
        assertEquals(album.getString(R.string.number_of_selectd, 1), count.getText().toString());
    }

    /** Opens the local album row of the Mini (or of the other camera) from the mine tab; the album's intent. */
    private Intent openLocalAlbum(MainActivity main, boolean mini) {
        main.findViewById(R.id.devices_local_album).performClick();
        Activity list = Robolectric.buildActivity(ListofProductActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The Mini row is the one labelled with R.string.bell.
        String label = list.getString(R.string.bell);
        RecyclerView rows = list.findViewById(R.id.list_product);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // When mini is true this matches the bell row; when it is false it matches the first
            // row with any other label.
            if (mini == label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.product_list_name)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return shadowOf(app).getNextStartedActivity();
            }
        }
        // Reaching this point means the list had no row of the requested kind.
        throw new AssertionError("no row");
    }

    /** Taps the check box of the first group's picture at index. */
    private static void check(View page, int index) {
        ExpandableListView groups = page.findViewById(R.id.pic_expand);
        // The first group's only child is its GridView, built here through the adapter instead of
        // being read from the screen.
        GridView grid = (GridView) groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        // The item view is created by the grid's adapter, and a tap on its check box updates that
        // adapter's selection.
        grid.getAdapter().getView(index, null, grid).findViewById(R.id.local_grid_check).performClick();
    }

    /** The language chosen in the profile shows on every screen, MainActivity included; Chinese until one is chosen. */
    @Test
    public void chosenLanguageShowsOnEveryScreen() throws Exception {
        Backend.logIn("13800000000", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Before any language is chosen, the exit prompt of the first back press is in Chinese.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        main = choose(main, R.id.simple_english_rl);
        // Both texts have to be present and visible somewhere in the restarted window.
        assertTrue(shows(main.getWindow().getDecorView(), "Me") && shows(main.getWindow().getDecorView(), "My device"));
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        main = choose(main, R.id.simple_chinese_rl);
        assertTrue(shows(main.getWindow().getDecorView(), "我的") && shows(main.getWindow().getDecorView(), "我的设备"));
        main.findViewById(R.id.device_set_mine).performClick();
        Activity settings = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The profile screen opened after switching back also shows its texts in Chinese.
        assertTrue(shows(settings.getWindow().getDecorView(), "退出登录"));
    }

    /** Picks the language of row in the profile's language screen; the main screen it restarts, on its mine tab. */
    private MainActivity choose(MainActivity main, int row) {
        mine(main).findViewById(R.id.device_set_mine).performClick();
        Activity settings = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.language_select).performClick();
        Activity language = Robolectric.buildActivity(LanguageSelectedActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        language.findViewById(row).performClick();
        // Confirming the choice restarts MainActivity, and the started intent is used to build its
        // new instance.
        language.findViewById(R.id.confim_selected).performClick();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The new main screen is put on its mine tab, so the next choose call can reach the
        // profile row.
        return mine(Robolectric.buildActivity(MainActivity.class, restart).setup().get());
    }

    private static boolean shows(View v, String text) {
        // This is a depth-first search over the view tree for a shown TextView whose text equals
        // the given text exactly; text that is hidden or only partly equal does not count.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The phone's media store: the picture picked in the gallery is the row of every query. */
    public static class Gallery extends ContentProvider {
        /**
         * The file that every query of this provider points to, placed in the application's files
         * folder.
         */
        static final File PICKED = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query returns a fresh one-row cursor with only the DATA column, whatever the
            // URI, projection or selection.
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{PICKED.getPath()});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts store nothing and return no URI.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String storedPicture() {
        User user = SpUtils.getInstance().getUser(app);
        // Returns an empty string when no user or picture is stored, and otherwise the decoded
        // picture value.
        return user == null || user.picture == null ? "" : EncodeUtils.decodeBase64(user.picture);
    }

    private static MainActivity mine(MainActivity main) {
        // The mine tab is the last tab, at index count - 1.
        main.getFragmentTabHost().setCurrentTab(main.getFragmentTabHost().getTabWidget().getTabCount() - 1);
        // Waiting lets the tab's fragment be created before its views are looked up.
        Backend.settle(200);
        return main;
    }

    /** The QR scanner stand-in reads the code in front of the camera; its answer goes back to the caller. */
    private static void scan(Activity caller, String code) {
        Backend.settle(100);
        // The scanner activity takes its result from this system property, which is cleared
        // afterwards so that a later scan does not pick it up.
        System.setProperty("zxing.scan.result", code);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The tap must have started the QR scanner for a result before its answer is built.
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The scanner's result code and intent are handed back to the caller as its activity
        // result.
        shadowOf(caller).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        System.clearProperty("zxing.scan.result");
    }

    /** The page that the next screen started shows in its web view (by id). */
    public static String shownUrl(int webView) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class of the screen is loaded from the component name in the intent, so any activity
        // type can be built this way.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The URL checked is the one the web view loaded last.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    /** The body the stand-in serves at url. */
    public static String page(String url) throws Exception {
        // The \A delimiter makes the whole stream a single token, so next() returns the full body;
        // an empty body makes it throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
