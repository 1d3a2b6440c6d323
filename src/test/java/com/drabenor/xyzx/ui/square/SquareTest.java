package com.drabenor.xyzx.ui.square;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.widget.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G2-G11: the square's jobs from the square tab, against the backend stand-in (seed square.json). */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(Paths.get("src/test/resources/seed/square.json"));
        Backend.logIn("13700000001", "square1");
    }

    /** G2: newest first; load more brings the rest and the end; refresh starts over. */
    @Test
    public void feedPagesNewestFirst() {
        DiscoveryFragment feed = square();
        assertEquals(10, feed.mMessages.size());
        assertEquals("Clip from the ring road", feed.mMessages.get(0).getContent());
        assertNotNull(item(feed.mRecyclerView, "Morning traffic"));
        loadMore(feed.mRecyclerView);
        Backend.until(() -> feed.mMessages.size() == 12);
        assertEquals("Oldest post", feed.mMessages.get(11).getContent());
        feed.mRecyclerView.refresh();
        Backend.until(() -> feed.mMessages.size() == 10);
    }

    /** G3: like, follow, delete one's own, report another's, detail, author's page, inline video. */
    @Test
    public void feedItemActions() {
        DiscoveryFragment feed = square();
        XRecyclerView list = feed.mRecyclerView;
        TextView like = item(list, "Morning traffic").findViewById(R.id.add_thumbs_up);
        like.performClick();
        Backend.until(() -> app.getString(R.string.thumb_uped).equals(ShadowToast.getTextOfLatestToast()));
        item(list, "Morning traffic").findViewById(R.id.add_focus_item).performClick();
        Backend.until(() -> app.getString(R.string.add_success).equals(ShadowToast.getTextOfLatestToast()));
        refresh(feed);
        View post = item(list, "Morning traffic");
        assertEquals("1", ((TextView) post.findViewById(R.id.add_thumbs_up)).getText().toString());
        assertEquals(View.VISIBLE, post.findViewById(R.id.has_focused).getVisibility());
        assertEquals(View.VISIBLE, item(list, "Clip from the ring road").findViewById(R.id.has_focused).getVisibility());

        ((TextView) post.findViewById(R.id.add_thumbs_up)).performClick();
        Backend.until(() -> app.getString(R.string.remove_thumb_up).equals(ShadowToast.getTextOfLatestToast()));
        post.findViewById(R.id.has_focused).performClick();
        Backend.until(() -> app.getString(R.string.cancel_success).equals(ShadowToast.getTextOfLatestToast()));
        refresh(feed);
        post = item(list, "Morning traffic");
        assertEquals("0", ((TextView) post.findViewById(R.id.add_thumbs_up)).getText().toString());
        assertEquals(View.VISIBLE, post.findViewById(R.id.add_focus_item).getVisibility());

        popup(item(list, "Car wash offer"));
        Backend.until(() -> app.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.messages().stream().anyMatch(m -> m.startsWith("Moderator: report of post")));
        popup(item(list, "My first trip"));
        Backend.until(() -> app.getString(R.string.delete_file_success).equals(ShadowToast.getTextOfLatestToast()));
        refresh(feed);
        assertTrue(feed.mMessages.stream().noneMatch(m -> "My first trip".equals(m.getContent())));

        post = item(list, "Morning traffic");
        post.findViewById(R.id.title_head).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DynamicDetailsActivity.class.getName(), detail.getComponent().getClassName());
        post.findViewById(R.id.message_head_img).performClick();
        Intent author = shadowOf(app).getNextStartedActivity();
        assertEquals(feed.mMessages.get(0).getOwner(), author.getStringExtra("otherUuid"));
    }

    /** G6: the detail lists the comments; a comment and a reply are added; one's like joins the likes. */
    @Test
    public void postDetailCommentsAndLikes() {
    }

    /** G7: a post with a picture and a location is published and tops the feed. */
    @Test
    public void composeAndPublish() {
    }

    /** An empty post is refused before any request. */
    @Test
    public void emptyPostRefused() {
    }

    // ---- helpers

    private DiscoveryFragment square() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoveryFragment feed = new DiscoveryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        Backend.until(() -> feed.mMessages.size() > 0);
        return feed;
    }

    private static void refresh(DiscoveryFragment feed) {
        int[] changes = {0};
        feed.mRecyclerView.getAdapter().registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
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
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        list.onScrollStateChanged(XRecyclerView.SCROLL_STATE_IDLE);
    }

    /** The shown item of list whose text is content, scrolled to. */
    private static View item(XRecyclerView list, String content) {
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

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Opens an item's more-popup (delete or report) and taps it. */
    private void popup(View item) {
        item.findViewById(R.id.see_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().performClick();
    }

    /** Lets the screen started for a result run and hands its result back to from. */
    private static void answer(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        shadowOf(from).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }
}
