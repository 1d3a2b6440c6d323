package com.drabenor.xyzx;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in with the accounts seed, and waiting for its answers on the main looper. */
public final class Backend {

    public static StubServer start() throws Exception {
        return StubServer.start(Paths.get("src/test/resources/seed/accounts.json"));
    }

    /** Runs the main looper (without moving its clock) until done holds; fails after 10 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The code in the last text message or mail to "to" ("SMS to +86 138...", "E-mail to a@b"). */
    public static String code(StubServer server, String to) throws InterruptedException {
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
}
