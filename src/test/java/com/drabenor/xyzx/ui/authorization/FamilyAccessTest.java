/*
 * Unit checks of the family authorization screens and their two adapters, with a signed-in user
 * stored in SpUtils before each test. Contacts are parsed from JSON with JsonUtils.mGson, and each
 * contact's rights sit in its authScore. The tests cover the rights screen turning authScore into
 * checkboxes and refusing an empty grant, and the phone check on the find-user screen. They also
 * cover GrantFamilyAdapter's member-plus-add-tile counts and its clicks routed through a host
 * fragment, and VideoContactAdapter's single selection.
 */
package com.drabenor.xyzx.ui.authorization;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.VideoContact;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.ui.adapter.BaseHolder;
import com.drabenor.xyzx.ui.adapter.GrantFamilyAdapter;
import com.drabenor.xyzx.ui.adapter.VideoContactAdapter;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its own activity; only the stored user is shared, through setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyAccessTest {

    @Before
    public void signedIn() {
        // The signed-in uuid "me" differs from every contact's uuid built below.
        SpUtils.getInstance().saveValue(RuntimeEnvironment.getApplication(), Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"me\"}");
    }

    private static VideoContact contact(String uuid, int authScore) {
        // Parsed through the same Gson the app uses, so the fields fill as they would from a real
        // answer; the username is a fixed string.
        return JsonUtils.mGson.fromJson("{\"uuid\":\"" + uuid + "\",\"username\":\"QQ==\",\"authScore\":" + authScore + "}", VideoContact.class);
    }

    private static List<VideoContact> contacts(int n) {
        // n contacts with uuids "u0" to "u(n-1)", all with authScore 0.
        List<VideoContact> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(contact("u" + i, 0));
        }
        return list;
    }

    /**
     * A granted member's rights come back as checkboxes from the authScore bits (0x80 emergency
     * contact, 0x40 car location, 0x20 video chat); opened from the family grid the screen offers
     * removal. With nothing checked, granting is refused before any request.
     */
    @Test
    public void grantedRightsFromAuthScore() {
        // authScore 0x80 | 0x20 = 0xA0: bit 0x80 set, 0x40 clear, 0x20 set. The "edit" extra marks
        // an opening from the grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleAuthorizationActivity.class)
                .putExtra("contact", contact("u1", 0x80 | 0x20)).putExtra("edit", "edit");
        PeopleAuthorizationActivity activity = Robolectric.buildActivity(PeopleAuthorizationActivity.class, intent).setup().get();
        CheckBox contact = activity.findViewById(R.id.emergcy_contact_check);
        CheckBox location = activity.findViewById(R.id.car_location_check);
        CheckBox video = activity.findViewById(R.id.video_chat_check);
        assertTrue(contact.isChecked());
        assertFalse(location.isChecked());
        assertTrue(video.isChecked());
        TextView remove = activity.findViewById(R.id.select_tx);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(activity.getString(R.string.remove_author), remove.getText().toString());

        // With contact and video unchecked and location already off, no right is left.
        contact.setChecked(false);
        video.setChecked(false);
        // The grant is refused before any request, with a toast; the screen stays open.
        activity.findViewById(R.id.grant_tv).performClick();
        assertEquals(activity.getString(R.string.at_least_one_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Finding a user needs a mobile number: anything else is refused with a toast.
     */
    @Test
    public void findUserNeedsAPhoneNumber() {
        FamilyAuthorizationActivity activity = Robolectric.buildActivity(FamilyAuthorizationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.query_phone_edit)).setText("12345");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Refusal starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Family grid: members then an "add" tile; collapsing keeps four members and drops the tile,
     * a new list brings it back. The tiles open the find-user and the rights screens for a result
     * (request 6) through the fragment.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void familyGridCollapseAndTiles() {
        // A bare AppCompatActivity hosts the fragment. commitNow attaches it at once, so the
        // adapter can start screens for a result through it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        GrantFamilyAdapter adapter = new GrantFamilyAdapter(activity, fragment);
        // Six members plus the add tile give 7 items, with the tile last at position 6.
        adapter.setDatas(contacts(6));
        assertEquals(7, adapter.getItemCount());
        assertTrue(adapter.isShowAddItem(6));
        // Collapsing keeps members 0 to 3 and drops the tile: 4 items, position 3 a member.
        adapter.showPartDatas();
        assertEquals(4, adapter.getItemCount());
        assertFalse(adapter.isShowAddItem(3));
        // A new list brings the tile back. With 3 members, collapsing still shows all three plus
        // the tile at position 3.
        adapter.setDatas(contacts(3));
        adapter.showPartDatas();
        assertEquals(4, adapter.getItemCount());
        assertTrue(adapter.isShowAddItem(3));

        FrameLayout parent = new FrameLayout(activity);
        // View type 1 is the add tile; it is bound at position 3, where the 3-member list puts it.
        RecyclerView.ViewHolder add = adapter.onCreateViewHolder(parent, 1);
        ((RecyclerView.Adapter) adapter).onBindViewHolder(add, 3);
        add.itemView.findViewById(R.id.head_img_grant).performClick();
        // The fragment's startActivityForResult is recorded on its host activity's shadow.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FamilyAuthorizationActivity.class.getName(), started.getComponent().getClassName());

        // View type 2 is a member; position 1 holds contact "u1".
        RecyclerView.ViewHolder member = adapter.onCreateViewHolder(parent, 2);
        ((RecyclerView.Adapter) adapter).onBindViewHolder(member, 1);
        member.itemView.findViewById(R.id.head_img_grant).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PeopleAuthorizationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("edit", started.getStringExtra("edit"));
        assertEquals("u1", ((VideoContact) started.getSerializableExtra("contact")).getUuid());
    }

    /**
     * Contacts row: one avatar at a time is selected; a second tap deselects it.
     */
    @Test
    public void contactSelectionIsSingle() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoContactAdapter adapter = new VideoContactAdapter(activity, contacts(3));
        FrameLayout parent = new FrameLayout(activity);
        // Three rows of view type 0, each bound to its contact.
        BaseHolder[] rows = new BaseHolder[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(rows[i], i);
        }
        // Tapping row 0 and then row 2 moves the one selection to row 2.
        rows[0].getView(R.id.contact_avater_rl).performClick();
        rows[2].getView(R.id.contact_avater_rl).performClick();
        // Rebinding applies the adapter's current selection to each row's dash_bg before it is
        // checked.
        for (int i = 0; i < 3; i++) {
            adapter.onBindViewHolder(rows[i], i);
        }
        assertEquals(View.GONE, rows[0].getView(R.id.dash_bg).getVisibility());
        assertEquals(View.VISIBLE, rows[2].getView(R.id.dash_bg).getVisibility());
        // A second tap on the selected row clears the selection.
        rows[2].getView(R.id.contact_avater_rl).performClick();
        adapter.onBindViewHolder(rows[2], 2);
        assertEquals(View.GONE, rows[2].getView(R.id.dash_bg).getVisibility());
    }
}
