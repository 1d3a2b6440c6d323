/*
 * Opens the main screen under Robolectric with a stored user and storage permission, then lets its
 * delayed version check reach the test backend. Accepting the upgrade dialog binds a directly
 * created download service and waits for the package in the app's downloads folder. It then
 * compares that package with the served seed file and checks the installer intent and its content
 * URI. Declining stores the refusal time, and a second open must raise no new dialog.
 */
package com.drabenor.xyzx.manager.update;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen checks the backend for a newer version 5 s after it opens. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Stores the logged-in user as JSON in preferences before any screen is built.
        SpUtils.getInstance().saveValue(app, Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u1\",\"phone\":\"13800000000\"}");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the screen and lets its 5 s pass. */
    private void open() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper's clock by 5 seconds, so work posted with that delay at open
        // time runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    private AlertDialog awaitDialog() throws InterruptedException {
        // The dialog appears only after the backend answers, so this waits for it instead of
        // checking once.
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void upgradeDownloadsTheNewVersionAndOpensItsInstaller() throws Exception {
        open();
        AlertDialog dialog = awaitDialog();
        assertEquals(dialog.getContext().getString(R.string.is_upgrade_confirm, "1.1.0"), shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // The message must be the size label, a decimal number of kilobytes, a blank line and the
        // release notes.
        assertTrue(message, message.matches(dialog.getContext().getString(R.string.new_version_size) + "[\\d.]+K\n\nFaster album downloads"));

        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Robolectric does no real binding, so binding to DownloadService is answered with this
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "xyzx-1.1.0.apk");
        Backend.until(apk::isFile);
        byte[] served = Files.readAllBytes(Paths.get("src/test/resources/seed/apk/xyzx-1.1.0.apk"));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The intent carries the APK MIME type and a content URI; querying that URI must report
        // the file name and its exact byte size.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads it through UpdateFileProvider
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("xyzx-1.1.0.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void notNowIsNotAskedAgainWithinADay() throws Exception {
        open();
        AlertDialog dialog = awaitDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending main-looper work, so the refusal handler finishes before its stored time is
        // read.
        ShadowLooper.idleMainLooper();
        long refused = SpUtils.getAppUpdateRefusedTime(app, "refused_time");
        assertTrue(Math.abs(System.currentTimeMillis() - refused) < 60_000);

        open();
        Backend.settle(1000);
        // The latest dialog must still be the declined one, proving the second open showed nothing
        // new.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
