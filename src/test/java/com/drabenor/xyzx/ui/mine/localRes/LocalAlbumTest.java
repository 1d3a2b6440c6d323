/*
 * Tests the local album of pictures downloaded from the dash cam, using files created directly in
 * Robolectric's file system. The first test goes from ListofProductActivity through the intent it
 * starts into LocalAlbumOfMineActivity, then checks the grouping by date, the select mode and the
 * deletion of files from disk. The second builds ItemResDetailActivity from a list of paths and a
 * start position, then deletes the shown file from the preview. Each screen is built from the
 * intent the previous one started, as a device would launch it.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.SettingsContant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {

    /**
     * Pictures saved from the dash cam are listed under its row, grouped by the date in their names
     * (second "_" part, or first "-" part), newest date first; selected ones are deleted from the
     * phone.
     */
    @Test
    public void savedPicturesGroupedByDateSelectedAndDeleted() throws Exception {
        // DOWN_LOAD_PIC_RES is the dash cam's folder, and its grandparent is the external storage
        // root that has to be reset.
        File dir = new File(SettingsContant.DOWN_LOAD_PIC_RES);
        // SettingsContant reads the external storage folder once, while Robolectric makes one per test
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        dir.mkdirs();
        // The first and third names both date to 2018-03-01 (one in the underscore form, one in
        // the dash form) and the second to 2018-03-02, which gives two groups.
        for (String name : new String[]{"IMG_20180301_120000.jpg", "IMG_20180302_080000.jpg", "20180301-1300.jpg"}) {
            new File(dir, name).createNewFile();
        }

        ListofProductActivity list = Robolectric.setupActivity(ListofProductActivity.class);
        RecyclerView rows = list.findViewById(R.id.list_product);
        // With these files present, the product list shows exactly one row, the dash cam's.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(list.getString(R.string.product_t1), ((TextView) row.findViewById(R.id.product_list_name)).getText().toString());
        row.performClick();
        Intent album = shadowOf(list).getNextStartedActivity();
        // The album is started with the action "Xiaoyu" for this row, where the Mini row's action
        // is "Mini".
        assertEquals("Xiaoyu", album.getAction());

        LocalAlbumOfMineActivity activity = Robolectric.buildActivity(LocalAlbumOfMineActivity.class, album).setup().get();
        View page = activity.getmLocalPic().getView();
        ExpandableListView groups = page.findViewById(R.id.pic_expand);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The newer date comes first, and its group holds one file while the older group holds
        // two.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("2018-03-02", groupText(adapter, 0, groups));
        assertEquals("2018-03-01", groupText(adapter, 1, groups));
        assertEquals(1, gridOf(adapter, 0, groups).getAdapter().getCount());
        GridView second = gridOf(adapter, 1, groups);
        assertEquals(2, second.getAdapter().getCount());
        // Within a group the underscore file comes before the dash file, and each item is the
        // file's full path.
        assertEquals(dir + "/IMG_20180301_120000.jpg", second.getAdapter().getItem(0));
        assertEquals(dir + "/20180301-1300.jpg", second.getAdapter().getItem(1));

        TextView title = activity.findViewById(R.id.select_tx_local);
        TextView count = activity.findViewById(R.id.select_content_tx);
        // Tapping the title enters select mode: the delete bar appears and the title turns to
        // "Cancel".
        title.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pic_delete_rl).getVisibility());
        assertEquals("Cancel", title.getText().toString());
        // Ticking the second file of the older group makes the count "1 selected".
        second.getAdapter().getView(1, null, second).findViewById(R.id.local_grid_check).performClick();
        assertEquals("1 selected", count.getText().toString());
        // Select all covers the files of every group, 1 + 2 = 3.
        page.findViewById(R.id.local_select_all).performClick();
        assertEquals("3 selected", count.getText().toString());
        // Deleting all three files empties the folder, shows the empty layout and ends select
        // mode.
        page.findViewById(R.id.delete_confirm).performClick();
        assertEquals(0, dir.listFiles().length);
        assertEquals(View.VISIBLE, page.findViewById(R.id.noinfo_layout).getVisibility());
        assertEquals("Select", title.getText().toString());
    }

    /** The full-screen preview opens at the tapped file; delete removes that file and its page. */
    @Test
    public void previewDeletesTheShownFile() throws Exception {
        // The files are created in the files folder, since the preview works from the paths it is
        // given.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"IMG_20180302_080000.jpg", "20180301-1200.mp4"}) {
            File file = new File(dir, name);
            file.createNewFile();
            paths.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemResDetailActivity.class)
                .putStringArrayListExtra(LocalResAdapter.ACTION_LOCAL_RESS, paths).putExtra(LocalResAdapter.CLICK_POSITION, 1);
        ItemResDetailActivity activity = Robolectric.buildActivity(ItemResDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.scroll_view_content);
        assertEquals(1, pager.getCurrentItem());
        // The delete button removes only the file currently shown and drops its page, leaving a
        // single page.
        activity.findViewById(R.id.delete_img).performClick();
        assertFalse(new File(dir, "20180301-1200.mp4").exists());
        assertTrue(new File(dir, "IMG_20180302_080000.jpg").exists());
        assertEquals(1, pager.getAdapter().getCount());
    }

    private static String groupText(ExpandableListAdapter adapter, int group, ExpandableListView parent) {
        // A group's header view is built through the adapter, and its date label is read from it.
        return ((TextView) adapter.getGroupView(group, true, null, parent).findViewById(R.id.item_date)).getText().toString();
    }

    private static GridView gridOf(ExpandableListAdapter adapter, int group, ExpandableListView parent) {
        // Each group has a single child, the GridView of its files, at child position 0.
        return (GridView) adapter.getChildView(group, 0, true, null, parent);
    }
}
