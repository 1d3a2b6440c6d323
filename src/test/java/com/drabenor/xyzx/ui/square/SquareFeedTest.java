/*
 * Builds the feed and personal-page adapters directly over hand-made SquareMessage lists, binds
 * each row into a fresh holder and inspects the resulting views, with no server involved. post()
 * writes its arguments as JSON and lets the app's Gson make the message. The setup step stores a
 * user with uuid me, so posts owned by me belong to the signed-in user.
 */
package com.drabenor.xyzx.ui.square;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.SquareMessage;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.ui.adapter.BaseHolder;
import com.drabenor.xyzx.ui.adapter.PersonalListAdapter;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SquareFeedTest {
    /**
     * One day in milliseconds, used to place a post two days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void signedIn() {
        // Runs before each test, so both adapters find the stored user with uuid me.
        SpUtils.getInstance().saveValue(RuntimeEnvironment.getApplication(), Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"me\"}");
    }

    /**
     * Concatenates JSON and parses it with JsonUtils.mGson, so each field reaches SquareMessage
     * under its JSON name. shareId is s- plus the owner, dfsPath is empty and the nickname is
     * fixed.
     */
    private static SquareMessage post(String owner, int eachFan, int like, boolean isLike, long time) {
        return JsonUtils.mGson.fromJson("{\"shareId\":\"s-" + owner + "\",\"owner\":\"" + owner + "\",\"type\":0,\"dfsPath\":[],"
                + "\"like\":" + like + ",\"isLike\":" + isLike + ",\"sTime\":" + time
                + ",\"user\":{\"nickName\":\"QQ==\",\"eachFan\":" + eachFan + "}}", SquareMessage.class);
    }

    /**
     * Feed item: the like button flips the flag and the count both ways; the follow buttons
     * follow eachFan (0/2 follow, 1 unfollow, 3 mutual) and none shows on one's own post.
     */
    @Test
    public void feedItemLikeToggleAndFollowButtons() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Owners u2, u3, u4 and me have eachFan 2, 1, 3 and 0, and only the first post has likes
        // (3).
        List<SquareMessage> list = new ArrayList<>(Arrays.asList(post("u2", 2, 3, false, 0), post("u3", 1, 0, false, 0),
                post("u4", 3, 0, false, 0), post("me", 0, 0, false, 0)));
        SquareMessageItemAdapter adapter = new SquareMessageItemAdapter(activity, list);
        FrameLayout parent = new FrameLayout(activity);
        // Each row gets its own holder so that every bound view is still there for the checks
        // after the loop; view type 0 is used for all rows.
        View[] items = new View[list.size()];
        for (int i = 0; i < items.length; i++) {
            SquareMessageItemAdapter.MessageViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            items[i] = holder.itemView;
        }
        TextView thumb = items[0].findViewById(R.id.add_thumbs_up);
        assertEquals("3", thumb.getText().toString());
        // First click: 3 becomes 4, the list's message turns isLike true and the text takes
        // post_color. The second click goes back to 3 and false, so the adapter changes the list's
        // own objects.
        thumb.performClick();
        assertEquals("4", thumb.getText().toString());
        assertTrue(list.get(0).isLike());
        assertEquals(activity.getResources().getColor(R.color.post_color), thumb.getCurrentTextColor());
        thumb.performClick();
        assertEquals("3", thumb.getText().toString());
        assertFalse(list.get(0).isLike());

        // One row per post; the columns are add_focus_item, has_focused and each_focused. eachFan
        // 2 shows follow, 1 followed and 3 mutual, and the own post shows none of them.
        int[][] shown = {{View.VISIBLE, View.INVISIBLE, View.INVISIBLE}, {View.INVISIBLE, View.VISIBLE, View.INVISIBLE},
                {View.INVISIBLE, View.INVISIBLE, View.VISIBLE}, {View.INVISIBLE, View.INVISIBLE, View.INVISIBLE}};
        for (int i = 0; i < items.length; i++) {
            assertEquals(shown[i][0], items[i].findViewById(R.id.add_focus_item).getVisibility());
            assertEquals(shown[i][1], items[i].findViewById(R.id.has_focused).getVisibility());
            assertEquals(shown[i][2], items[i].findViewById(R.id.each_focused).getVisibility());
        }
    }

    /**
     * My page: row 0 is the share entry; a later row shows its date block only when its day
     * differs from the row above (row 1 against today).
     */
    @Test
    public void personalListDateBlocks() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Row 0 is an empty SquareMessage, rows 1 and 2 are dated now and row 3 is two days
        // earlier.
        long now = System.currentTimeMillis();
        List<SquareMessage> list = new ArrayList<>(Arrays.asList(new SquareMessage(), post("me", 0, 0, false, now),
                post("me", 0, 0, false, now), post("me", 0, 0, false, now - 2 * DAY)));
        PersonalListAdapter adapter = new PersonalListAdapter(activity, list, 0);
        FrameLayout parent = new FrameLayout(activity);
        // Row 2 is hidden because it shares row 1's day. Row 3 is two days back, so it falls on a
        // different day from row 2 even just after midnight.
        int[] dateBlock = {View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < list.size(); i++) {
            BaseHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            // The row number is the failure message. sharelayout is GONE rather than INVISIBLE on
            // every row but the first.
            assertEquals("row " + i, dateBlock[i], holder.getView(R.id.time_layout).getVisibility());
            assertEquals("row " + i, i == 0 ? View.VISIBLE : View.GONE, holder.getView(R.id.sharelayout).getVisibility());
        }
    }
}
