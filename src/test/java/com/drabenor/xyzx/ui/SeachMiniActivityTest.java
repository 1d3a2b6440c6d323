/*
 * Drives the Mini DV search screen against StubServer seeded from device.json, with an account
 * signed in through Backend. The first test reaches the search from the home screen's tab 1 and
 * binds the single result. It then follows the bound device to the home tab's name and the
 * settings hub, and unbinds it there. The second test starts the search screen directly and shows
 * that a row from an earlier search still binds after a search that finds nothing. Both tests
 * check the camera mode held in Constant: "Mini" after a bind and empty after unbinding.
 */
package com.drabenor.xyzx.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.ui.deviceset.MiniSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;

import stub.server.StubServer;

import static com.drabenor.xyzx.ui.deviceset.DeviceBackendTest.idleUntil;
import static com.drabenor.xyzx.ui.deviceset.DeviceBackendTest.open;
import static org.junit.Assert.assertEquals;

/** A Mini DV found by its firmware becomes the account's device; its settings hub unbinds it. */
@RunWith(RobolectricTestRunner.class)
public class SeachMiniActivityTest {

    @Test
    public void bindAMiniByFirmwareThenUnbindIt() throws Exception {
        // Seeded before logIn, so the sign-in and every screen below answer from device.json.
        StubServer.start(Paths.get("src/test/resources/seed/device.json"));
        Backend.logIn("13900000013", "secret13");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Tab 1 offers noNet_btn while the account has no device; idleUntil keeps the looper's
        // clock moving until it is laid out.
        main.getFragmentTabHost().setCurrentTab(1);
        idleUntil(() -> main.findViewById(R.id.noNet_btn).isShown());

        SeachMiniActivity search = open(main, R.id.noNet_btn, SeachMiniActivity.class);
        ((EditText) search.findViewById(R.id.ed_seach)).setText("dv-2");
        // Submits "dv-2" as the firmware to search for.
        search.findViewById(R.id.sure_btn).performClick();
        ListView found = search.findViewById(R.id.miniProduct_listview);
        // Polls until the list holds exactly one row, the seed's match for "dv-2".
        Backend.until(() -> found.getCount() == 1);
        // Builds row 0's view through the adapter and clicks it; choosing the row binds the device
        // and closes the search screen.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Backend.until(search::isFinishing);
        assertEquals("Mini", Constant.getCameraMode());

        main.getFragmentTabHost().setCurrentTab(0);
        // The home tab names the bound device by its firmware once its load has run.
        idleUntil(() -> "MINI-DV-2.0".contentEquals(((TextView) main.findViewById(R.id.deviceTv)).getText()));
        main.getFragmentTabHost().setCurrentTab(1);
        // Pausing and resuming lets tab 1 refresh for the new device, so miniset_btn shows in
        // place of the search entry.
        controller.pause().resume();
        idleUntil(() -> main.findViewById(R.id.miniset_btn).isShown());

        MiniSetActivity settings = open(main, R.id.miniset_btn, MiniSetActivity.class);
        settings.findViewById(R.id.unbind_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(settings::isFinishing);
        // Unbinding clears the camera mode, and home falls back to emptyGroup.
        assertEquals("", Constant.getCameraMode());
        main.getFragmentTabHost().setCurrentTab(0);
        idleUntil(() -> main.findViewById(R.id.emptyGroup).isShown());
    }

    /** After a search that finds nothing, the row still shown from the search before binds its Mini. */
    @Test
    public void aRowLeftFromTheSearchBeforeStillBinds() throws Exception {
        StubServer.start(Paths.get("src/test/resources/seed/device.json"));
        Backend.logIn("13900000013", "secret13");
        SeachMiniActivity search = Robolectric.buildActivity(SeachMiniActivity.class).setup().get();
        EditText firmware = search.findViewById(R.id.ed_seach);
        ListView found = search.findViewById(R.id.miniProduct_listview);
        firmware.setText("dv-2");
        search.findViewById(R.id.sure_btn).performClick();
        Backend.until(() -> found.getCount() == 1);
        // "dv-9" matches nothing, so the list keeps the "dv-2" row.
        firmware.setText("dv-9");
        search.findViewById(R.id.sure_btn).performClick();
        // the popup that tells of no result dims the screen
        Backend.until(() -> search.getWindow().getAttributes().alpha < 1);
        // Clicks the row still held from the first search.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Backend.until(search::isFinishing);
        assertEquals("Mini", Constant.getCameraMode());
    }
}
