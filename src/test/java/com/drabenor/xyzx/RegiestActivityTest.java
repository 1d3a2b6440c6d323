/*
 * Drives the sign-up screen under Robolectric against a StubServer that Backend.start returns.
 * setUp builds a fresh RegiestActivity for each test; page() finds the view of the attached phone
 * or e-mail fragment, type() fills a field, and popup() reads the app's latest popup window. The
 * tests cover phone sign-up with country picker, SMS code and countdown; e-mail sign-up with its
 * activation notice; answers that arrive after the screen is destroyed; and checks made before any
 * request. A successful sign-up finishes with RESULT_OK and the fields in the result intent, then
 * plateScreenFor checks the plate screen started for the new account.
 */
package com.drabenor.xyzx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabenor.xyzx.ui.WriteCarInfoActivity;
import com.drabenor.xyzx.ui.register.EmailFragment;
import com.drabenor.xyzx.ui.register.PhoneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegiestActivityTest {
    private StubServer server;
    private RegiestActivity activity;

    @Before
    public void setUp() throws Exception {
        // The returned server is kept so tests can read its accounts and messages.
        server = Backend.start();
        activity = Robolectric.buildActivity(RegiestActivity.class).setup().get();
    }

    /**
     * Returns the view of the first attached fragment of the given type; fails when none is
     * attached.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Null while the app has shown no popup window.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Country from the backend's list, SMS code with its 60 s countdown, sign-up, fields handed back. */
    @Test
    public void signUpByPhone() throws Exception {
        View page = page(PhoneFragment.class);
        page.findViewById(R.id.chose_contry).performClick();
        // The country list is filled from the backend, so the test waits for the popup before
        // reading it.
        Backend.until(() -> popup() != null);
        ListView countries = popup().getContentView().findViewById(R.id.phone_list);
        // Builds row 1 directly from the adapter to read its texts, then clicks the same row, so
        // "+44" must reach the field beside the number.
        View row = countries.getAdapter().getView(1, null, countries);
        assertEquals("United Kingdom", ((TextView) row.findViewById(R.id.phone_contry)).getText().toString());
        assertEquals("+44", ((TextView) row.findViewById(R.id.phone_number)).getText().toString());
        countries.performItemClick(row, 1, 1);
        assertEquals("+44", ((TextView) page.findViewById(R.id.phonenumber)).getText().toString());

        type(page, R.id.regiest_phone, "07700900123");
        TextView getCode = page.findViewById(R.id.regiest_getcode);
        getCode.performClick();
        // Takes the code from the server's SMS message to this number; the test then types it as
        // the user would.
        String code = Backend.code(server, "SMS to +44 07700900123");
        Backend.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.GetCode_Success), ShadowToast.getTextOfLatestToast());
        // 59 or 60: one countdown tick may already have run by the time of the check.
        assertTrue(getCode.getText().toString().matches("(59|60)s"));
        assertFalse(getCode.isClickable());
        // Sixty seconds of main-looper time run the countdown out; the button's label and
        // clickability must then be back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(activity.getString(R.string.getcode_text), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        type(page, R.id.regiest_code, code);
        type(page, R.id.regiest_password, "secret9");
        page.findViewById(R.id.regiest_btn).performClick();
        Backend.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("07700900123", result.getStringExtra("register"));
        assertEquals("secret9", result.getStringExtra("reg_password"));
        // The server stores the dialing code without the plus sign.
        assertEquals("44", server.account("07700900123").phoneCode);
        // the new account's plate is entered next
        plateScreenFor(server.account("07700900123").uuid);
    }

    /** The e-mail tab signs up, shows the activation notice, and hands the fields back on OK. */
    @Test
    public void signUpByEmail() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.regiest_tab);
        // Tab 1's title must be the second entry of the regiest_type array.
        assertEquals(activity.getResources().getStringArray(R.array.regiest_type)[1], tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        View page = page(EmailFragment.class);
        type(page, R.id.regiest_email, "new.driver@mail.example");
        type(page, R.id.regiest_password, "secret9");
        page.findViewById(R.id.regiest_btn).performClick();
        Backend.until(() -> popup() != null);
        assertEquals(activity.getString(R.string.regiest_success), ShadowToast.getTextOfLatestToast());
        // The first server message must be the activation e-mail for this address.
        assertTrue(server.messages().get(0).startsWith("E-mail to new.driver@mail.example: activate your account at http://"));

        // The notice's OK button closes the screen with the e-mail handed back.
        popup().getContentView().findViewById(R.id.sureimg).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("new.driver@mail.example", shadowOf(activity).getResultIntent().getStringExtra("register"));
        // The account exists but stays inactive until the link is used.
        assertEquals(Boolean.FALSE, server.account("new.driver@mail.example").activated);
        plateScreenFor(server.account("new.driver@mail.example").uuid);
    }

    /** Answers that come after the user has left (the code's, then the sign-up's) are dropped. */
    @Test
    public void answersAfterLeavingAreDropped() throws Exception {
        // Runs twice, once for the get-code button and once for the sign-up button, each time on a
        // new activity.
        for (int button : new int[]{R.id.regiest_getcode, R.id.regiest_btn}) {
            ActivityController<RegiestActivity> screen = Robolectric.buildActivity(RegiestActivity.class).setup();
            activity = screen.get();
            View page = page(PhoneFragment.class);
            type(page, R.id.regiest_phone, "13900000002");
            type(page, R.id.regiest_password, "secret9");
            // Only the sign-up pass needs a real code; the get-code pass leaves the code empty.
            type(page, R.id.regiest_code, button == R.id.regiest_btn ? Backend.code(server, "SMS to +86 13900000002") : "");
            page.findViewById(button).performClick();
            // The screen is destroyed right after the click, so the answer arrives after the user
            // has left.
            screen.pause().stop().destroy();
            // For sign-up, waiting until the account exists shows the request was answered;
            // settle(500) then lets late callbacks run against the destroyed screen without
            // failing the test.
            if (button == R.id.regiest_btn) Backend.until(() -> server.account("13900000002") != null);
            Backend.settle(500);
        }
    }

    /**
     * The next started activity must be WriteCarInfoActivity carrying the account uuid under
     * LoginActivity.INTENT_UUID; it is then built and its title checked.
     */
    private void plateScreenFor(String uuid) {
        Intent plate = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteCarInfoActivity.class.getName(), plate.getComponent().getClassName());
        assertEquals(uuid, plate.getStringExtra(LoginActivity.INTENT_UUID));
        WriteCarInfoActivity screen = Robolectric.buildActivity(WriteCarInfoActivity.class, plate).setup().get();
        assertEquals(screen.getString(R.string.write_carinfo), ((TextView) screen.findViewById(R.id.base_middle_title)).getText().toString());
    }

    /**
     * A number that isn't 11 digits gets no code and no countdown; an empty code is refused
     * before the sign-up request; a registered number ends the countdown at once.
     */
    @Test
    public void phoneSignUpChecksBeforeAsking() throws Exception {
        View page = page(PhoneFragment.class);
        TextView getCode = page.findViewById(R.id.regiest_getcode);
        // Ten digits: the app must refuse with ed_phone_fail.
        type(page, R.id.regiest_phone, "1380000000");
        getCode.performClick();
        assertEquals(activity.getString(R.string.ed_phone_fail), ShadowToast.getTextOfLatestToast());
        // After idling, the label is unchanged, so no countdown was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.getcode_text), getCode.getText().toString());

        type(page, R.id.regiest_phone, "13900000000");
        type(page, R.id.regiest_password, "secret9");
        // Eleven digits but an empty code: the no_code toast, and afterwards no account, no finish
        // and no message sent.
        page.findViewById(R.id.regiest_btn).performClick();
        assertEquals(activity.getString(R.string.no_code), ShadowToast.getTextOfLatestToast());
        Backend.settle(200);
        assertNull(server.account("13900000000"));
        assertFalse(activity.isFinishing());
        assertTrue(server.messages().isEmpty());

        type(page, R.id.regiest_phone, "13800000000");
        getCode.performClick();
        // String.valueOf is used because the toast text may still be null while waiting.
        Backend.until(() -> activity.getString(R.string.user_exisit).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(activity.getString(R.string.getcode_text), getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }
}
