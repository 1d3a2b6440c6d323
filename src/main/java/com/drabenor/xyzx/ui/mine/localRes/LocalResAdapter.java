/*
 * Backs an expandable list whose groups are date tokens, where each group's single child is a
 * GridView of all files in that group. Selection mode and the selected paths live statically in
 * MyGridViewAdapter; this class only forwards to them, so all instances share one state. Tapping a
 * grid cell opens ItemResDetailActivity with the whole file list and a flat position, both
 * supplied by the fragment that owns this adapter, which is found through the host activity.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenor.xyzx.R;

import java.util.ArrayList;
import java.util.List;

public class LocalResAdapter extends BaseExpandableListAdapter {
    private Context mContext ;
    /**
     * Group labels, index-aligned with itemList.
     */
    private List<String> groupList ;
    public static final String CLICK_POSITION ="CLICK_POSITION";
    public static final String  ACTION_LOCAL_RESS="ACTION_LOCAL_RESS";
    private List<List<String>> itemList ;
    private MyGridViewAdapter.OnGridViewItemCheckListener mItemListener;

    public LocalResAdapter(Context context, List<String> groupList, List<List<String>> itemList)
    {
        this.mContext = context ;
        this.groupList = groupList ;
        this.itemList = itemList ;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group: the grid that holds the whole group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0, so this returns the group's first path.
        return itemList.get(groupPosition).get(childPosition) ;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition ;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition ;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions. The fragment builds a new adapter whenever its lists change instead
        // of editing them in place.
        return true;
    }

    // 指定位置相应的组视图
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        DateHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new DateHolder();
            convertView = View.inflate(mContext, R.layout.date_item_view, null);
            groupViewHolder.dateText = (TextView) convertView
                    .findViewById(R.id.item_date);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (DateHolder) convertView.getTag();
        }
        String groupContent = groupList.get(groupPosition);
        // The display label is derived from the raw token; the token stored in groupList is
        // unchanged.
        String displayContent=reCreateNewDateStye(groupContent);
        // 设置组文本
        groupViewHolder.dateText.setText(displayContent);
        return convertView;
    }

    // 指定位置上的子元素是否可选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    // 每组只有一个子视图：显示该组全部文件的网格
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ResViewHolder gridHolder ;
        if (convertView == null) {
            gridHolder = new ResViewHolder();
            convertView = View.inflate(mContext, R.layout.local_grid_item, null);
            gridHolder.gridView = (GridView) convertView ;
            convertView.setTag(gridHolder);
        } else {
            gridHolder = (ResViewHolder) convertView.getTag();
        }
        // A new grid adapter is made on every bind, recycled views included, so the grid always
        // shows the current group and listener.
        MyGridViewAdapter myAdapter=new MyGridViewAdapter(mContext, itemList.get(groupPosition));
        myAdapter.setGridItemCheckListener(mItemListener);
        gridHolder.gridView.setAdapter(myAdapter);
        gridHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 Intent intent=new Intent(mContext, ItemResDetailActivity.class);
                 // The flat index comes from the owning fragment's groupedPics and is paired with
                 // a fresh folder listing. ItemResDetailActivity receives them under
                 // CLICK_POSITION and ACTION_LOCAL_RESS.
                 int itemPosition=getAttachFragment().generateNewPosition(groupPosition,i);
                 intent.putStringArrayListExtra(ACTION_LOCAL_RESS,getAttachFragment().loadDownloadPicPath());
                 intent.putExtra(CLICK_POSITION,itemPosition);
                 getAttachFragment().startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     *组群控件布局
     * */
    static class DateHolder {
        TextView dateText;
    }

    static class ResViewHolder {
        GridView gridView;
    }

    public boolean isHasSelected() {
        return MyGridViewAdapter.isSelcted();
    }

    public void setHasSelected(boolean isSelected) {
        MyGridViewAdapter.setSelected(isSelected);
    }
    /**
     *选中状态回调
     * */
    public void setGridListener(MyGridViewAdapter.OnGridViewItemCheckListener listener)
    {
        mItemListener=listener;
    }

    public static ArrayList<String> getSelectedCollections() {
        return MyGridViewAdapter.getSelectedList();
    }
    /**
     *清晰格式化时间
     *
     * */
    private String reCreateNewDateStye(String dateResource)
    {
        // Inserts the year label after the fourth character, the month label at index 7 of the
        // grown string, and the day label at the end. Example with one-character labels Y, M, D:
        // abcdefgh becomes abcdYefMghD. An empty or null input is returned unchanged, and a
        // non-empty input shorter than four characters throws.
        String dateStr=dateResource;
         if (!TextUtils.isEmpty(dateResource))
        {
            StringBuilder builder=new StringBuilder(dateResource);
            builder.insert(4,mContext.getString(R.string.name_year));
            builder.insert(7,mContext.getString(R.string.name_month));
            builder.insert(builder.length(),mContext.getString(R.string.name_day));
            dateStr=builder.toString();
        }
        return dateStr;
    }

    public LocalPicFragment getAttachFragment()
    {
        // Picks the owning fragment from the activity's mStartFrom and from the first file of the
        // first group. With the start value checked here, a lowercase .mp4 picks the video
        // fragment, otherwise the picture one; with any other value, an uppercase .MP4 picks the
        // mini video fragment, otherwise the mini picture one. A null mStartFrom or an empty first
        // group throws.
        String typeAction=((LocalAlbumOfMineActivity)mContext).mStartFrom;
        if (typeAction.equals("Xiaoyu"))
        {
             if (itemList.get(0).get(0).contains(".mp4"))
            {
                return ((LocalAlbumOfMineActivity)mContext).getLocalVid();
            }else{
                return ((LocalAlbumOfMineActivity)mContext).getmLocalPic();
             }

        }else {
            if (itemList.get(0).get(0).contains(".MP4"))
            {
                return ((LocalAlbumOfMineActivity)mContext).getmMiniLocVid();
            }else {
                return ((LocalAlbumOfMineActivity)mContext).getmMiniLocPic();
            }
         }
    }



}
