/*
 * Robolectric tests of FillStoreProfileActivity, each started with the STORE_CODE extra S10001.
 * The first test runs a full sign-up against a StubServer from Backend.start. It fills in the
 * store name and phone, asks for an SMS code, types in the code that Backend.code gets from the
 * server, and submits. It then checks the result code, the next activity started, the user stored
 * through SpUtils, and the account name the server holds. The second test opens the avatar picker,
 * chooses the album, grants the permission by hand, and returns a media URI. It checks that the
 * activity stays open.
 */
package com.drabenor.xyzx.ui.square.store;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FillStoreProfileActivityTest {
    /**
     * The Robolectric application, used to build the intents and to read which activities were
     * started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A store account's name, phone and SMS code register the store, sign it in and open the main screen. */
    @Test
    public void storeProfileRegistersTheStore() throws Exception {
        StubServer server = Backend.start();
        Intent intent = new Intent(app, FillStoreProfileActivity.class).putExtra("STORE_CODE", "S10001");
        FillStoreProfileActivity store = Robolectric.buildActivity(FillStoreProfileActivity.class, intent).setup().get();
        ((EditText) store.findViewById(R.id.et_store_name)).setText("Corner Garage");
        ((EditText) store.findViewById(R.id.et_store_phone)).setText("13900000001");
        store.findViewById(R.id.get_verticode_store).performClick();
        ((EditText) store.findViewById(R.id.et_store_vertic)).setText(Backend.code(server, "SMS to 13900000001"));
        // Moves the main looper's fake clock on one second, so that what the code request posted
        // runs before the submit click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        store.findViewById(R.id.btn_commit_profile).performClick();

        // Waits through Backend.until on isFinishing; the result code and started activity below
        // are only set once the activity has finished.
        Backend.until(store::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        // getNextStartedActivity takes the next unread intent started from the application, so
        // this checks that the launch after submit is MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000001", SpUtils.getInstance().getUser(app).phone);
        assertEquals("Corner Garage", server.account("S10001").username);
    }

    /** A picked picture whose provider gives no file path leaves the form open as it was. */
    @Test
    public void albumPickWithoutAFilePathKeepsTheForm() {
        Intent intent = new Intent(app, FillStoreProfileActivity.class).putExtra("STORE_CODE", "S10001");
        FillStoreProfileActivity store = Robolectric.buildActivity(FillStoreProfileActivity.class, intent).setup().get();
        store.findViewById(R.id.head_img_store).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_from_album).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(store).getLastRequestedPermission();
        // Robolectric shows no permission dialog, so the test answers the recorded request itself,
        // passing back its code and permissions with a grant.
        store.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadowOf(store).getNextStartedActivityForResult();
        // Hands the gallery request a RESULT_OK with a content URI for image 1; the only check
        // after it is that the activity is not finishing.
        shadowOf(store).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        assertFalse(store.isFinishing());
    }
}
