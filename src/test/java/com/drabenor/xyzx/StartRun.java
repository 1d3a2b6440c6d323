package com.drabenor.xyzx;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import stub.device.DeviceStub;
import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start harness (README "Start the app"): starts the app from its launcher activity with the
 * stored state -Dstart.state names (first-run, logged-out, logged-in), the backend stand-in
 * running on -Dstart.seed and the device stand-in on the camera folder beside it (the phone on the
 * camera's Wi-Fi with -Dstart.wifi=camera), and prints each screen it reaches: the activity, then the texts, fields
 * and buttons it shows. Not a test: surefire runs it only when named (-Dtest=StartRun).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        String state = System.getProperty("start.state", "logged-in");
        Path seed = Paths.get(System.getProperty("start.seed", "stubs/server/seed/seed.json"));
        StubServer.start(seed);
        // the dash cams: the camera folder beside the seed; the phone on their Wi-Fi with -Dstart.wifi=camera
        DeviceStub.start(seed.toAbsolutePath().getParent().resolve("camera"));
        if ("camera".equals(System.getProperty("start.wifi"))) {
            CameraWifi.join(true);
            System.out.println("== on the camera's Wi-Fi");
        }
        System.out.println("== stored state: " + state);
        // the user allows the permissions the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!state.equals("first-run")) {
            SpUtils.saveAdvertiseUri(app, Constant.FIRST_INSTALL, "1");
        }
        if (state.equals("logged-in")) {
            Backend.logIn(System.getProperty("start.account", "13800000000"), System.getProperty("start.password", "secret1"));
            System.out.println("== logged in as " + System.getProperty("start.account", "13800000000"));
        } else if (!state.equals("first-run") && !state.equals("logged-out")) {
            throw new IllegalArgumentException("start.state: first-run, logged-out or logged-in");
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        if (info == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        Intent next = launcher.setClassName(app, info.activityInfo.name);
        for (int screens = 0; next != null && screens < 8; screens++) {
            if (next.getComponent() == null) {
                System.out.println("== outside the app: " + next);
                break;
            }
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("== " + activity.getClass().getName());
            System.out.print(shown(activity));
            next = null;
            // up to 10 s of the app's clock for it to move on by itself (splash waits, countdowns)
            for (int step = 0; step < 100 && next == null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** What the screen shows once its answers have come: once it has stayed the same for 2 s of real time (at most 15 s). */
    private String shown(Activity activity) {
        String last = null;
        long since = System.currentTimeMillis();
        for (long end = since + 15000; System.currentTimeMillis() < end; ) {
            Backend.settle(100);
            StringBuilder out = new StringBuilder();
            print(activity.getWindow().getDecorView(), "   ", false, out);
            if (!out.toString().equals(last)) {
                last = out.toString();
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since >= 2000) {
                break;
            }
        }
        return last;
    }

    /** Prints what v shows; below a view that scrolls up and down, what the user reaches by scrolling too. */
    private void print(View v, String indent, boolean scrolled, StringBuilder out) {
        if (!v.isShown() || !(scrolled ? v.getWidth() > 0 && v.getHeight() > 0 : v.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        scrolled |= v.canScrollVertically(1) || v.canScrollVertically(-1);
        String id = v.getId() > 0 ? name(v.getId()) : "";
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.append(indent + "field " + id + ": " + (e.length() > 0 ? e.getText() : "(" + e.getHint() + ")")).append('\n');
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (v instanceof CompoundButton || v.hasOnClickListeners()) {
                out.append(indent + "button " + id + ": " + text).append('\n');
            } else if (!TextUtils.isEmpty(text)) {
                out.append(indent).append(text).append('\n');
            }
        } else if (v instanceof ImageView && v.hasOnClickListeners()) {
            out.append(indent + "button " + id + ": " + v.getContentDescription()).append('\n');
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (g.hasOnClickListeners()) {
                out.append(indent + "button " + id + ":").append('\n');
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), g.hasOnClickListeners() ? indent + "  " : indent, scrolled, out);
            }
        }
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "#" + id;
        }
    }
}
