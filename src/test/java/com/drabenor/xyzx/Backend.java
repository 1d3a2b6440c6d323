package com.drabenor.xyzx;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.ecall.network.dto.response.LoginResponse;
import com.drabenor.xyzx.ui.ecall.store.UserStore;
import com.drabenor.xyzx.utils.SpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in with the accounts seed, and waiting for its answers on the main looper. */
public final class Backend {

    public static StubServer start() throws Exception {
        return StubServer.start(Paths.get("src/test/resources/seed/accounts.json"));
    }

    /** Starts MainActivity and waits until home shows its grid of tiles. */
    public static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView grid = main.findViewById(R.id.rv_container);
            return grid.isShown() && grid.getChildCount() > 0;
        });
        return main;
    }

    /** Runs the main looper (without moving its clock) until done holds; fails after 10 s. */
    public static void until(BooleanSupplier done) {
        HttpCapture.until("the condition", done);
    }

    /** Runs the main looper (without moving its clock) for millis of real time, for what may still come. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() >= end);
    }

    /** The code in the last text message or mail to "to" ("SMS to +86 138...", "E-mail to a@b"). */
    public static String code(StubServer server, String to) {
        Pattern p = Pattern.compile(Pattern.quote(to) + ": code (\\d{6})");
        String[] found = new String[1];
        until(() -> {
            for (String m : server.messages()) {
                Matcher matcher = p.matcher(m);
                if (matcher.find()) {
                    found[0] = matcher.group(1);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Signs in through the app's own call and stores user and token as LoginActivity does. */
    public static void logIn(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] answer = new String[1];
        WXApi.getInstance().phoneLogin(account, password, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answer[0] = String.valueOf(e);
            }

            @Override
            public void onResponse(String response, int id) {
                answer[0] = response;
            }
        });
        until(() -> answer[0] != null);
        JSONObject data = new JSONObject(answer[0]).getJSONObject("data");
        JSONObject user = data.getJSONObject("user");
        SpUtils.getInstance().saveValue(app, Constant.SHAREDPREFRENCE_USER, user.toString());
        SpUtils.getInstance().saveValue(app, Constant.HTTPHEADER, data.getString("token"));
        UserStore.INSTANCE.saveFromLogin(new LoginResponse(data.getString("token"), new LoginResponse.User(
                user.optString("phone"), user.optString("phoneCode"), user.optString("picture", null),
                user.optString("username"), user.getString("uuid"))));
    }
}
