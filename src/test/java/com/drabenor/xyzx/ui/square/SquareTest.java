/*
 * Runs MainActivity's square tab end to end against StubServer seeded from square.json, signed in
 * before each test. Screens are never launched by themselves: a test takes the intent an activity
 * recorded, builds it with open(), and passes results back with receiveResult, as answer() and
 * publish() do. Asynchronous work is awaited with Backend.until. layout() measures views at 480 by
 * 1600 so that list children exist before item() or shows() search them. server.messages() lets
 * tests check what the server logged beyond the UI.
 */
package com.drabenor.xyzx.ui.square;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Comment;
import com.drabenor.xyzx.bean.MessagePath;
import com.drabenor.xyzx.bean.SquareMessage;
import com.drabenor.xyzx.ui.square.movecar.BindCarInfoActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;
import com.drabenor.xyzx.widget.xrecyclerview.XRecyclerView;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square's jobs from the square tab, against the backend stand-in (seed square.json). */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
    /**
     * Its shadow records the activities started from fragments and adapters, and the latest popup
     * window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can read the server's logged messages, such as reports and move-car bindings.
     */
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        // Each test gets a fresh server from the seed, then logs in as the first square account;
        // some tests log in again with another account partway through.
        server = StubServer.start(Paths.get("src/test/resources/seed/square.json"));
        Backend.logIn("13700000001", "square1");
    }

    /** Newest first; load more brings the rest and the end; refresh starts over. */
    @Test
    public void feedPagesNewestFirst() {
        DiscoveryFragment feed = square();
        // The first page holds 10 posts. The seed has 12, so load more adds 2 and the twelfth is
        // the oldest.
        assertEquals(10, feed.mMessages.size());
        assertEquals("Clip from the ring road", feed.mMessages.get(0).getContent());
        assertNotNull(item(feed.mRecyclerView, "Morning traffic"));
        loadMore(feed.mRecyclerView);
        Backend.until(() -> feed.mMessages.size() == 12);
        assertEquals("Oldest post", feed.mMessages.get(11).getContent());
        // Refresh replaces the list instead of appending, so the count drops from 12 back to 10.
        feed.mRecyclerView.refresh();
        Backend.until(() -> feed.mMessages.size() == 10);
    }

    /** Like, follow, delete one's own, report another's, detail, author's page, inline video. */
    @Test
    public void feedItemActions() throws Exception {
        DiscoveryFragment feed = square();
        XRecyclerView list = feed.mRecyclerView;
        // Like and follow are each confirmed by the toast that follows the server's answer.
        // refresh() then reloads, so the checks that follow read the server's state.
        TextView like = item(list, "Morning traffic").findViewById(R.id.add_thumbs_up);
        like.performClick();
        Backend.until(() -> feed.getString(R.string.thumb_uped).equals(ShadowToast.getTextOfLatestToast()));
        item(list, "Morning traffic").findViewById(R.id.add_focus_item).performClick();
        Backend.until(() -> feed.getString(R.string.add_success).equals(ShadowToast.getTextOfLatestToast()));
        refresh(feed);
        View post = item(list, "Morning traffic");
        assertEquals("1", ((TextView) post.findViewById(R.id.add_thumbs_up)).getText().toString());
        assertEquals(View.VISIBLE, post.findViewById(R.id.has_focused).getVisibility());
        // After following the author of Morning traffic, Clip from the ring road also shows
        // followed, since it has the same author.
        assertEquals(View.VISIBLE, item(list, "Clip from the ring road").findViewById(R.id.has_focused).getVisibility());

        // The view taken after the refresh is clicked again to undo both the like and the follow.
        post.findViewById(R.id.add_thumbs_up).performClick();
        Backend.until(() -> feed.getString(R.string.remove_thumb_up).equals(ShadowToast.getTextOfLatestToast()));
        post.findViewById(R.id.has_focused).performClick();
        Backend.until(() -> feed.getString(R.string.cancel_success).equals(ShadowToast.getTextOfLatestToast()));
        refresh(feed);
        post = item(list, "Morning traffic");
        assertEquals("0", ((TextView) post.findViewById(R.id.add_thumbs_up)).getText().toString());
        assertEquals(View.VISIBLE, post.findViewById(R.id.add_focus_item).getVisibility());

        // popup() taps the popup's whole content. On another's post that reports it, which the
        // server logs for the moderator; on one's own post it deletes it, and after a refresh the
        // post is gone.
        popup(item(list, "Car wash offer"));
        Backend.until(() -> feed.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.messages().stream().anyMatch(m -> m.startsWith("Moderator: report of post")));
        popup(item(list, "My first trip"));
        Backend.until(() -> feed.getString(R.string.delete_file_success).equals(ShadowToast.getTextOfLatestToast()));
        refresh(feed);
        assertTrue(feed.mMessages.stream().noneMatch(m -> "My first trip".equals(m.getContent())));

        post = item(list, "Morning traffic");
        // title_head opens the detail screen, and the avatar opens the author's page with the
        // owner's uuid in otherUuid. Comparing with the first message works because the newest
        // post has the same author.
        post.findViewById(R.id.title_head).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DynamicDetailsActivity.class.getName(), detail.getComponent().getClassName());
        post.findViewById(R.id.message_head_img).performClick();
        Intent author = shadowOf(app).getNextStartedActivity();
        assertEquals(feed.mMessages.get(0).getOwner(), author.getStringExtra("otherUuid"));
        VDVideoPlayerStandard player = item(list, "Clip from the ring road").findViewById(R.id.vd_player);
        // Starting the inline player raises a dialog whose positive button must be pressed. Idling
        // the main looper then brings the player to preparing, and the URL it would play must
        // return the seed clip byte for byte.
        player.startButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/seed/square/clip.mp4")),
                fetch(String.valueOf(JZUtils.getCurrentFromDataSource(player.dataSourceObjects, player.currentUrlMapIndex))));
    }

    /** The follow page lists the posts of the accounts followed, newest first; with none followed, its hint. */
    @Test
    public void followPage() throws Exception {
        // The page for the first account lists 9 posts from followed accounts, newest first, with
        // the list shown and the no-follow hint gone.
        DiscoveryFragment feed = square();
        FollowFragment follow = page((MainActivity) feed.getActivity(), FollowFragment.class);
        Backend.until(() -> follow.mMessages.size() == 9);
        assertEquals("Car wash offer", follow.mMessages.get(0).getContent());
        assertNotNull(item(follow.mRecyclerView, "Car wash offer"));
        assertTrue(follow.mRecyclerView.isShown());
        assertEquals(View.GONE, follow.getView().findViewById(R.id.no_focus_ln).getVisibility());

        // The second account follows nobody. A new MainActivity for it waits until the hint is
        // shown, which needs the hint and its parents visible.
        Backend.logIn("13700000002", "square2");
        FollowFragment none = page((MainActivity) square().getActivity(), FollowFragment.class);
        Backend.until(() -> none.getView().findViewById(R.id.no_focus_ln).isShown());
    }

    /** The store page opens the stand-in's store page with the account's code, id and type. */
    @Test
    public void storePage() throws Exception {
        // The store is the square pager's third page. The layout pass after setCurrentItem lets
        // the pager add that page before page() searches for it.
        MainActivity main = (MainActivity) square().getActivity();
        ((ViewPager) main.findViewById(R.id.square_vp_content)).setCurrentItem(2);
        layout(main.getWindow().getDecorView());
        StoreFragment store = page(main, StoreFragment.class);
        // The WebView shadow keeps the last URL loaded. The code is empty here, userId comes next
        // and userType 0 ends it; fetching the URL must return the store page.
        String url = shadowOf((WebView) store.getView().findViewById(R.id.store_wb_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://app.backend.example/vdsw_inside/vdcw_inside/#/store?code=&userId="));
        assertTrue(url, url.endsWith("&userType=0"));
        assertTrue(new String(fetch(url), "UTF-8").contains("<h1>Store</h1>"));
    }

    /** A comment and a reply are sent and then listed by the stand-in; one's like joins the likes. */
    @Test
    public void postDetailCommentsAndLikes() {
        DiscoveryFragment feed = square();
        // The same intent is used again later to build a second detail screen that loads what the
        // server stored.
        item(feed.mRecyclerView, "Morning traffic").findViewById(R.id.add_comment).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        DynamicDetailsActivity detail = detail(open);
        send(detail, "Nice road");
        // Clicking the first comment's text makes the next send a reply to it.
        ListView comments = detail.commentFragment.getView().findViewById(R.id.comment_recylerview);
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.content).performClick();
        send(detail, "Thanks");
        // The detail's own like button adds the signed-in user's name to the likes list.
        detail.findViewById(R.id.add_thump_in_detail).performClick();
        ListView likes = detail.thumbUpFragment.getView().findViewById(R.id.comment_recylerview);
        Backend.until(() -> likes.getAdapter().getCount() == 1);
        assertEquals("Square Me", text(likes, 0, R.id.user_thumb));

        // The second screen must list both comments in order and the one like. The reply reads as
        // the reply string, then the replier's name, a colon and the message.
        DynamicDetailsActivity again = detail(open);
        ListView listed = again.commentFragment.getView().findViewById(R.id.comment_recylerview);
        ListView liked = again.thumbUpFragment.getView().findViewById(R.id.comment_recylerview);
        Backend.until(() -> listed.getAdapter().getCount() == 2 && liked.getAdapter().getCount() == 1);
        assertEquals("Nice road", text(listed, 0, R.id.reply_tv));
        assertEquals(again.getString(R.string.reply) + "Square Me:Thanks", text(listed, 1, R.id.reply_tv));
        assertEquals("Square Me", text(liked, 0, R.id.user_thumb));

        // a comment that comes without its poster's user still shows
        ArrayList<Comment> orphan = new ArrayList<>(Collections.singletonList(JsonUtils.stringToObject("{\"msg\":\"Old note\"}", Comment.class)));
        // The Comment parsed from JSON that holds only msg has no user, and its row still shows
        // the message.
        View row = new CommentAdapter(again, orphan).getView(0, null, listed);
        assertEquals("Old note", ((TextView) row.findViewById(R.id.reply_tv)).getText().toString());
    }

    /** A post with a picture from the gallery and a picked place is published and tops the feed; then one with a video. */
    @Test
    public void composeAndPublish() throws Exception {
        Path picture = Paths.get("src/test/resources/seed/square/road.png").toAbsolutePath();
        DiscoveryFragment feed = square();
        // Sets the text, taps enable_or_disenable, then answers the location screen's request with
        // Harbour City in the location extra.
        publish(feed, picture, compose -> {
            ((EditText) compose.findViewById(R.id.et_content)).setText("Bridge at dusk");
            compose.findViewById(R.id.enable_or_disenable).performClick();
            compose.findViewById(R.id.location_tv).performClick();
            ShadowActivity.IntentForResult place = shadowOf(compose).getNextStartedActivityForResult();
            shadowOf(compose).receiveResult(place.intent, Activity.RESULT_OK, new Intent().putExtra("location", "Harbour City"));
        });
        // The post counts as published once the feed's first item has the new text. Its first
        // file, fetched with the !lg suffix, must equal the picture's bytes.
        Backend.until(() -> "Bridge at dusk".equals(feed.mMessages.get(0).getContent()));
        SquareMessage top = feed.mMessages.get(0);
        assertEquals("Harbour City", top.getLocation());
        assertArrayEquals(Files.readAllBytes(picture), fetch("http://files.example:9888/" + top.getDfsPath().get(0).getFilePath() + "!lg"));

        // Robolectric's retriever decodes no video: it is handed the seed's thumbnail as the clip's first frame.
        Path clip = Paths.get("src/test/resources/seed/square/clip.mp4").toAbsolutePath();
        Bitmap frame = BitmapFactory.decodeFile("src/test/resources/seed/square/clip.png");
        // Frames are registered by the clip's absolute path string, the same path publish() hands
        // to the gallery.
        ShadowMediaMetadataRetriever.addFrame(clip.toString(), 500, frame);
        publish(feed, clip, compose -> {
            // Text is set only after the post grid counts two items, so the clip has been taken in
            // first.
            Backend.until(() -> ((RecyclerView) compose.findViewById(R.id.recycler_post)).getAdapter().getItemCount() == 2);
            ((EditText) compose.findViewById(R.id.et_content)).setText("Bridge clip");
        });
        Backend.until(() -> "Bridge clip".equals(feed.mMessages.get(0).getContent()));
        MessagePath video = feed.mMessages.get(0).getDfsPath().get(0);
        // The uploaded video must equal the clip. Its thumbnail, decoded back, must have the
        // frame's size, compared as width by height text so a failure shows both.
        assertArrayEquals(Files.readAllBytes(clip), fetch("http://files.example:9888/" + video.getFilePath()));
        byte[] thumb = fetch("http://files.example:9888/" + video.getThumfilePath());
        Bitmap shown = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), shown.getWidth() + "x" + shown.getHeight());
    }

    /** Refused before any request: an empty post, and posting by a store whose profile is not complete. */
    @Test
    public void refusedBeforeAnyRequest() throws Exception {
        DiscoveryFragment feed = square();
        feed.mFabPost.performClick();
        Activity compose = open(shadowOf(feed.getActivity()).getNextStartedActivityForResult().intent);
        // select_tx with nothing entered gives the nothing-to-post toast and keeps the compose
        // screen open.
        compose.findViewById(R.id.select_tx).performClick();
        assertEquals(compose.getString(R.string.post_nothing_disenable), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        // The third account's post button starts no screen and shows a dialog instead.
        Backend.logIn("13700000003", "square3");
        DiscoveryFragment store = square();
        store.mFabPost.performClick();
        assertNull(shadowOf(store.getActivity()).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first account's feed still shows 10 of a total of 12, so nothing was added by the
        // refused attempts.
        feed.mRecyclerView.refresh();
        Backend.until(() -> feed.mMessages.size() == 10 && feed.mTotal == 12);
    }

    /** My page shows my counts (follows, fans, visitors) and my posts. */
    @Test
    public void myPageCountsAndPosts() {
        Activity page = myPage(square());
        shows(page, "Square Me");
        shows(page, "My first trip");
        // In this seed each count, follows, fans and visitors, is 1.
        assertEquals("1", ((TextView) page.findViewById(R.id.mylook_num)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.myfans_num)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.lookme_num)).getText().toString());
    }

    /** Another account's page from its post: its posts; following it shows on its page. */
    @Test
    public void otherPageFollow() {
        DiscoveryFragment feed = square();
        item(feed.mRecyclerView, "Morning traffic").findViewById(R.id.message_head_img).performClick();
        Intent other = shadowOf(app).getNextStartedActivity();
        // The intent is kept so the page can be built twice; the second build reloads it after the
        // follow.
        Activity page = open(other);
        shows(page, "Road Friend");
        shows(page, "Clip from the ring road");
        page.findViewById(R.id.add_focus_square).performClick();
        Backend.until(() -> page.getString(R.string.fouse_success).equals(ShadowToast.getTextOfLatestToast()));
        Activity again = open(other);
        // Waits until focuse_text holds the text given here, then checks that the fan and visitor
        // counts are 1.
        Backend.until(() -> "已关注".equals(((TextView) again.findViewById(R.id.focuse_text)).getText().toString()));
        assertEquals("1", ((TextView) again.findViewById(R.id.myfans_num)).getText().toString());
        assertEquals("1", ((TextView) again.findViewById(R.id.lookme_num)).getText().toString());
    }

    /** From my page, the accounts I follow, my fans and my visitors. */
    @Test
    public void followsFansVisitors() {
        Activity page = myPage(square());
        // Each pair is a view id name on my page and a name that the list it opens must show.
        // getIdentifier resolves the names, so one loop covers all three.
        String[][] lists = {{"my_focuser", "Corner Store"}, {"followers", "Corner Store"}, {"looked_at_me", "Road Friend"}};
        for (String[] list : lists) {
            page.findViewById(app.getResources().getIdentifier(list[0], "id", app.getPackageName())).performClick();
            shows(open(shadowOf(app).getNextStartedActivity()), list[1]);
        }
    }

    /** From the feed's header, bind a move-car code by scan, see it, unbind it; all services opens. */
    @Test
    public void moveCarCode() {
        // The scan result reaches the scanner through this system property. bind_car sits in the
        // list's header, so the list is scrolled to the top and laid out first.
        System.setProperty("zxing.scan.result", "MC20001");
        DiscoveryFragment feed = square();
        feed.mRecyclerView.scrollToPosition(0);
        layout(feed.mRecyclerView);
        feed.mRecyclerView.findViewById(R.id.bind_car).performClick();
        Activity bind = open(shadowOf(app).getNextStartedActivity());
        // answer() runs the scan screen started by the bind screen and hands its result back,
        // which fills move_code_txt.
        answer(bind);
        assertEquals("MC20001", ((TextView) bind.findViewById(R.id.move_code_txt)).getText().toString());
        ((EditText) bind.findViewById(R.id.car_plate_edit)).setText("A12345");
        ((EditText) bind.findViewById(R.id.car_phone_edit)).setText("13700000001");
        bind.findViewById(R.id.bind_move_car_confirm).performClick();
        // Confirm finishes the screen after the server accepts, and the server logs the binding
        // with the user's uuid, the plate and the phone.
        Backend.until(bind::isFinishing);
        assertTrue(server.messages().contains("Move-car code MC20001: bound to " + uuid() + ", plate A12345, phone 13700000001"));

        // Tapping bind_car again, now bound, opens the info screen with the bound phone; unbinding
        // needs the dialog's positive button.
        feed.mRecyclerView.findViewById(R.id.bind_car).performClick();
        Activity info = open(shadowOf(app).getNextStartedActivity());
        assertEquals("13700000001", ((TextView) info.findViewById(R.id.phone_binded)).getText().toString());
        info.findViewById(R.id.unbind_move_car).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.until(info::isFinishing);
        assertTrue(server.messages().contains("Move-car code MC20001: unbound"));

        // a code the backend no longer binds to me: its refusal keeps the page and what is stored
        SpUtils.saveMoveCarInfo(app, "moveCode_" + uuid(), "MC20001");
        // The key is moveCode_ plus the uuid. The screen is opened directly while the code is
        // stored, although the server already unbound it, so the server refuses.
        Activity stale = open(new Intent(app, BindCarInfoActivity.class));
        stale.findViewById(R.id.unbind_move_car).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.until(() -> stale.getString(R.string.failed_to_unbind_device).equals(ShadowToast.getTextOfLatestToast()));
        // Backend.settle gives any late finish a chance to happen before checking that the screen
        // stayed open and the stored code is unchanged.
        Backend.settle(200);
        assertFalse(stale.isFinishing());
        assertEquals("MC20001", SpUtils.getMoveCarInfo(app, "moveCode_" + uuid()));

        // fuct_more in the header starts AllServiceActivity.
        feed.mRecyclerView.findViewById(R.id.fuct_more).performClick();
        assertEquals(AllServiceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private String uuid() {
        // The uuid of the user SpUtils holds after logIn; it builds the move-car key and the
        // expected log line.
        return SpUtils.getInstance().getUser(app).getUuid();
    }

    /** My page, from the feed's profile button. */
    private static Activity myPage(DiscoveryFragment feed) {
        // mFab starts my page for a result, and open() builds the recorded intent.
        feed.mFab.performClick();
        return open(shadowOf(feed.getActivity()).getNextStartedActivityForResult().intent);
    }

    /** The discovery page of the square tab, its first page of posts loaded. */
    private DiscoveryFragment square() {
        // Builds a new MainActivity on each call and selects tab 2. Each poll lays out the window
        // so the square's pages exist, until the discovery page has posts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getFragmentTabHost().setCurrentTab(2);
        Backend.until(() -> {
            layout(main.getWindow().getDecorView());
            DiscoveryFragment feed = page(main, DiscoveryFragment.class);
            return feed != null && feed.mMessages.size() > 0;
        });
        return page(main, DiscoveryFragment.class);
    }

    /**
     * Searches only the child fragments of a SquareFragment among the activity's fragments; other
     * tabs give an empty list. Classes must match exactly, and null is returned when there is no
     * match.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab instanceof SquareFragment ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (page.getClass() == type) {
                    return type.cast(page);
                }
            }
        }
        return null;
    }

    private static void refresh(DiscoveryFragment feed) {
        // A one-element array lets the anonymous observer count. The refresh is taken as done once
        // onChanged fires at least once.
        int[] changes = {0};
        feed.mRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        feed.mRecyclerView.refresh();
        Backend.until(() -> changes[0] > 0);
    }

    /** Scrolls to the end of the list and lets it settle, as a fling to the bottom does. */
    private static void loadMore(XRecyclerView list) {
        // Count minus one is the last position; the list is laid out before the idle state is
        // passed to it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        list.onScrollStateChanged(XRecyclerView.SCROLL_STATE_IDLE);
    }

    /** The shown item of list whose text is content, scrolled to. */
    private static View item(XRecyclerView list, String content) {
        // Scrolls to each position in turn and lays out, then checks the children on screen for a
        // tv_content with exactly this text, returning the first match; if none matches, an
        // AssertionError names the content.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout(list);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView text = list.getChildAt(c).findViewById(R.id.tv_content);
                if (text != null && content.equals(text.getText().toString())) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no item " + content);
    }

    /**
     * Fixed exact size of 480 by 1600, so only the children that fit that height are laid out.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /** Opens an item's more-popup (delete or report) and taps it. */
    private void popup(View item) {
        // Clicks the popup's whole content view, not one button inside it.
        item.findViewById(R.id.see_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
    }

    /** Starts the screen that intent names, as the system would. */
    private static Activity open(Intent intent) {
        // Loads the component's class by name and builds it with the intent through setup, so it
        // is created, started and resumed; an unknown name fails the test.
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the feed, composes a post of the gallery's file, lets fill complete it, posts it and hands the result back. */
    private static void publish(DiscoveryFragment feed, Path file, Consumer<Activity> fill) {
        // The gallery's answer is passed as the picture.gallery system property before the compose
        // screen starts.
        System.setProperty("picture.gallery", file.toString());
        feed.mFabPost.performClick();
        ShadowActivity.IntentForResult share = shadowOf(feed.getActivity()).getNextStartedActivityForResult();
        Activity compose = open(share.intent);
        RecyclerView grid = compose.findViewById(R.id.recycler_post);
        layout(grid);
        // The grid's first cell opens a popup. Choosing the local album starts a screen for a
        // result, which answer() runs and returns.
        grid.getChildAt(0).findViewById(R.id.fiv).performClick();
        shadowOf(compose.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.selct_from_local_album).performClick();
        answer(compose);
        fill.accept(compose);
        // select_tx posts. After the compose screen finishes, its result code goes back to the
        // feed with no data.
        compose.findViewById(R.id.select_tx).performClick();
        Backend.until(compose::isFinishing);
        shadowOf(feed.getActivity()).receiveResult(share.intent, shadowOf(compose).getResultCode(), null);
    }

    /** Lets the screen started for a result run and hands its result back to from. */
    private static void answer(Activity from) {
        // The opened screen must have set its result during setup, because its code and intent are
        // read right after it is built.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity opened = open(started.intent);
        shadowOf(from).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Waits until the screen shows text somewhere. */
    private static void shows(Activity screen, String text) {
        // Lays out again on each poll so that rows loaded since the last poll are measured, then
        // searches the view tree.
        Backend.until(() -> {
            layout(screen.getWindow().getDecorView());
            return find(screen.getWindow().getDecorView(), text);
        });
    }

    private static boolean find(View view, String text) {
        // Depth-first: any TextView, subclasses included, whose text equals exactly; the search
        // stops at the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The post detail, with its comment and like pages made. */
    private static DynamicDetailsActivity detail(Intent intent) {
        // Waits until both the comment fragment and the like fragment have views, because tests
        // read lists from both.
        DynamicDetailsActivity detail = (DynamicDetailsActivity) open(intent);
        layout(detail.getWindow().getDecorView());
        Backend.until(() -> detail.commentFragment.getView() != null && detail.thumbUpFragment.getView() != null);
        return detail;
    }

    private static void send(DynamicDetailsActivity detail, String text) {
        // A send is taken as done when the input has been cleared.
        detail.getIdeaEditText().setText(text);
        detail.findViewById(R.id.send_detail).performClick();
        Backend.until(() -> detail.getIdeaEditText().getText().length() == 0);
    }

    private static String text(ListView list, int row, int id) {
        // Asks the adapter for the row with no recycled view and reads one TextView's text.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static byte[] fetch(String url) throws Exception {
        // A synchronous OkHttp call; try-with-resources closes the response after its whole body
        // is read as bytes.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
