/*
 * Drives ForgetActivity the way a user resets a password, against the stub backend that setUp
 * starts fresh for each test. Each test fills the screen's fields, taps its buttons and reads the
 * sent code through Backend.code. It then checks both what the screen shows, its toasts and
 * whether it finishes, and the password the server now holds for the account.
 */
package com.drabenor.xyzx;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so the tests read sent codes and stored passwords from the same server
        // instance.
        server = Backend.start();
    }

    /** As the login screen's popup opens it: type 0 phone, 1 e-mail. */
    private static ForgetActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetActivity.class).putExtra("type", type);
        // setup() runs the activity through create, start and resume, so its views exist for the
        // tests to fill.
        return Robolectric.buildActivity(ForgetActivity.class, intent).setup().get();
    }

    private static void type(ForgetActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** By phone: the SMS code resets the password; a wrong code is told and leaves it. */
    @Test
    public void resetByPhoneCode() throws Exception {
        ForgetActivity a = open(0);
        type(a, R.id.reset_phone, "13800000000");
        a.findViewById(R.id.reset_getcode).performClick();
        String code = Backend.code(server, "SMS to +86 13800000000");
        type(a, R.id.reset_password, "newpass1");

        // Picks a code sure to differ from the real one: a real 000000 gets 111111, and any other
        // real code gets 000000.
        type(a, R.id.reset_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.reset_btn).performClick();
        Backend.until(() -> a.getString(R.string.code_incorrect).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A rejected code keeps the screen open and leaves the seeded password unchanged.
        assertFalse(a.isFinishing());
        assertEquals("secret1", server.account("13800000000").password);

        type(a, R.id.reset_code, code);
        a.findViewById(R.id.reset_btn).performClick();
        Backend.until(a::isFinishing);
        assertEquals(a.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", server.account("13800000000").password);
    }

    /** By e-mail: the e-mail mode hides the country picker and resets with the mailed code. */
    @Test
    public void resetByEmailCode() throws Exception {
        ForgetActivity a = open(1);
        // The e-mail mode is checked before typing, since the same reset_phone field then takes
        // the address.
        assertEquals(View.GONE, a.findViewById(R.id.chose_contry).getVisibility());
        type(a, R.id.reset_phone, "driver@mail.example");
        a.findViewById(R.id.reset_getcode).performClick();
        type(a, R.id.reset_code, Backend.code(server, "E-mail to driver@mail.example"));
        type(a, R.id.reset_password, "newpass2");
        a.findViewById(R.id.reset_btn).performClick();
        Backend.until(a::isFinishing);
        assertEquals("newpass2", server.account("driver@mail.example").password);
    }
}
