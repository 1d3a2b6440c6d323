/*
 * Checks WriteCarInfoActivity opened as after sign-up, with the new account's uuid as an extra,
 * against the seeded StubServer. A plate is built from a prefix picked in a popup grid plus the
 * typed rest. A plate that the seed gives to another account is refused with a toast and the
 * screen stays open. A free plate is accepted and the screen closes.
 */
package com.drabenor.xyzx.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.LoginActivity;
import com.drabenor.xyzx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import stub.server.StubServer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A new account enters its car's plate; a plate that is another account's shows so. */
@RunWith(RobolectricTestRunner.class)
public class WriteCarInfoTest {
    /**
     * Used both to build the intent and to reach the popup window Robolectric records for the app.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void plateOfTheNewAccount() throws Exception {
        StubServer.start(Paths.get("src/test/resources/seed/device.json"));
        Intent signedUp = new Intent(app, WriteCarInfoActivity.class).putExtra(LoginActivity.INTENT_UUID, "signed-up-13");
        WriteCarInfoActivity screen = Robolectric.buildActivity(WriteCarInfoActivity.class, signedUp).setup().get();
        screen.findViewById(R.id.chose_carcity).performClick();
        ((GridView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        EditText rest = screen.findViewById(R.id.carnum_ed);

        // "B54321" belongs to another account in the seed, so the commit fails.
        rest.setText("B54321");
        screen.findViewById(R.id.commit_btn).performClick();
        Backend.until(() -> screen.getString(R.string.car_number_add_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused plate leaves the screen open for another try.
        assertFalse(screen.isFinishing());

        // "C12345" is free, and accepting it finishes the screen.
        rest.setText("C12345");
        screen.findViewById(R.id.commit_btn).performClick();
        Backend.until(screen::isFinishing);
    }
}
