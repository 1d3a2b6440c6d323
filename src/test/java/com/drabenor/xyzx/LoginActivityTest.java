/*
 * Tests LoginActivity against a stub backend started fresh before each test, with the screen's
 * permissions granted and the screen built and resumed. The logIn helper fills the account and
 * password fields and taps login. awaitStarted and awaitToast then run the main looper until a
 * screen is started or a toast shows, and each test checks what the app stored in its preferences
 * and stores. Sign-up hands back its result through receiveResult. Logout is checked both in the
 * app's stored state and by asking the backend whether the old token still works.
 */
package com.drabenor.xyzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.ui.ecall.store.UserStore;
import com.drabenor.xyzx.ui.mine.UserInfoActivity;
import com.drabenor.xyzx.ui.square.store.FillStoreProfileActivity;
import com.drabenor.xyzx.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Granted before the activity is built, so it is created with them already held.
        shadowOf(app).grantPermissions(LoginActivity.PERMISSIONS);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String account, String password) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private Intent awaitStarted() throws InterruptedException {
        // peek leaves the intent queued, so the wait does not consume it; getNextStartedActivity
        // then removes it, and a later call waits for the next start.
        Backend.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void awaitToast(String text) throws InterruptedException {
        // String.valueOf turns the null latest toast, before any toast shows, into text that does
        // not match, so the wait goes on instead of failing.
        Backend.until(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** User and token stored, e-call store filled, push alias set, main screen opened. */
    @Test
    public void loginByPhone() throws Exception {
        logIn("13800000000", "secret1");
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The stored user must be the backend's account for this number, matched by uuid.
        String uuid = server.account("13800000000").uuid;
        assertEquals(uuid, SpUtils.getInstance().getUser(app).uuid);
        String token = SpUtils.getHttpToken(app);
        assertEquals(token, UserStore.INSTANCE.getToken());
        assertEquals("13800000000", UserStore.INSTANCE.getPhone());
        // The push alias is saved in the jpush preferences as the account's uuid.
        assertEquals(uuid, app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        assertTrue(login.isFinishing());
    }

    /** Error codes: wrong password, no such account, not activated (mail sent again), store account. */
    @Test
    public void loginAnswersAreTold() throws Exception {
        // All attempts reuse the same login screen, each told apart by the toast it ends with.
        logIn("13800000000", "wrong1");
        awaitToast(login.getString(R.string.account_or_password_error));
        logIn("13999999999", "secret1");
        awaitToast(login.getString(R.string.not_exist));

        logIn("new@mail.example", "secret3");
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(login.getString(R.string.send_success));
        assertTrue(server.messages().get(0).startsWith("E-mail to new@mail.example: activate your account"));

        logIn("S10001", "store1");
        Intent store = awaitStarted();
        assertEquals(FillStoreProfileActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("S10001", store.getStringExtra("STORE_CODE"));
        // A store account opens the store profile with its code and stores no user.
        assertNull(SpUtils.getInstance().getUser(app));
    }

    /** An empty password is refused before any request. */
    @Test
    public void emptyPasswordIsRefused() throws Exception {
        // A lone space is enough to count as empty.
        logIn("13800000000", " ");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        // Waits before the checks, so a request sent despite the refusal would have had time to
        // start a screen or store a user.
        Backend.settle(200);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(SpUtils.getInstance().getUser(app));
    }

    /** A WeChat profile signs in through the backend, reads the device and opens the main screen. */
    @Test
    public void loginByWeChat() throws Exception {
        // The property names the seed file with the WeChat profile to sign in with; it is cleared
        // in finally so later tests in the same JVM do not pick it up.
        System.setProperty("umeng.profile.weixin", new File("src/test/resources/seed/weixin.json").getAbsolutePath());
        try {
            login.findViewById(R.id.wxlogin_btn).performClick();
            assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        } finally {
            System.clearProperty("umeng.profile.weixin");
        }
        User user = SpUtils.getInstance().getUser(app);
        assertEquals(server.account("wx-1001").uuid, user.uuid);
        assertEquals("Wei Xin", server.account("wx-1001").username);
        // The device read after sign-in leaves its system type in the preferences.
        assertEquals("Xiaoyu", SpUtils.getInstance().getValue(app, Constant.SYSTEMTYPE));
    }

    /** Sign-up hands back the account and password, which fill the login fields. */
    @Test
    public void signUpResultFillsTheFields() {
        login.findViewById(R.id.go_regiest).performClick();
        Intent register = shadowOf(app).getNextStartedActivity();
        assertEquals(RegiestActivity.class.getName(), register.getComponent().getClassName());
        // Delivers the register screen's result as if it finished with RESULT_OK and the extras
        // register and reg_password.
        shadowOf(login).receiveResult(register, Activity.RESULT_OK,
                new Intent().putExtra("register", "13700000000").putExtra("reg_password", "secret7"));
        assertEquals("13700000000", ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("secret7", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }

    /** Logging out on the profile screen ends the session on the backend, clears the stored user and opens login with the account filled in. */
    @Test
    public void logoutFromProfile() throws Exception {
        logIn("13800000000", "secret1");
        awaitStarted();
        String token = SpUtils.getHttpToken(app);
        // Before logout the token works: the backend's code is anything but 1106.
        assertNotEquals(1106, deviceInfoCode(token));
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.log_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work of the confirmed logout before the stored state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SpUtils.getInstance().getUser(app));
        assertEquals("", SpUtils.getHttpToken(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The started login is built from its intent to see the account it fills in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("13800000000", ((EditText) again.findViewById(R.id.login_phone)).getText().toString());
        // The backend's refusal of the old token, code 1106, may come later than the local
        // clearing, so it is polled.
        Backend.until(() -> deviceInfoCode(token) == 1106);
    }

    /** The backend's answer code to a device-info call made with the token. */
    private static int deviceInfoCode(String token) {
        // A separate OkHttpClient, not the app's, posts an empty JSON object with the token in the
        // Authorization header.
        Request request = new Request.Builder().url("https://app.backend.example/carwalk/device/info")
                .header("Authorization", token).post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getInt("errorCode");
        } catch (Exception e) {
            // Any failure, network or JSON, becomes an AssertionError so it fails the test, also
            // from inside a polled condition.
            throw new AssertionError(e);
        }
    }
}
