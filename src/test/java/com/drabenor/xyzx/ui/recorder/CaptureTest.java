/*
 * Opens the recorder screen from the dashboard's second tab, taps its photo button and checks the
 * card that appears in the list. It then clicks that card and builds the detail screen from the
 * recorded intent, once before and once after SpUtils stores a local file for the card's URL.
 */
package com.drabenor.xyzx.ui.recorder;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.MyCard;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Paths;

import stub.server.StubServer;

import static com.drabenor.xyzx.ui.deviceset.DeviceBackendTest.idleUntil;
import static com.drabenor.xyzx.ui.deviceset.DeviceBackendTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the dashboard's capture button, the car takes a photo when asked; it becomes a card that opens full size. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void photoTakenByTheCarOpensFromItsCard() throws Exception {
        // The server has to be running with its seed before Backend.logIn, so the login and every
        // later request use device.json.
        StubServer.start(Paths.get("src/test/resources/seed/device.json"));
        Backend.logIn("13900000011", "secret11");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for settingsMain to show before switching the tab, then waits again until the
        // capture button is shown, because open() starts the screen from that button.
        idleUntil(() -> main.findViewById(R.id.settingsMain).isShown());
        main.getFragmentTabHost().setCurrentTab(1);
        idleUntil(() -> main.findViewById(R.id.capture_recorder_main).isShown());
        TakeVideoAndImgActivity screen = open(main, R.id.capture_recorder_main, TakeVideoAndImgActivity.class);
        ListView cards = screen.findViewById(R.id.card_list);
        // The list starts empty, so the single card awaited below can only come from the photo
        // click.
        assertEquals(0, cards.getCount());

        // Read before the click, so a card made by this click has a cardTime no smaller than this
        // value, both in milliseconds.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.take_photo_btn).performClick();
        // Polls until the list holds exactly one card.
        Backend.until(() -> cards.getCount() == 1);
        MyCard card = (MyCard) cards.getItemAtPosition(0);
        // The card must have type 5 and a .jpg resource URL on port 9888 under the camera path;
        // the URL is the failure message.
        assertEquals(5, (int) card.cardType);
        assertTrue(card.resoureUrl, card.resoureUrl.matches("http://.*:9888/camera/[^/]+\\.jpg"));
        assertTrue(card.cardTime >= before);

        // performItemClick needs a row view, so the adapter builds one for row 0. Robolectric
        // records the started activity instead of running it, and getNextStartedActivity returns
        // that intent.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The card goes in a serializable extra named card, and the matching cardTime ties it to
        // the clicked card.
        assertEquals(card.cardTime, ((MyCard) intent.getSerializableExtra("card")).cardTime);
        // Built from the same intent; for this card the image layout is visible and the video
        // player is gone.
        VideoAndImgActivity shown = Robolectric.buildActivity(VideoAndImgActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.cardimglayout).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.cardvideo_player).getVisibility());

        // once downloaded, the card opens from the phone without the download button
        SpUtils.saveVideo(shown, card.resoureUrl, File.createTempFile("card", ".jpg").getPath());
        // A second screen is built because the first one was set up before the local path was
        // saved; this one must hide download_img.
        VideoAndImgActivity again = Robolectric.buildActivity(VideoAndImgActivity.class, intent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.download_img).getVisibility());
    }
}
