/*
 * Help screen that shows an expandable list of titled sections, each with text taken from
 * string-array resources. initViews loads the group titles and the first three child strings,
 * wraps each child string in its own one-element row, then calls initView. initView attaches the
 * adapter, expands every group and consumes group clicks so the sections stay open. The inner
 * adapter reads groupStrings and childStrings straight from the activity, so both arrays must be
 * filled before the adapter is set.
 */
package com.drabenor.xyzx.ui.mine;

import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;

public class HelperDocActivity extends BaseActivity {

    private String[] groupStrings;
    private String[][] childStrings;

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.user_guide_in));

        Resources resources = getResources();
        groupStrings = resources.getStringArray(R.array.helper_group_strings);
        String[] helperChildStrings = resources.getStringArray(R.array.helper_child_strings);
        // Each group gets exactly one child: row i holds only helperChildStrings[i], so group 0
        // shows the first child string, group 1 the second and group 2 the third.
        childStrings = new String[][]{
                {helperChildStrings[0]},
                {helperChildStrings[1]},
                {helperChildStrings[2]}
        };

        // Runs after both arrays are assigned, because the adapter and the expand loop read them.
        initView();
    }

    private void initView() {
        ExpandableListView expandableListView = findViewById(R.id.expand_list_view);
        expandableListView.setAdapter(new ExpandableAdapater());
        // expandGroup is called for every index below groupStrings.length, so all sections start
        // open.
        for (int i = 0; i < groupStrings.length; i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true tells ExpandableListView the click is handled and skips its
                // default expand/collapse toggle; together with the loop above, every group stays
                // expanded.
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_helper_doc;
    }

    class ExpandableAdapater extends BaseExpandableListAdapter {

        private static final String TAG = "HelperDocActivity";

        @Override
        public int getGroupCount() {
            return groupStrings.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childStrings[groupPosition].length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupStrings[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childStrings[groupPosition][childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. hasStableIds returns true, which holds here because the
            // arrays do not change after initViews.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is only the child index, which is unique within its group; with one
            // child per group it is 0.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // A null convertView means there is no recycled row, so one is inflated and its
            // subviews are cached in a holder stored in the tag; otherwise the holder is read back
            // from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(HelperDocActivity.this).inflate(R.layout.item_expand_group, parent, false);
                holder = new GroupViewHolder();
                holder.title = convertView.findViewById(R.id.group_title);
                holder.indicator = convertView.findViewById(R.id.group_indicator);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.title.setText(groupStrings[groupPosition]);
            // The indicator is set on every bind, not only on inflate, because a recycled row may
            // come from a group in the other state. Icon 01 marks an expanded group and icon 02 a
            // collapsed one.
            if (isExpanded) {
                holder.indicator.setImageDrawable(getResources().getDrawable(R.drawable.helper_indicator_icon01));
            } else {
                holder.indicator.setImageDrawable(getResources().getDrawable(R.drawable.helper_indicator_icon02));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Log.i(TAG, "position = " + groupPosition);
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(HelperDocActivity.this).inflate(R.layout.item_expand_child, parent,
                        false);
                holder = new ChildViewHolder();
                holder.text = convertView.findViewById(R.id.child_text);
                holder.picture = convertView.findViewById(R.id.show_pic);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }


            holder.text.setText(childStrings[groupPosition][childPosition]);
            // The picture is shown only for the group at index 5. The else branch hides it again
            // on recycled rows that had it visible.
            if(groupPosition==5){
                holder.picture.setVisibility(View.VISIBLE);
            }else {
                holder.picture.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    static class GroupViewHolder {
        TextView title;
        ImageView indicator;
    }

    static class ChildViewHolder {
        TextView text;

         ImageView picture;
    }
}
