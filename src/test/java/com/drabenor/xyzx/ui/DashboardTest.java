/*
 * Exercises tab 1 of the main screen against a test server loaded from a seed file, after logging
 * in and storing a plate and phone for move-car. Setup waits for the content, switches tabs and
 * waits for the product title. The tests check the product and the family grid, and run the
 * family-access flow across the find and rights screens. They also open the top-up and warnings
 * pages and share a pick-up link. Screens started for a result are built from their recorded
 * intents, and results are fed back by hand.
 */
package com.drabenor.xyzx.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.authorization.FamilyAuthorizationActivity;
import com.drabenor.xyzx.ui.authorization.PeopleAuthorizationActivity;
import com.drabenor.xyzx.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stub.server.StubServer;

import static com.drabenor.xyzx.ui.mine.MineTabTest.page;
import static com.drabenor.xyzx.ui.mine.MineTabTest.shownUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dash-cam dashboard (MainActivity's tab 1) against the backend stand-in on the sample seed. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity main;

    @Before
    public void dashboard() throws Exception {
        // The server holds the seed's accounts; account() later gives the uuid of the logged-in
        // phone.
        server = StubServer.start(Paths.get("stubs/server/seed/seed.json"));
        Backend.logIn("13800000000", "secret1");
        String uuid = server.account("13800000000").uuid;
        // Both keys include the account uuid and are written before the activity is built; the
        // plate is read back on screen below.
        SpUtils.saveMoveCarInfo(app, "car_plate_" + uuid, "B12345");
        SpUtils.saveMoveCarInfo(app, "car_phone_" + uuid, "13800000000");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> main.findViewById(R.id.contentGroup).isShown());
        main.getFragmentTabHost().setCurrentTab(1);
        Backend.until(() -> "DV-4G front camera".equals(text(R.id.product_title)));
    }

    /** The device's product and its model's banners, the family grid, the move-car code. */
    @Test
    public void showsProductBannersFamilyAndMoveCarCode() {
        assertEquals("4G dash cam", text(R.id.product_name_tt));
        // The grid starts with one cell, whose grant button starts the add flow; an added member
        // brings the count to 2 and takes cell 0.
        assertEquals(1, grid().getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.bind_car_code_rl).isShown());
        assertEquals("B12345", text(R.id.car_plate_intell_txt));
    }

    /** Find an account by phone, grant rights, see it in the grid; edit and revoke; unknown and own numbers. */
    @Test
    public void grantEditAndRevokeFamilyAccess() throws Exception {
        grid().getChildAt(0).findViewById(R.id.head_img_grant).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        FamilyAuthorizationActivity find = Robolectric.buildActivity(FamilyAuthorizationActivity.class, add.intent).setup().get();
        // An unregistered number must raise a dialog, and the user's own number a refusal toast;
        // another registered number opens the rights screen.
        lookUp(find, "13900009999");
        Backend.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        lookUp(find, "13800000000");
        Backend.until(() -> find.getString(R.string.not_authorize_yourself).equals(ShadowToast.getTextOfLatestToast()));
        lookUp(find, "13800000031");
        Backend.until(() -> shadowOf(find).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult rights = shadowOf(find).getNextStartedActivityForResult();
        grant(rights.intent, R.id.emergcy_contact_check, R.id.car_location_check);
        // Results go back in order: the rights screen's result to the find screen, which must then
        // finish, and then the find screen's result to the main screen.
        shadowOf(find).receiveResult(rights.intent, Activity.RESULT_OK, null);
        assertTrue(find.isFinishing());
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
        Backend.until(() -> grid().getAdapter().getItemCount() == 2);
        assertEquals("Family Member", ((TextView) member().findViewById(R.id.user_name)).getText().toString());

        member().findViewById(R.id.head_img_grant).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // Toggling flips the saved state: location, granted before, turns off and video chat turns
        // on, while emergency contact stays on, as checked below.
        PeopleAuthorizationActivity screen = grant(edit.intent, R.id.car_location_check, R.id.video_chat_check);
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // Gives the edit time to reach the server before the rights screen is reopened to read the
        // boxes back.
        Backend.settle(300);
        member().findViewById(R.id.head_img_grant).performClick();
        edit = shadowOf(main).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(PeopleAuthorizationActivity.class, edit.intent).setup().get();
        assertTrue(((CheckBox) screen.findViewById(R.id.emergcy_contact_check)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.car_location_check)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.video_chat_check)).isChecked());
        // select_tx followed by the confirmation's positive button revokes access, and the grid
        // drops back to its single cell.
        screen.findViewById(R.id.select_tx).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(screen::isFinishing);
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        Backend.until(() -> grid().getAdapter().getItemCount() == 1);
    }

    /** The top-up page opens for the device's SIM; nothing starts a payment. */
    @Test
    public void topUpPageForTheDeviceSim() throws Exception {
        main.findViewById(R.id.recharge_recorder_main).performClick();
        String topUp = page(shownUrl(R.id.recharge_web));
        // The page must name the device's SIM ICCID and plan, and no activity such as a payment
        // may start within the settle time.
        assertTrue(topUp.contains("SIM ICCID: 89860000000000000001") && topUp.contains("Plan: HYFLOW"));
        Backend.settle(200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The pick-up request is shared as a link whose page shows the device's last position. */
    @Test
    public void pickUpShareLinksThePosition() throws Exception {
        File shares = File.createTempFile("shares", ".jsonl");
        // The share step logs each share as a JSON line to the file named by this property;
        // finally clears it so other tests are unaffected.
        System.setProperty("umeng.share.log", shares.getPath());
        try {
            main.findViewById(R.id.pickPerson_recorder_main).performClick();
            Activity pickUp = Robolectric.buildActivity(com.drabenor.xyzx.ui.recorder.PickPersonActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            pickUp.findViewById(R.id.pickPerson_btn).performClick();
            Backend.until(() -> pickUp.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
            String url = new JSONObject(Files.readAllLines(shares.toPath()).get(0)).getString("url");
            assertTrue(page(url).contains("latitude 39.9087, longitude 116.3975"));
        } finally {
            System.clearProperty("umeng.share.log");
        }
    }

    /** The warnings entry opens the device's warnings page. */
    @Test
    public void warningsPageOpens() throws Exception {
        main.findViewById(R.id.device_warnings_ll).performClick();
        String url = shownUrl(R.id.warning_web);
        // The URL must end in a hash route carrying the logged-in account's uuid.
        assertTrue(url.endsWith("#/device?uuid=" + server.account("13800000000").uuid));
        assertTrue(page(url).contains("Device warnings"));
    }

    private void lookUp(FamilyAuthorizationActivity find, String phone) {
        ((EditText) find.findViewById(R.id.query_phone_edit)).setText(phone);
        find.findViewById(R.id.confirm).performClick();
    }

    /** Opens the rights screen of intent, toggles the boxes named and grants; the screen. */
    private PeopleAuthorizationActivity grant(android.content.Intent intent, int... boxes) {
        PeopleAuthorizationActivity screen = Robolectric.buildActivity(PeopleAuthorizationActivity.class, intent).setup().get();
        for (int box : boxes) {
            ((CheckBox) screen.findViewById(box)).toggle();
        }
        screen.findViewById(R.id.grant_tv).performClick();
        // Returns only once granting has finished the screen, so callers get a screen that is
        // already closing.
        Backend.until(screen::isFinishing);
        return screen;
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.grant_family_recy);
    }

    private View member() {
        // The short settle lets changed rows lay out before child 0 is read.
        Backend.settle(100);
        return grid().getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
